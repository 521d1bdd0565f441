package app.bridge;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface BridgeContext {

	Activity getActivity();

	BridgeHandler getFixedBridge(String string);

	ExecutorService getThreadPool();

	boolean hasPermission(String string);

	void requestPermission(BridgeHandler handler, int i, String string);

	void requestPermissions(BridgeHandler handler, int i, String[] strings);

	void startActivityForResult(BridgeHandler handler, Intent intent, int i);
}
