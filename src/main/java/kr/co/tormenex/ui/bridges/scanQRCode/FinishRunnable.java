/*
 * Sets result code 256 on the given activity, then finishes it.
 */
package kr.co.tormenex.ui.bridges.scanQRCode;

import android.app.Activity;

public final class FinishRunnable implements Runnable {
    private final Activity activity;

    public FinishRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(256);
        activity.finish();
    }
}
