/*
 * Describes the client device and app: package name, maker, model, OS and its version, and an
 * agent flag. Unlike the request classes, it has getters as well as setters.
 */
package app.model.request;

public class ClientInfo {
    String packageName;  // 패키지명
    String manufacturer; // 제조사
    String model;        // 모델명
    String os;           // OS
    String osVersion;    // OS 버전
    boolean agent;       // Agent 사용 유부

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * This is false until setAgent is called, since Java booleans start as false.
     */
    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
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

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
