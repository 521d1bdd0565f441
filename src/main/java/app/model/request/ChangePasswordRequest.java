/*
 * Request body for a password change: the account, its current password and the new one, set only
 * through setters; unset fields stay null.
 */
package app.model.request;

public class ChangePasswordRequest {

    String account;
    String password;     // current password
    String newPassword;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
