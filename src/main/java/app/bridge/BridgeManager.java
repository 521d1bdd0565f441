/*
 * Routes calls from page script to named BridgeHandler objects and sends their results back as
 * script callbacks. The page calls the exposed Bridge object, and JsInterface hands the call to
 * dispatchJsToNative. That method finds or lazily creates the handler and passes it a
 * BridgeResponder. Responders push BridgeResult values into subject, which delivers them on the
 * main thread through deliverResult. The host activity must forward its lifecycle, activity-result
 * and permission-result callbacks here; these fan out through persistentBridges,
 * pendingResultBridge and permissionCallbacks.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.bridge.host.BridgeRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class BridgeManager implements BridgeContext {

	private static String TAG = "KEMP BridgeManager";
	/**
	 * Created handlers keyed by function name, in insertion order. The synchronized wrapper
	 * matters because dispatch arrives on the WebView's script thread while other methods may run
	 * on other threads.
	 */
	private final Map<String, BridgeHandler> bridges = Collections.synchronizedMap(new LinkedHashMap<String, BridgeHandler>());
	/**
	 * Holds only handlers whose needLifeCycleBridge is true, added after their first dispatched
	 * call; the lifecycle methods below reach just these.
	 */
	private final Map<String, BridgeHandler> persistentBridges = new ConcurrentHashMap<>();
	protected PermissionCallbacks permissionCallbacks = new PermissionCallbacks();
	private Activity activity;
	private HashMap<String, Class> bridgeClasses;
	/**
	 * The single handler waiting for an activity result; a new startActivityForResult replaces it.
	 */
	private BridgeHandler pendingResultBridge;
	private WebViewAdapter webViewAdapter;

	/**
	 * Request code of the current pending start, used when a replaced handler is sent its
	 * cancellation.
	 */
	protected int requestCode;

	protected ExecutorService threadPool;

	/**
	 * Carries BridgeResult values from every responder to deliverResult.
	 */
	PublishSubject subject;

	@SuppressWarnings("unused")
	private BridgeManager() {

	}

	public BridgeManager(final WebView webview, Activity activity) {
		this(webview, activity, new BridgeRegistry());
	}

	/**
	 * Wraps a plain WebView in an adapter. Its setUserAgentString prepends the given text to the
	 * WebView's current user agent, so "KEMP " becomes a prefix.
	 */
	public BridgeManager(final WebView webview, Activity activity, BridgeRegistry registry) {
		setup(activity, registry);
		setWebViewAdapter(new WebViewAdapter() {

			@Override
			public void addJavascriptInterface(Object object, String name) {
				webview.addJavascriptInterface(object, name);
			}

			@Override
			public boolean canGoBack() {
				return webview.canGoBack();
			}

			@Override
			public Object getWebview() {
				return webview;
			}

			@Override
			public void goBack() {
				webview.goBack();
			}

			@Override
			public void loadUrl(String url) {
				webview.loadUrl(url);
			}

			@Override
			public void post(Runnable action) {
				webview.post(action);
			}

			@Override
			public void setUserAgentString(String userAgent) {
				WebSettings ws = webview.getSettings();
				String origin = ws.getUserAgentString();
				ws.setUserAgentString(userAgent + origin);
			}
		});
	}

	public BridgeManager(WebViewAdapter webView, Activity activity) {
		this(webView, activity, new BridgeRegistry());
	}

	public BridgeManager(WebViewAdapter webView, Activity activity, BridgeRegistry list) {
		setup(activity, list);
		setWebViewAdapter(webView);
	}

	/**
	 * Looks up an instance first. On a miss it creates a registered class through its no-argument
	 * constructor and registers it with addBride, so the first call by a name creates the handler
	 * and later calls reuse it. Any failure, including a duplicate name, is printed and yields
	 * null, which dispatch reports as a missing bridge.
	 */
	private BridgeHandler findBridge(String functionName) {
		BridgeHandler handler = bridges.get(functionName);
		if (handler == null && bridgeClasses != null) {
			@SuppressWarnings("unchecked")
			Class<BridgeHandler> cls = (Class<BridgeHandler>) bridgeClasses.get(functionName);
			if (cls != null) {
				try {
					BridgeHandler created = cls.newInstance();
					if (addBride(created, functionName)) {
						Log.i(TAG, "FunctionName : " + functionName + " BrideName : " + created.getClass().getSimpleName());
						return created;
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return handler;
	}

	private static String getResultMessage(BridgeResult result) {
		// Type 1 selects the string message, and any other type selects the object message.
		// Concatenating with an empty string turns a null message into the text null.
		return "" + (result.getMessageType() == 1 ? result.getStrMessage() : result.getMessage());
	}

	private void setRequestCode(int code) {
		requestCode = code;
	}

	/**
	 * A null registry yields an empty class map, so later lookups and removals need no null check.
	 * Results are observed on the main thread with a buffer of 100, and errors are not delayed.
	 */
	private void setup(Activity activity, BridgeRegistry list) {
		this.activity = activity;
		this.bridgeClasses = list != null ? list.getList() : new HashMap<String, Class>();
		subject = PublishSubject.create();
		subject.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread(), false, 100)
				.subscribe(new Consumer<BridgeResult>() {

			@Override
			public void accept(BridgeResult r) {
				deliverResult(r);
			}
		});
	}

	/**
	 * Must run before setRequestCode: the displaced handler is cancelled with the request code of
	 * its own start, which requestCode still holds at this point.
	 */
	private void setPendingBridge(BridgeHandler pendingResultBridge) {
		if (this.pendingResultBridge != null) {
			// the previous bridge gets a cancelled result for its request code
			this.pendingResultBridge.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		}
		this.pendingResultBridge = pendingResultBridge;
	}

	private void setWebViewAdapter(WebViewAdapter adapter) {
		webViewAdapter = adapter;
		// Exposes the dispatcher to page script under the name Bridge.
		webViewAdapter.addJavascriptInterface(new JsInterface(), "Bridge");
		webViewAdapter.setUserAgentString("KEMP ");
	}

	/**
	 * Each call builds a fresh responder from the raw params, so every reply goes to the callback
	 * named in that call's JSON. A handler that returns false produces INVALID_ACTION. A
	 * JSONException, such as the default string overload failing to parse bad params, produces
	 * JSON_EXCEPTION. Any other exception produces an error carrying its message.
	 */
	private void dispatchJsToNative(String functionName, String params) {
		BridgeHandler handler = findBridge(functionName);
		if (handler == null) {
			Log.e(TAG, functionName + " Bridge not found");
			BridgeResponder responder = new BridgeResponder(params, subject);
			responder.error(BridgeResult.StatusMessages[BridgeResult.ResultStatus.BRIDGE_NOT_FOUND_EXCEPTION.ordinal()]);
			return;
		}

		BridgeResponder responder = new BridgeResponder(params, subject);
		try {
			if (!handler.jsToNative(functionName, params, responder)) {
				responder.sendResult(new BridgeResult(BridgeResult.ResultStatus.INVALID_ACTION));
			}
			// This runs after every call, so a lifecycle handler gets lifecycle events only once
			// it has served at least one call; repeated calls overwrite the same entry.
			if (handler.needLifeCycleBridge()) {
				persistentBridges.put(handler.getFunctionName(), handler);
			}
		} catch (JSONException e) {
			responder.sendResult(new BridgeResult(BridgeResult.ResultStatus.JSON_EXCEPTION));
		} catch (Exception e) {
			Log.e(TAG, "Uncaught exception from bridge", e);
			responder.error(e.getMessage());
		}
	}

	private void deliverResult(BridgeResult result) {
		// call back
		boolean noCallback = result.getStatus() == BridgeResult.ResultStatus.NO_RESULT.ordinal();
		String callbackName = result.getCallbackName();
		if (callbackName == null || noCallback) {
			return;
		}
		// For example, callback cb and message {"resultCode":0} give
		// javascript:cb('{"resultCode":0}'). The message is placed between single quotes exactly
		// as it is.
		final String script = "javascript:" + callbackName + "('" + getResultMessage(result) + "')";
		Log.i(TAG, "result : " + script);
		webViewAdapter.post(new Runnable() {

			@Override
			public void run() {
				webViewAdapter.loadUrl(script);
			}
		});
	}

	/**
	 * The duplicate check runs before the null and empty checks, and it covers instances only, not
	 * registered classes. init runs before the handler is stored, so the handler has its manager
	 * and adapter by the time any call can reach it.
	 */
	public boolean addBride(BridgeHandler bridge, String functionName) throws Exception {
		BridgeHandler existing = getBridge(functionName);
		if (existing != null) {
			throw new Exception("function name is duplicated");
		} else {
			if (bridge == null || TextUtils.isEmpty(functionName)) {
				return false;
			}
			bridge.init(functionName, webViewAdapter, this);
			bridges.put(functionName, bridge);
			return true;
		}
	}

	/**
	 * Registers only the class; findBridge creates the instance on the first call. Duplicates are
	 * checked against registered classes only.
	 */
	public boolean addBrideClass(Class bridgeClass, String functionName) throws Exception {
		Class existing = bridgeClasses.get(functionName);
		if (existing != null) {
			throw new Exception("function name is duplicated");
		} else {
			if (bridgeClass == null || TextUtils.isEmpty(functionName)) {
				return false;
			}
			bridgeClasses.put(functionName, bridgeClass);
			return true;
		}
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	public BridgeHandler getBridge(String functionName) {
		return bridges.get(functionName);
	}

	/**
	 * Both return live views backed by bridges, so they change as handlers are added or removed.
	 */
	public Set<String> getBridgeFuncName() {
		return bridges.keySet();
	}

	public Collection<BridgeHandler> getBridgeList() {
		return bridges.values();
	}

	public BridgeHandler getFixedBridge(BridgeRegistry.BridgeFunction f) {
		// Maps the enum to its name through the registry's name array, by ordinal.
		return getFixedBridge(BridgeRegistry.KEMP_LIST_FUNC_NAME[f.ordinal()]);
	}

	@Override
	public BridgeHandler getFixedBridge(String functionName) {
		// Returns only a handler that already exists and declares itself fixed. A class that is
		// registered but not yet called yields null.
		BridgeHandler handler = bridges.get(functionName);
		if (handler != null && handler.isFixedBridge()) {
			return handler;
		} else
			return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Created lazily on first use; reset shuts it down.
		if (threadPool == null) {
			threadPool = Executors.newCachedThreadPool();
		}
		return threadPool;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Before Android M permissions are granted at install, so every check passes.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The field is cleared before the callback, so a handler that starts another activity from
		// inside it is not sent a cancellation by setPendingBridge. Returns false when no handler
		// was waiting.
		BridgeHandler handler = pendingResultBridge;
		pendingResultBridge = null;
		if (handler != null) {
			handler.onActivityResult(requestCode, resultCode, intent);
			return true;
		} else
			return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// All the lifecycle methods below walk persistentBridges. ConcurrentHashMap iterators
		// tolerate additions made by dispatch during the walk.
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				b.onConfigurationChanged(newConfig);
			}
		}
	}

	/**
	 * The pool is stopped and the result stream completed first, so later responder results are
	 * ignored; only then do handlers get onDestroy.
	 */
	public void onDestroy() {
		reset();
		subject.onComplete();
		subject.unsubscribeOn(Schedulers.io());
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				b.onDestroy();
			}
		}
	}

	public void onNewIntent(Intent intent) {
		Iterator<BridgeHandler> itr = persistentBridges.values().iterator();
		while (itr.hasNext()) {
			BridgeHandler b = itr.next();
			if (b != null) {
				b.onNewIntent(intent);
			}
		}
	}

	public void onPause() {
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				b.onPause();
			}
		}
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		// Translates the platform code back to the handler's own code. An unknown code is ignored,
		// and each code is answered at most once because its entry is removed.
		Pair<BridgeHandler, Integer> kv = permissionCallbacks.getAndRemoveCallback(requestCode);
		if (kv != null) {
			kv.first.onRequestPermissionResult(kv.second.intValue(), permissions, grantResults);
		}
	}

	public void onResume() {
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				b.onResume();
			}
		}
	}

	public Bundle onSaveInstanceState() {
		// Each handler's state is stored under its function name; a handler that returns null adds
		// nothing.
		Bundle bundle = new Bundle();
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				Bundle instanceState = b.onSaveInstanceState();
				if (instanceState != null) {
					bundle.putBundle(b.getFunctionName(), instanceState);
				}
			}
		}
		return bundle;
	}

	public void onStart() {
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				b.onStart();
			}
		}
	}

	public void onStop() {
		Iterator<BridgeHandler> iterator = persistentBridges.values().iterator();
		while (iterator.hasNext()) {
			BridgeHandler b = iterator.next();
			if (b != null) {
				b.onStop();
			}
		}
	}

	public void removeBridge(BridgeHandler bridge) {
		// Instance entries are removed only if this exact handler object is registered. The class
		// mapping is removed by name in either case.
		if (bridges.containsValue(bridge) && !TextUtils.isEmpty(bridge.getFunctionName())) {
			bridges.remove(bridge.getFunctionName());
			persistentBridges.remove(bridge.getFunctionName());
		}
		bridgeClasses.remove(bridge.getFunctionName());
	}

	public void removeBridge(String bridgeName) {
		bridges.remove(bridgeName);
		persistentBridges.remove(bridgeName);
		bridgeClasses.remove(bridgeName);
	}

	@Override
	public void requestPermission(BridgeHandler bridge, int requestCode, String permission) {
		requestPermissions(bridge, requestCode, new String[]{permission});
	}

	@Override
	public void requestPermissions(BridgeHandler bridge, int requestCode, String[] permissions) {
		// Issues a platform code unique to this request, so handlers can reuse their own codes
		// freely. Below M no request is shown to the user.
		int platformRequestCode = permissionCallbacks.registerCallback(bridge, requestCode);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getActivity().requestPermissions(permissions, platformRequestCode);
		}
	}

	public void reset() {
		if (threadPool != null) {
			// shutdownNow also interrupts tasks that are running.
			threadPool.shutdownNow();
		}
	}

	@Override
	public void startActivityForResult(BridgeHandler bridge, Intent intent, int requestCode) {
		setPendingBridge(bridge);
		setRequestCode(requestCode);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			// If the activity cannot be started, the handler is no longer pending and the
			// exception reaches the caller.
			pendingResultBridge = null;
			throw e;
		}
	}

	/**
	 * Bound into the page as Bridge. WebView calls its annotated methods on a background thread,
	 * not the main thread. The second annotation exposes the method to the xwalk engine as well.
	 */
	private class JsInterface {

		@JavascriptInterface
		@org.xwalk.core.JavascriptInterface
		public void jsToNative(String functionName, String params) {
			dispatchJsToNative(functionName, params);
		}
	}
}
