/*
 * Maps platform permission request codes to a handler and that handler's own code. Codes are
 * issued 0, 1, 2 in order: registering code 42 first returns 0, and looking up 0 then yields the
 * handler with 42, once only.
 */
package app.bridge;

import android.util.Pair;
import android.util.SparseArray;

public class PermissionCallbacks {
	private int nextRequestCode = 0;

	private SparseArray<Pair<BridgeHandler, Integer>> callbacks = new SparseArray<Pair<BridgeHandler, Integer>>();

	public synchronized Pair<BridgeHandler, Integer> getAndRemoveCallback(int requestCode) {
		Pair<BridgeHandler, Integer> item = callbacks.get(requestCode);
		callbacks.remove(requestCode);
		return item;
	}

	public synchronized int registerCallback(BridgeHandler handler, int handlerRequestCode) {
		int requestCode = nextRequestCode++;
		callbacks.put(requestCode, new Pair<BridgeHandler, Integer>(handler, handlerRequestCode));
		return requestCode;
	}
}
