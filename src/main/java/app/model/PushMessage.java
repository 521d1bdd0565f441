/*
 * Push response holding a result string and an auth key; it does not extend BaseResponse, so it
 * carries its own result field.
 */
package app.model;

public class PushMessage {
    String result;
    String authKey;

    public String getAuthKey() {
        return authKey;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "Push{" +
                "result='" + result + '\'' +
                ", authKey='" + authKey + '\'' +
                '}';
    }
}
