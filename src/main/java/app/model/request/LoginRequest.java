/*
 * Login request that combines account credentials with the same device fields ClientInfo holds; it
 * has only setters, so unset fields stay null.
 */
package app.model.request;

/**
 * Http 요청시 사용되는 데이터 모델
 */
public class LoginRequest {

    String account;
    String password;
    String packageName;
    String manufacturer;
    String model;
    String os;
    String osVersion;
    boolean isAgent;     // the JSON path sends this as "isAgent" too

    public void setAccount(String account) {
        this.account = account;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * The setter is named setAgent although the field is isAgent; the flag stays false unless this
     * setter is called.
     */
    public void setAgent(boolean agent) {
        this.isAgent = agent;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
