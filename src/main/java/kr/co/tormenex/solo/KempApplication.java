/*
 * Sets up shared state at process start: ContextUtils gets the application context, AppConfig gets
 * the menu flag, package list and server address, and KempSession gets the build-time key and IV.
 */
package kr.co.tormenex.solo;

import androidx.multidex.MultiDexApplication;

import org.chromium.base.ContextUtils;

import kemp.core.KempSession;
import kr.co.tormenex.ui.popup.AppConfig;

public class KempApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.initApplicationContext(this);
        AppConfig.setUseMenu(false);
        AppConfig.setPackageNames(BuildConfig.PACKAGE_ARRAY);
        AppConfig.setServerAddress(BuildConfig.SERVER_ADDRESS);
        KempSession.getInstance().setCryptograph(BuildConfig.CRYPTOGRAPH_KEY, BuildConfig.CRYPTOGRAPH_IV);
    }
}
