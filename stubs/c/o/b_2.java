/**
 * Stand-in for the hidden base Application (not served): makes the application context known to
 * ContextUtils when the app starts.
 */
package c.o;

import android.app.Application;

import org.chromium.base.ContextUtils;

public class b_2 extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.initApplicationContext(this);
    }
}
