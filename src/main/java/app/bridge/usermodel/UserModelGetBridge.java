/*
 * Answers userModel by replying with the user model JSON currently held by KempSession, or with an
 * error when there is none.
 */
package app.bridge.usermodel;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import kemp.core.KempSession;

import org.json.JSONObject;

/**
 * UserModel을 가져오는 API 제공.
 *
 * [In] {@code functionName : userModel}
 *
 * KempSession에 저장된 UserModel 정보 (JSONObject) 반환
 *
 * [Out] {@code functionName : userModel}
 * [Out] {@code data : UserModel (JSONObject)}
 */


public class UserModelGetBridge extends BridgeHandler {

    /**
     * Overwritten on every call, so each reply reflects the session at that moment.
     */
    private JSONObject lastUserModel;

    public UserModelGetBridge() {
    }

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) {
        if (getFunctionName().equals(dataFunc)) {
            lastUserModel = KempSession.getInstance().getUserModelJson();
            if (lastUserModel != null) {
                br.success(lastUserModel);
            } else {
                br.error("Usermodel is empty");
            }

            return true;
        }

        return false;
    }
}
