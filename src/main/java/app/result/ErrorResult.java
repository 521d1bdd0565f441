/*
 * Error passed to ErrorCallback; in the shown wrappers errorMessage is filled only when an
 * exception is caught, and otherwise stays null.
 */
package app.result;

public class ErrorResult {
    public ResultCode resultCode;
    public String errorMessage;

    @Override
    public String toString() {
        return "ErrorResult{" +
                "resultCode=" + resultCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
