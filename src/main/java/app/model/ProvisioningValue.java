package app.model;

import java.util.ArrayList;

/**
 * Provisioning 요청후 리턴되는 모델 값
 */
class ProvisioningValue extends ResultValue {
    // Login의 필요 유무
    boolean useLogin;
    // 서버 App 정보
    AppInfo appInfo;
    // 포탈 주소
    String portalAddress;
    // 포탈 URL
    String homeURL;
    /**
     * Stored in the session by the provisioning wrapper only when useLogin is false.
     */
    ArrayList<Object> appList;

    @Override
    public String toString() {
        return "ProvisioningValue{" +
                "useLogin=" + useLogin +
                ", appInfo=" + appInfo +
                ", portalAddress='" + portalAddress + '\'' +
                ", homeURL='" + homeURL + '\'' +
                ", appList=" + appList +
                '}';
    }
}
