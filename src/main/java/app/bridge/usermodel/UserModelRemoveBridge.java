/*
 * Handles removeUserModel by either clearing the whole session user model or deleting one key from
 * it, then replying with whatever model remains.
 */
package app.bridge.usermodel;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import kemp.core.KempSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local에 저장된 UserModel의 정보중 특정 내용만 삭제하거나, 전체 삭제하는 API 제공.
 *
 * [In] {@code functionName : removeUserModel}
 *
 * [In] {@code data : key : "key", clear: true (전체삭제 true, 값삭제 false)}
 *
 * [Out] {@code functionName : removeUserModel}
 * [Out] {@code data : 전체삭제 -> "UserModel is cleared", 값삭제 -> UserModel (JSONObject)}
 */

public class UserModelRemoveBridge extends BridgeHandler {

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) throws JSONException {
        if (getFunctionName().equals(dataFunc)) {
            JSONObject userModelObject = KempSession.getInstance().getUserModelJson();
            // clear takes precedence: when true, any key is ignored and the model is set to null.
            // A clear value that cannot be read as a boolean throws JSONException.
            if (data.has("clear") && data.getBoolean("clear")) {
                KempSession.getInstance().setUserModel(null);
                br.success("UserModel is cleared");

                return true;
            }

            // Without key or clear, the call returns the current model unchanged. For example,
            // model {"a":1,"b":2} with key "a" replies {"b":2}, while a key that is not present
            // leaves the model as it is.
            if (data.has("key")) {
                if (userModelObject == null) {
                    br.error("UserModel is empty");
                    return true;
                }
                // The session object is modified in place and then stored back.
                userModelObject.remove(data.getString("key"));
                KempSession.getInstance().setUserModel(userModelObject);
            }

            if (userModelObject != null) {
                br.success(userModelObject);
            } else {
                br.error("UserModel is empty");
            }

            return true;
        }

        return false;
    }

}
