package app.model.request;

/**
 * Http 요청시 사용되는 데이터 모델
 */
public class LoginRequest {

    public void setAccount(String account) {
    }

    public void setManufacturer(String manufacturer) {
    }

    public void setModel(String model) {
    }

    public void setOs(String os) {
    }

    public void setPassword(String password) {
    }

    public void setPackageName(String packageName) {
    }


    public void setAgent(boolean agent) {
    }

    public void setOsVersion(String sdk) {
    }
}
