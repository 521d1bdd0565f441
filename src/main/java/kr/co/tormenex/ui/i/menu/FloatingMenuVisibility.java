/*
 * Shows or hides the floating menu drag view from the page's boolean "enable" field, posting the
 * change to the UI thread.
 */
package kr.co.tormenex.ui.i.menu;

import android.view.View;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import kr.co.tormenex.ui.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingMenuVisibility extends BridgeHandler {
    private View dragView;

    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, final BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
            try {
                // A missing or non-boolean "enable" is logged, leaves the view unchanged and still
                // returns true.
                final Boolean enable = jsonObject.getBoolean("enable");

                // The lookup result is cached; a null result is retried on the next call.
                if(dragView == null)
                    dragView = getActivity().findViewById(Ids.floating_action_menu_drag);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dragView != null)
                            dragView.setVisibility( enable ? View.VISIBLE : View.GONE );
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
