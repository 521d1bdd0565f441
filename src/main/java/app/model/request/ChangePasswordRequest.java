package app.model.request;

public class ChangePasswordRequest {

    public void setAccount(String account) {
    }

    public void setNewPassword(String newPassword) {
    }

    public void setPassword(String password) {
    }
}
