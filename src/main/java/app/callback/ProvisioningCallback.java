package app.callback;

import app.model.ProvisioningResponse;

/**
 * provisioning 정보 전송시 사용되는 콜백 인터페이스 정의
 */
public interface ProvisioningCallback extends ErrorCallback {
    /**
     * Through the wrapper, the session is already marked provisioned when this runs.
     */
    void httpResponse(ProvisioningResponse result); // 응답 데이터 수신
}
