/*
 * Encrypts the "data" string with KempSession's AES key and IV and answers {"data": ciphertext} on
 * the calling thread.
 */
package app.bridge.crypto;

import org.json.JSONException;
import org.json.JSONObject;

import kemp.core.KempSession;
import app.bridge.BridgeResponder;
import app.util.CryptoUtil;

public class EncryptData extends app.bridge.BridgeHandler {

    @Override
    public boolean jsToNative(String action, JSONObject data, BridgeResponder responder) throws JSONException {

        if (getFunctionName().equals(action)) {

            String key = KempSession.getInstance().getCryptographKey();
            byte[] iv = KempSession.getInstance().getCryptographIV();

            String result;
            String input = data.getString("data");
            // Both key and IV must be present; otherwise the responder gets an error and
            // CryptoUtil is never called.
            if( key != null && iv != null ) {
                try {
                    result = CryptoUtil.AES_Encode(input, key, iv);

                    JSONObject output = new JSONObject();
                    output.put("data", result);

                    responder.success(output);

                } catch (Exception e) {
                    // Any exception from encoding or building the output becomes an error whose
                    // text ends with the exception's description.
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
