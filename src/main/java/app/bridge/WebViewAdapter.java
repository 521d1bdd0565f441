/*
 * Operations the bridge needs from a web view, so different engines can stand behind it.
 */
package app.bridge;

public interface WebViewAdapter {
	
	Object getWebview();

	void loadUrl(String url);

	void addJavascriptInterface(Object object, String name);

	boolean canGoBack();

	void goBack();

	void post(Runnable action);

	void setUserAgentString(String userAgent);
}
