package app.result;

/**
 * Http 요청후 리턴되는 결과값 정의
 */
public enum ResultCode {
    /**
     * Ordinals matter: RESULT_SUCCESS is 0, and the RESULT_OTHER_ERROR ordinal (12) is the
     * fallback code that getValueResult() returns when a response has no value block.
     */
    RESULT_SUCCESS,                         // 성공
    RESULT_HTTP_RESPONSE_CODE_ERROR,        // HTTP ResponseCode 요청 실패
    RESULT_NETWORK_ERROR,                   // 네트워크 오류
    RESULT_BAD_REQUEST_ERROR,               // 요청 데이터 이상 오류
    RESULT_JSON_ERROR,                      // json object 생성의 오류
    RESULT_BAD_URL_ERROR,                   // 엄칙하지 않은 URL
    RESULT_PROVISIONING_ERROR,              // provisioning 오류
    RESULT_UNKNOWN_ERROR,                   // 알수 없는 오류
    RESULT_UNKNOWN_HOST_ERROR,              // http host 에 접근 실패
    RESULT_NOT_FOUND_ERROR,                 // 요청 대상을 찾을수 없음
    RESULT_NO_AUTHORITY_ERROR,              // 권한 없음
    RESULT_NO_NEED_LOGIN,                   // 로그인 필요 없음
    /**
     * Moving this constant changes the fallback number. It must stay nonzero, or a missing value
     * would read as success in the wrappers.
     */
    RESULT_OTHER_ERROR,                     // 이외의 오류
    RESULT_REQUEST_UPDATE,                  // 업데이트 요청
    RESULT_REQUEST_PROVISIONING,            // Provisining 요청
    RESULT_LOGIN_ID_PASSWORD_ERROR,         // 로그인 아이디/비밀번호 오류
    RESULT_PASSWORD_NOT_MATCH_ERROR,        // 비밀번호 변경시 입력한 비밀번호가 맞지 않음
    RESULT_ACCOUNT_BLOCKED_ERROR,           // 계정이 차단됨
    RESULT_GOOGLE_PLAY_SERVICE_ERROR        // Google Play Service 오류
}
