/*
 * Base activity that wraps a WebView in a BridgeManager and forwards Android lifecycle,
 * permission, intent and activity-result events to it. One of the init overloads must succeed
 * before the manager exists; until then most callbacks skip forwarding because of their null
 * checks. A back press goes first to a registered back-pressed bridge handler, then to WebView
 * history, and finally to the default activity behaviour.
 */
package app.bridge.host;

import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridge.BridgeHandler;
import app.bridge.BridgeManager;
import app.bridge.WebViewAdapter;
import app.util.AppUtils;
import app.util.Logger;

import org.json.JSONException;

/**
 * KempActivity에서 WebView 초기화 유도로 BridgeManager 초기화 하는 역할
 */

public class BridgeActivity extends AppCompatActivity {

	BridgeManager bridgeManager;
	WebViewAdapter webWrapper;

	public BridgeManager init(final WebView webView) {
		try {
			// Adapts the concrete WebView to WebViewAdapter so BridgeManager only works through
			// the adapter; each method delegates directly to the captured webView.
			webWrapper = new WebViewAdapter() {
				@Override
				public void addJavascriptInterface(Object object, String name) {
					webView.addJavascriptInterface(object, name);
				}

				@Override
				public boolean canGoBack() {
					return webView.canGoBack();
				}

				@Override
				public Object getWebview() {
					return webView;
				}

				@Override
				public void goBack() {
					webView.goBack();
				}

				@Override
				public void loadUrl(String url) {
					webView.loadUrl(url);
				}

				@Override
				public void post(Runnable runnable) {
					webView.post(runnable);
				}

				@Override
				public void setUserAgentString(String ua) {
					WebSettings webSettings = webView.getSettings();
						// Keeps the value passed in as a prefix and appends
						// AppUtils.getReplaceUserAgent applied to the WebView's current agent
						// string.
						webSettings.setUserAgentString(ua + AppUtils.getReplaceUserAgent(webSettings.getUserAgentString()));
				}
			};

			bridgeManager = new BridgeManager(webWrapper, this);
		} catch (Exception e) {
			Logger.error("##KempActivity", e.toString());
			return null;
		}
		return bridgeManager;
	}

	/**
	 * Same as the WebView overload, but it stores and uses an adapter supplied by the caller.
	 */
	public BridgeManager init(WebViewAdapter wrapper) {
		try {
			this.webWrapper = wrapper;
			bridgeManager = new BridgeManager(wrapper, this);
		} catch (Exception e) {
			Logger.error("##KempActivity", e.toString());
			return null;
		}
		return bridgeManager;
	}

	/**
	 * Requires init to have succeeded, since bridgeManager is used here without a null check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
		try {
			bridgeManager.onRequestPermissionResult(requestCode, permission, grantResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a back-pressed handler is registered and its call completes without
	 * throwing. A thrown exception is printed and yields false, so onBackPressed falls back to
	 * WebView history. Like onRequestPermissionsResult, this needs bridgeManager to be set.
	 */
	public boolean useBackBridge() {
		BridgeHandler backHandler = bridgeManager.getFixedBridge(BridgeRegistry.BridgeFunction.BACK_PRESSED);
		if (backHandler != null) {

			try {
				backHandler.jsToNative(null);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// Empty branch: the bridge handler fully consumes the back press.
		if (useBackBridge()) {

		} else if(webWrapper.canGoBack()) {
			webWrapper.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (bridgeManager != null) {
			bridgeManager.onNewIntent(intent);
		}
	}

	@Override
	protected void onActivityResult(int req, int result, Intent data) {
		super.onActivityResult(req, result, data);
		if (bridgeManager != null) {
			bridgeManager.onActivityResult(req, result, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (bridgeManager != null) {
			bridgeManager.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (bridgeManager != null) {
			bridgeManager.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (bridgeManager != null) {
			bridgeManager.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (bridgeManager != null) {
			getWindow().getDecorView().requestFocus();
			bridgeManager.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (bridgeManager != null) {
			bridgeManager.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (bridgeManager != null) {
			bridgeManager.onDestroy();
		}
	}
}
