package app.callback;

import app.model.ChangePasswordResponse;

/**
 * 비밀번호 변경  전송시 사용되는 콜백 인터페이스 정의
 */
public interface ChangePasswordCallback extends ErrorCallback {
    /**
     * Through the wrapper, this is called only for result "OK" with code 0.
     */
    void httpResponse(ChangePasswordResponse result); // 응답 데이터 수신
}
