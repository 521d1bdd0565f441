/*
 * Login response whose getters read through the nested value and return null when it is absent, so
 * callers get null rather than an exception.
 */
package app.model;

import java.util.ArrayList;

import app.result.ResultCode;

public class LoginResponse extends BaseResponse {
    LoginValue value;

    public AppInfo getAppInfo() {
        if (value != null) return value.appInfo;
        else return null;
    }

    public ArrayList<Object> getAppList() {
        if (value != null) return value.appList;
        else return null;
    }

    public String getHomeURL() {
        if (value != null) return value.homeURL;
        else return null;
    }

    public UserModel getUserModel() {
        if (value != null) return value.userModel;
        else return null;
    }

    public int getValueResult() {
        // With no value this returns 12, the ordinal of RESULT_OTHER_ERROR, in place of a server
        // code.
        if (value != null) return value.value;
        else return ResultCode.RESULT_OTHER_ERROR.ordinal();
    }

    @Override
    public String toString() {
        return "Login{" +
                "value=" + value +
                '}';
    }
}
