package app.model;

/**
 * Login 요청후 리턴되는 모델 사용자 정보
 */
public class UserModel {
    /**
     * Read-only outside app.model: the fields are package-private and have no setters. Any field
     * may be null.
     */
    String userID;   // 사용자 ID
    String name;     // 이름
    String email;    // e-Mail
    String groupID;  // 그룹 ID
    String groupName;// 그룹 이름

    public String getEmail() {
        return email;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return name;
    }

    public String getUserID() {
        return userID;
    }
}
