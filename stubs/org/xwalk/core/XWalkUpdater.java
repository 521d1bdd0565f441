/**
 * Stand-in for Crosswalk's runtime updater (not served): the platform WebView needs no download,
 * so an update completes on the next turn of the main thread.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkUpdater {
    private final XWalkBackgroundUpdateListener listener;

    public interface XWalkBackgroundUpdateListener {
        void onXWalkUpdateStarted();

        void onXWalkUpdateProgress(int percentage);

        void onXWalkUpdateCancelled();

        void onXWalkUpdateFailed();

        void onXWalkUpdateCompleted();
    }

    public XWalkUpdater(XWalkBackgroundUpdateListener listener, Context context) {
        this.listener = listener;
    }

    public void updateXWalkRuntime() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onXWalkUpdateStarted();
                // Completes at once, with no progress or failure, unlike Crosswalk's updater,
                // which downloads a runtime.
                listener.onXWalkUpdateCompleted();
            }
        });
    }
}
