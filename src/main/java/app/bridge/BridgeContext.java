/*
 * Services a bridge handler gets from its manager: the host activity, other fixed handlers, a
 * shared thread pool, permission checks and requests, and activity starts whose results come back
 * to the given handler.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface BridgeContext {

	Activity getActivity();

	BridgeHandler getFixedBridge(String functionName);

	ExecutorService getThreadPool();

	boolean hasPermission(String permission);

	void requestPermission(BridgeHandler handler, int requestCode, String permission);

	void requestPermissions(BridgeHandler handler, int requestCode, String[] permissions);

	void startActivityForResult(BridgeHandler handler, Intent intent, int requestCode);
}
