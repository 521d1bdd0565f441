package app.model.request;

public class ProvisioningRequest {

    public void setDeviceID(String deviceID) {
    }

    public void setManufacturer(String manufacturer) {
    }

    public void setMdn(String mdn) {
    }

    public void setModel(String model) {
    }

    public void setOs(String os) {
    }

    public void setOsVersion(String osVersion) {
    }

    public void setPackageName(String packageName) {
    }

    public void setPushID(String pushID) {
    }

    public void setUserID(String userID) {
    }
}
