package app.callback;

import app.model.PushMessage;

/**
 * Push 정보 전송시 사용되는 콜백 인터페이스 정의
 */
public interface PushCallback extends ErrorCallback {
    /**
     * Receives the PushMessage model; its result string is left for the implementer to check.
     */
    void httpResponse(PushMessage result); // 응답 데이터 수신
}
