/*
 * Getters read through the nested value and fall back to null when it is missing, so the
 * provisioning wrapper can test each field separately.
 */
package app.model;

import java.util.ArrayList;

import app.result.ResultCode;

/**
 * Provisioning 요청후 리턴되는 모델 정보
 */
public class ProvisioningResponse extends BaseResponse {
    ProvisioningValue value;

    public String getPortalAddress() {
        if (value != null) return value.portalAddress;
        else return null;
    }

    public String getHomeURL() {
        if (value != null) return value.homeURL;
        else return null;
    }

    public AppInfo getAppInfo() {
        if (value != null) return value.appInfo;
        else return null;
    }

    public ArrayList<Object> getAppList() {
        if (value != null) return value.appList;
        else return null;
    }

    public int getValueResult() {
        // Falls back to 12, the ordinal of RESULT_OTHER_ERROR, when no value is present.
        if (value != null) return value.value;
        else return ResultCode.RESULT_OTHER_ERROR.ordinal();
    }

    @Override
    public String toString() {
        return "Provisioning{" +
                "value=" + value +
                '}';
    }

    public boolean useLogin() {
        // A missing value reads as false, which the wrapper treats as no login needed.
        if (value != null) return value.useLogin;
        else return false;
    }
}
