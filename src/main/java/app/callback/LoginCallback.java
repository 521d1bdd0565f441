package app.callback;

import app.model.LoginResponse;

/**
 * login 정보 전송시 사용되는 콜백 인터페이스 정의
 */
public interface LoginCallback extends ErrorCallback {
    /**
     * Through the wrapper, this runs only after "OK", code 0 and a passed version check.
     */
    void httpResponse(LoginResponse result); // 응답 데이터 수신
}
