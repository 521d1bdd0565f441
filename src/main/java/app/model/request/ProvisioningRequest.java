/*
 * Provisioning request identifying the device by its ID, phone number, push registration ID and
 * user ID, plus package, maker, model and OS fields. It has only setters, and any field not set
 * stays null.
 */
package app.model.request;

public class ProvisioningRequest {

    String deviceID;
    String mdn;          // phone number
    String pushID;       // push registration ID
    String userID;
    String packageName;
    String manufacturer;
    String model;
    String os;
    String osVersion;

    /**
     * Each setter only stores its value; nothing is checked or trimmed.
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMdn(String mdn) {
        this.mdn = mdn;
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

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
