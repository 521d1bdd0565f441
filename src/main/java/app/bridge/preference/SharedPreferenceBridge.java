/*
 * Handles sharedPreferences calls by storing or reading one string in the app's shared preferences
 * through SharedPrefs. jsToNative reads type, key and value without failing on bad input, then
 * handleSharedPreference validates them. Every outcome replies with success carrying resultCode,
 * key and value.
 */
package app.bridge.preference;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local에 접근하여 sharedPreference의 값을 갖고오거나 값을 넣어주는 API 제공.
 * [In] {@code functionName : sharedPreferences}
 *
 * Local에 접근하여 sharedPreference값을 가져오거나 설정하는 API 제공 (type : 0 -> 값을 저장함, type : 1 -> 값을 가져옴)
 *
 * [In] {@code data : "key": "example_name", "value": "xxx", "type" : 1}
 *
 * [Out] {@code functionName : sharedPreferences}
 * [Out] {@code data : "resultCode" : 2 -> error 1 -> 값을 가져옴 0 -> 값을 저장함, "key" : "example_name", "value" : "xxx"}
 */


public class SharedPreferenceBridge extends BridgeHandler {

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) {
        if (getFunctionName().equals(dataFunc)) {

            // type defaults to 0 (store) when absent. A present type that cannot be read as an int
            // becomes -1, which validation later rejects with resultCode 2.
            int type = 0;
            if (data.has("type")) {
                try {
                    type = data.getInt("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                    type = -1;
                }
            }
            // key and value stay null when absent or unreadable. A null key is rejected, but a
            // null value is passed on to the store step.
            String key = null;
            if (data.has("key")) {
                try {
                    key = data.getString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String value = null;
            if (data.has("value")) {
                try {
                    value = data.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            handleSharedPreference(type, key, value, br);

            return true;
        }

        return false;
    }

    private void handleSharedPreference(int type, String key, String value, BridgeResponder br) {

        JSONObject result = new JSONObject();

        // Rejects the call with resultCode 2 when key is missing or type is neither 0 nor 1,
        // echoing what was received. For example, {"key":"a","type":5} replies resultCode 2 and
        // key "a", with no value field, because putting null into a JSONObject removes that
        // mapping.
        if (key == null || (type != 0 && type != 1)) {
            try {
                result.put("resultCode", 2);
                result.put("key", key);
                result.put("value", value);

                br.success(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }

        switch (type) {
            case 0:
                // Stores value under key; the resultCode 0 reply echoes the pair back.
                SharedPrefs.setSharedPreferenceString(getActivity().getApplicationContext(),
                        key,
                        value);

                try {
                    result.put("resultCode", 0);
                    result.put("key", key);
                    result.put("value", value);

                    br.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Reads with an empty-string default, so a key that was never stored comes back as
                // value "" rather than null.
                String getValue = SharedPrefs.getSharedPreferenceString(getActivity().getApplicationContext(),
                        key,
                        "");

                try {
                    result.put("resultCode", 1);
                    result.put("key", key);
                    result.put("value", getValue);

                    br.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
