/*
 * Handles addUserModel. An optional userModel object replaces the session model, then an optional
 * key/value pair is added to it, and the resulting model is returned.
 */
package app.bridge.usermodel;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import kemp.core.KempSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserModel을 가져오거나. 값을 추가 시키는 API 제공. 다만 추가하는 값은 반드시 Key, Value 쌍으로 전달.
 *
 * [In] {@code functionName : addUserModel}
 *
 * UserModel을 설정하는 API 제공
 *
 * [In] {@code data : userModel: Object, key: "xxx", value: Object("xxx") }
 *
 * [Out] {@code functionName : addUserModel}
 * [Out] {@code data : UserModel (JSONObject)}
 */

public class UserModelSetBridge extends BridgeHandler {

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) throws JSONException {
        if (getFunctionName().equals(dataFunc)) {

            JSONObject userModelObject = KempSession.getInstance().getUserModelJson();
            // Replacement happens before the pair is applied, so both can be sent in one call. For
            // example, userModel {"a":1} with key "b" and value 2 stores and returns
            // {"a":1,"b":2}.
            if (data.has("userModel")) {
                userModelObject = data.getJSONObject("userModel");

                KempSession.getInstance().setUserModel(userModelObject);
            }

            if (data.has("key") && data.has("value")) {
                if (userModelObject == null) {
                    userModelObject = new JSONObject();
                }

                // value keeps its JSON type, such as number, object or array, unlike
                // editUserModel, which stores a string. A missing model is started as an empty
                // object.
                userModelObject.put(data.getString("key"), data.get("value"));
                KempSession.getInstance().setUserModel(userModelObject);
            }

            if (userModelObject != null) {
                br.success(userModelObject);
            } else {
                br.error("UserModel is Null");
            }

            return true;
        }

        return false;
    }

}
