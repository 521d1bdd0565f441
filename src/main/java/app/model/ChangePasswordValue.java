/*
 * Holds the server's integer result code for a password change.
 */
package app.model;

public class ChangePasswordValue {
    int result;

    @Override
    public String toString() {
        return "ChangePasswordValue{" +
                "result=" + result +
                '}';
    }
}
