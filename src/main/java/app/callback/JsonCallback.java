package app.callback;

import org.json.JSONObject;

public interface JsonCallback extends ErrorCallback {
    /**
     * The JSONObject arrives unconverted, so field checks fall to the implementer.
     */
    void httpResponse(JSONObject result); // 응답 데이터 수신
}
