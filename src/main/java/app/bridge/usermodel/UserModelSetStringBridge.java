/*
 * Handles editUserModel by setting one key in the session user model to a string value, creating
 * the model if needed, and replying with the resulting model.
 */
package app.bridge.usermodel;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import kemp.core.KempSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserModel을 가져오거나. 값을 추가 시키는 API 제공. 다만 추가하는 값은 반드시 Key, Value 쌍으로 전달하되
 * value는 String으로 저장.
 *
 * [In] {@code functionName : editUserModel}
 *
 * Native Class String 형태로 KempSession에 저장하기 위한 API 제공
 *
 * [In] {@code data : key: "xxx", value : "xxx"}
 *
 * [Out] {@code functionName : editUserModel}
 * [Out] {@code data : UserModel (JSONObject)}
 */

public class UserModelSetStringBridge extends BridgeHandler {

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) throws JSONException {
        if (getFunctionName().equals(dataFunc)) {
            JSONObject userModelObject = KempSession.getInstance().getUserModelJson();

            // Both key and value must be present. Otherwise the model is returned untouched, or an
            // error is sent when no model exists.
            if (data.has("key") && data.has("value")) {
                if (userModelObject == null) {
                    userModelObject = new JSONObject();
                }

                // getString converts non-string values, so a value of 5 is stored as "5".
                userModelObject.put(data.getString("key"), data.getString("value"));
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
