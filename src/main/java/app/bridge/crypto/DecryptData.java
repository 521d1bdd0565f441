/*
 * Decrypts a string with the AES key and IV held by KempSession and returns the plaintext parsed
 * as JSON, all on the calling thread.
 */
package app.bridge.crypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kemp.core.KempSession;
import app.bridge.BridgeResponder;
import app.util.CryptoUtil;

public class DecryptData extends app.bridge.BridgeHandler {

    @Override
    public boolean jsToNative(String action, JSONObject data, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(action)) {
            String key = KempSession.getInstance().getCryptographKey();
            byte[] iv = KempSession.getInstance().getCryptographIV();

            String result;
            // A missing "data" key throws out of jsToNative before the key check.
            String input = data.getString("data");
            // Without both a key and an IV, the call answers an error and never reaches
            // CryptoUtil.
            if(key != null && iv != null) {
                try {
                    result = CryptoUtil.AES_Decode(input, key, iv);

                    JSONObject output = new JSONObject();
                    // The decrypted payload may be either a JSON array or a JSON object
                    try {
                        // The array parse is tried first, and on failure the text is parsed as an
                        // object. If that also fails, its exception reaches the outer catch, which
                        // answers with the exception text appended.
                        JSONArray arr = new JSONArray(result);
                        output.put("data", arr);
                    } catch (Exception e1) {
                        JSONObject json = new JSONObject(result);
                        output.put("data", json);
                    }
                    responder.success(output);
                } catch (Exception e) {
                    result = "Encode error" + e.toString();
                    responder.error(result);
                }
            } else {
                result = "Encode error(no key)";
                responder.error(result);
            }
            return true;
        }
        return false;
    }
}
