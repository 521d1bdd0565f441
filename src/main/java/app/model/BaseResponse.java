package app.model;

/**
 * Http 요청후 리턴되는 모델 기본 클래스
 */
public abstract class BaseResponse {
    /**
     * The wrappers treat only the exact string "OK" as success. The detailed code is then read
     * from the value block.
     */
    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
