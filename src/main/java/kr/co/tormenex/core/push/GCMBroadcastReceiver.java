/*
 * Redirects every broadcast it receives to GCMIntentService in this app's own package, using
 * startWakefulService so that a wake lock is held until the service calls completeWakefulIntent.
 */
package kr.co.tormenex.core.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Handling of GCM messages.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    private final static String logTag = "KEMP " + GCMBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        startWakefulService(context, intent.setComponent(comp));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.d(logTag, "onReceive : Oreo >= version");
        } else {
            Log.d(logTag, "onReceive : Oreo < version");
            // The result code is set to RESULT_OK only below Android O; on O and later only a log
            // line is written.
            setResultCode(Activity.RESULT_OK);
        }
    }
}
