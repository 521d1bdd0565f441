/*
 * Prints the page's WebView through the system PrintManager when the page calls this handler's
 * function. jsToNative stores the responder, then printWebView does the work on the UI thread and
 * answers with resultCode 0 once the job is queued.
 */
package kr.co.tormenex.ui.i.print;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import kr.co.tormenex.ui.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintWebView extends BridgeHandler {
	private final static String logTag = "a";
	private BridgeResponder callback;

	private void printWebView(final WebView webView) {
		final JSONObject result = new JSONObject();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					try {
						result.put("resultCode", 1);
						callback.success(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return;
				}

				Log.d(logTag, "webView.getUrl() : " + webView.getUrl());

// Create a new PrintManager instance
				final PrintManager printManager = (PrintManager)getActivity().getSystemService(Context.PRINT_SERVICE);

// Get a print adapter instance
				String jobName = "ExampleDocument";
				android.print.PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

// Create a print job with name and adapter instance
				printManager.print(getActivity().getString(Strings.app_name) + "Mobile Print", printAdapter, new PrintAttributes.Builder().build());

				try {
					// Zero means the job was handed to the print system, not that printing
					// finished.
					result.put("resultCode", 0);
					callback.success(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
		if (getFunctionName().equals(functionName)) {
			try {
				callback = responder;
				// Below Lollipop the call returns false before printing, so it is reported as
				// unhandled and gets no response.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return false;
				}

				printWebView((WebView)this.getKempWebView().getWebview());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
