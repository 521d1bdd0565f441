package app.bridge;

public interface WebViewAdapter {
	
	Object getWebview();

	void loadUrl(String string);

	void addJavascriptInterface(Object object, String string);

	boolean canGoBack();

	void goBack();

	void post(Runnable action);

	void setUserAgentString(String string);
}
