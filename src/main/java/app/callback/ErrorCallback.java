package app.callback;

import app.result.ErrorResult;

/**
 * Http 요청에 사용되는 콜백 인터페이스 정의
 */
public interface ErrorCallback {
    /**
     * The wrappers also send RESULT_REQUEST_UPDATE here, so this is not only for transport
     * failures.
     */
    void httpError(ErrorResult result);     // Http 전송 오류
    /**
     * Receives server rejections and local failures while a response is handled.
     */
    void responseError(ErrorResult result); // 응답 데이터 오류
}
