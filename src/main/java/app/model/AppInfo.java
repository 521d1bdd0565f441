/*
 * Server-side description of the app, read by the login and provisioning wrappers to decide
 * whether the installed build is outdated.
 */
package app.model;

/**
 * Provisioning , Login 의해 리턴되는 appinfo 정보
 */
public class AppInfo {
    String name;           // 이름
    String packageName;    // 패키지 이름
    /**
     * Compared by exact string equality with the installed versionName.
     */
    String version;        // 버전
    String path;           // 경로
    /**
     * The wrappers treat 1 as a forced update; any other value only records the download path.
     */
    int updateType;         // 업데이트 타입

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // updateType is printed in quotes like the string fields, though it is an int.
        return "AppInfo{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", updateType='" + updateType + '\'' +
                '}';
    }
}
