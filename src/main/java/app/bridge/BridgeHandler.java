/*
 * Base type for a native function that page script can call. A manager calls init, which stores
 * the name, manager and web view and then runs the matching initialize hook; after that jsToNative
 * receives each call together with a responder. The lifecycle hooks run only for handlers that ask
 * for them. Every method has an empty or false default, so a subclass overrides only what it uses.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BridgeHandler {

	public String mFunctionName;
	private BridgeContext manager;
	@Deprecated
	private WebView webView;
	/**
	 * Set only by the adapter overload of init; the deprecated overload fills webView instead and
	 * leaves this null.
	 */
	private WebViewAdapter kempWebView;

	public BridgeHandler() {
	}

	public BridgeHandler(String functionName) {
		mFunctionName = functionName;
	}

	/**
	 * Works only after init has set the manager.
	 */
	public final Activity getActivity() {
		return manager.getActivity();
	}

	public final String getFunctionName() {
		return mFunctionName;
	}

	public final WebViewAdapter getKempWebView() {
		return kempWebView;
	}

	public final BridgeContext getManager() {
		return manager;
	}

	/**
	 * use getKempWebView()
	 */
	@Deprecated
	public final WebView getWebView() {
		return webView;
	}

	public boolean hasPermisssion() {
		return true;
	}

	@Deprecated
	public final void init(String functionName, WebView webView, BridgeContext manager) {
		mFunctionName = functionName;
		this.manager = manager;
		this.webView = webView;
		initialize(webView, manager);
	}

	public final void init(String functionName, WebViewAdapter webView, BridgeContext manager) {
		mFunctionName = functionName;
		this.manager = manager;
		kempWebView = webView;
		initialize(webView, manager);
	}

	/**
	 * use initialize(WebViewAdapter, BridgeContext)
	 */
	@Deprecated
	public void initialize(WebView webView, BridgeContext manager) {
	}

	public void initialize(WebViewAdapter webView, BridgeContext manager) {
	}

	public boolean isFixedBridge() {
		return false;
	}

	/**
	 * 부가 함수 사용시 필히 오버라이드 필요
	 *
	 * @throws JSONException
	 */
	public boolean jsToNative(String functionName, JSONObject param, BridgeResponder responder) throws JSONException {
		return false;
	}

	/**
	 * Default entry point for calls: parses the params and forwards them to the JSONObject
	 * overload. A parse failure propagates as a JSONException, which the caller reports.
	 */
	public boolean jsToNative(String functionName, String param, BridgeResponder responder) throws JSONException {
		return jsToNative(functionName, new JSONObject(param), responder);
	}

	/**
	 * bridge default Interface
	 * 오버라이드 필요 : 파라미터 사용시 true(기본 false)
	 *
	 * @throws JSONException
	 */
	public boolean jsToNative(JSONObject param) throws JSONException {
		return false;
	}

	/**
	 * When true, the manager keeps this handler after its first call and passes it lifecycle
	 * callbacks.
	 */
	public boolean needLifeCycleBridge() {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onPause() {
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
	}

	public void onResume() {
	}

	/**
	 * Null means this handler saves nothing.
	 */
	public Bundle onSaveInstanceState() {
		return null;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void requestPermissions(int requestCode) {
	}

	public final void setFunctionName(String mFunctionName) {
		this.mFunctionName = mFunctionName;
	}
}
