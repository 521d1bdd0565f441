/*
 * Builds the status-plus-message replies a bridge sends back to the page. The status is stored as
 * the enum's ordinal, and messageType tells the reader whether getStrMessage or getMessage holds
 * the text. The callback name is null until setCallbackName is called after construction.
 */
package app.bridge;

import org.json.JSONObject;

/**
 * One reply to the page: a status, the page's callback name, and a message that is either text
 * (message type 1) or JSON (message type 2). The message is handed out escaped for the
 * single-quoted JavaScript string that carries it to the callback.
 */
public class BridgeResult {

    /**
     * Compared by ordinal; StatusMessages holds the text for each one at the same index.
     */
    public enum ResultStatus {
        NO_RESULT,
        OK,
        INVALID_ACTION,
        JSON_EXCEPTION,
        BRIDGE_NOT_FOUND_EXCEPTION,
        ERROR
    }

    /**
     * Indexed by ResultStatus ordinal, so adding or reordering an enum constant needs a matching
     * entry at the same place; for example ERROR has ordinal 5 and maps to the sixth text.
     */
    public static String[] StatusMessages = {
            "No result",
            "OK",
            "Invalid action",
            "JSON error",
            "Bridge not found",
            "Error"
    };

    private final int status;
    private final int messageType;
    /**
     * The constructor that runs sets exactly one of strMessage and message; the other stays null.
     */
    private String strMessage;
    private JSONObject message;
    private String callbackName;

    /**
     * The message is the status text.
     */
    public BridgeResult(ResultStatus status) {
        this(status, StatusMessages[status.ordinal()]);
    }

    public BridgeResult(ResultStatus status, String message) {
        this.status = status.ordinal();
        this.messageType = 1;
        this.strMessage = message;
    }

    public BridgeResult(ResultStatus status, JSONObject message) {
        this.status = status.ordinal();
        this.messageType = 2;
        this.message = message;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public String getMessage() {
        return escaped(message.toString());
    }

    public int getMessageType() {
        return messageType;
    }

    public int getStatus() {
        return status;
    }

    public String getStrMessage() {
        return strMessage == null ? null : escaped(strMessage);
    }

    /**
     * Backslashes are doubled first; doing that after the quote step would also double the
     * backslash just put before each quote. For example, it's becomes it\'s, and a newline becomes
     * a backslash followed by n.
     */
    private static String escaped(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }
}
