/*
 * Arms a one-shot timeout on the main thread at construction, which runs FinishRunnable when it
 * expires. onPause and shutdown both cancel it, and nothing arms it again, so after a pause there
 * is no timeout any more.
 */
package kr.co.tormenex.ui.bridges.scanQRCode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner through FinishRunnable (result 256) when the given number of seconds pass
 * from creation without a result. onPause and shutdown stop the wait.
 */
public final class ScannerLifecycle {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FinishRunnable finishRunnable;

    public ScannerLifecycle(Activity activity, int seconds) {
        finishRunnable = new FinishRunnable(activity);
        // seconds is widened to long before the multiply, so large values do not overflow int; 30
        // gives 30000 ms.
        handler.postDelayed(finishRunnable, seconds * 1000L);
    }

    public void onPause() {
        handler.removeCallbacks(finishRunnable);
    }

    public void shutdown() {
        handler.removeCallbacks(finishRunnable);
    }
}
