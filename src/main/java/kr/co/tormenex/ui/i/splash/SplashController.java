/*
 * Shows a non-cancelable splash Dialog over the activity and hides it, driven by page calls or
 * native code, and reports changes on a PublishSubject: 1 on show, 0 on dismissal. Each show
 * schedules an auto-hide as message 1 on handler unless hideAfterDelay is false. The dialog is
 * built on first show and reused until onDestroy dismisses it, completes the subject and drops the
 * references. Show and hide post their dialog work to the UI thread.
 */
package kr.co.tormenex.ui.i.splash;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import kr.co.tormenex.ui.Styles;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashController extends BridgeHandler {
	private Dialog dialog;
    private View splashView;
	/**
	 * Bound to the looper of the thread constructing the controller; message 1 runs hideSplash,
	 * and returning false leaves the message to default handling.
	 */
	final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 1) {
				final Runnable runnable = new Runnable() {
					public void run() {
						hideSplash();
					}
				};

				runnable.run();
			}

			return false;
		}
	});

    private Subject subject = PublishSubject.create();

	public SplashController() {
		subject.subscribeOn(Schedulers.io());
		subject.observeOn(AndroidSchedulers.mainThread(), false, 100);
	}

	/**
	 * Emissions come from the UI thread: 1 from showSplash, 0 from the delayed dismissal in
	 * hideSplash.
	 */
	public Observable getObservable() {
		return subject;
	}

    public View getSplashView() {
        return splashView;
    }

    /**
     * Dismissal runs 1000 ms later; it rechecks the dialog because onDestroy or another hide may
     * have removed it meanwhile. A pending auto-hide is dropped, so it can't hide a later show.
     */
    public Subject hideSplash() {
		handler.removeMessages(1);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					// dismiss after a short delay
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();

								// Only a dismissal that finds the dialog showing emits 0, so
								// repeated hides emit it at most once per show.
								subject.onNext(0);
							}
						}
					}, 1000);
				}
			}
		});
		return subject;
    }

    @Override
	public boolean isFixedBridge() {
		return true;
	}


	@Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
		if (getFunctionName().equals(functionName)) {
			try {
				// Non-zero types show the stored splashView with auto-hide; a missing "type" is
				// logged and nothing changes.
				if (jsonObject.getInt("type") == 0) {
					hideSplash();
				} else {
					showSplash();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return true;
		}
		return false;
	}

	@Override
	public boolean jsToNative(JSONObject data) {
		try {
			int type = data.getInt("type");
			boolean hideAfterDelay = true;
			// hideAfterDelay defaults to true when the key is absent or JSON null.
			if (!data.isNull("hideAfterDelay")) {
				hideAfterDelay = data.getBoolean("hideAfterDelay");
			}

			if (type == 0) {
				hideSplash();
			} else {
				showSplash(hideAfterDelay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

    @Override
    public void onDestroy() {
        // Removing message 1 first keeps a queued auto-hide from running after teardown; the
        // completed subject ignores later emissions.
        handler.removeMessages(1);
        if(dialog != null)
            dialog.dismiss();

		if (subject != null)
			subject.onComplete();

        dialog = null;
        splashView = null;
    }

    public void setSplashView(int resId) {
        setSplashView(getActivity().getLayoutInflater().inflate(resId, null));
    }

    public void setSplashView(View view) {
        splashView = view;
    }

    public Subject showSplash() {
        return showSplash(splashView);
    }

    public Subject showSplash(int layoutId) {
        return showSplash(getActivity().getLayoutInflater().inflate(layoutId, null));
    }

    public Subject showSplash(View view) {
		// Default auto-hide is 30000 ms; with hideSplash's 1000 ms dismissal delay, the splash
		// closes about 31 s after showing.
		return showSplash(view, true, 30000);
	}

	public Subject showSplash(View view, boolean hideAfterDelay) {
		return showSplash(view, hideAfterDelay, 30000);
	}

	public Subject showSplash(final View view, final boolean hideAfterDelay, final int delay) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null view, such as an unset splashView, returns without showing or scheduling
				// anything.
				if (view == null)
					return;

				// An existing dialog keeps its first content view, so a different view passed
				// later is ignored.
				if (dialog == null) {
					dialog = new Dialog(getActivity(), Styles.AppTheme_Splash);
					if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					dialog.setCancelable(false);
					dialog.setContentView(view);
				}

				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					subject.onNext(1);
				}

                if(hideAfterDelay) {
                    Message message = handler.obtainMessage(1);
                    // Earlier pending messages are kept, so on repeated shows the first deadline
                    // still hides the splash.
                    handler.sendMessageDelayed(message, delay);
                }
                else {
                    // Disabling auto-hide cancels any earlier one, so the splash stays until
                    // hideSplash.
                    handler.removeMessages(1);
                }
			}
		});

		return subject;
	}

    public Subject showSplash(boolean hideAfterDelay) {
        return showSplash(splashView, hideAfterDelay);
    }
}
