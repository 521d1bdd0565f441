package kr.co.tormenex.solo;

import c.o.b_2;

import kemp.core.KempSession;
import kr.co.tormenex.ui.popup.AppConfig;

public class KempApplication extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.setUseMenu(false);
        AppConfig.setPackageNames(BuildConfig.PACKAGE_ARRAY);
        AppConfig.setServerAddress(BuildConfig.SERVER_ADDRESS);
        KempSession.getInstance().setCryptograph(BuildConfig.CRYPTOGRAPH_KEY, BuildConfig.CRYPTOGRAPH_IV);
    }
}
