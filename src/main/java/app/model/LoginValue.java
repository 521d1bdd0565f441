package app.model;

import java.util.ArrayList;

/**
 * Login 요청후 리턴되는 모델 상세
 */
class LoginValue extends ResultValue {
    // 사용자 정보
    UserModel userModel;
    // 포탈 URL
    String homeURL;
    /**
     * The element type is not fixed. The login wrapper hands the list to the session as is, null
     * included.
     */
    ArrayList<Object> appList;
    // 서버 App 정보
    AppInfo appInfo;

    @Override
    public String toString() {
        return "LoginValue{" +
                "userModel=" + userModel +
                ", homeURL='" + homeURL + '\'' +
                ", appList=" + appList +
                ", appInfo=" + appInfo +
                '}';
    }
}
