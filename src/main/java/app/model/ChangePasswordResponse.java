/*
 * Change-password response whose numeric code is read from its nested value.
 */
package app.model;

import app.result.ResultCode;

public class ChangePasswordResponse extends BaseResponse {
    ChangePasswordValue value;

    public int getValueResult() {
        // Without a value it returns 12, the ordinal of RESULT_OTHER_ERROR, in place of a server
        // code.
        if (value != null) return value.result;
        else return ResultCode.RESULT_OTHER_ERROR.ordinal();
    }

    @Override
    public String toString() {
        return "ChangePassword{" +
                "value=" + value +
                '}';
    }
}
