/**
 * Stand-in for Crosswalk's runtime initializer (not served): the renderer here is the platform
 * WebView, so there is nothing to unpack and initialization completes on the next turn of the
 * main thread.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {
    private final XWalkInitListener listener;

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        this.listener = listener;
    }

    public void initAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onXWalkInitStarted();
                // Always completes, never failing or cancelling, unlike Crosswalk, which fails
                // when no runtime is found.
                listener.onXWalkInitCompleted();
            }
        });
    }
}
