/*
 * Handles each intent forwarded by GCMBroadcastReceiver on the IntentService worker thread,
 * accepting only "gcm" messages whose "from" extra equals the stored sender ID. handleKempMessage
 * then dispatches on the "type" extra. Type 1 turns all extras into JSON and rebroadcasts them at
 * once. Type 2 carries only a message ID, so fetchMessage asks the portal for the content and
 * rebroadcasts it when the reply reports success. Both paths send the same package-scoped action
 * with "pushType" and "pushData" string extras. The wake lock is released at the end of every
 * onHandleIntent call.
 */
package kr.co.tormenex.core.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kemp.core.KempPreferences;
import app.util.AppUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import androidx.legacy.content.WakefulBroadcastReceiver;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the GCM messages delivered by {@code GCMBroadcastReceiver} and releases
 * the receiver's wake lock when the work is done.
 */
public class GCMIntentService extends IntentService {
    private static final String logTag = "KEMP " + GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Posts authKey and messageID as body parameters to the portal URL plus "/mobile/getMessage".
     * subscribe returns at once, and the reply is handled later on an io scheduler thread, so
     * onHandleIntent can finish before it arrives.
     */
    private void fetchMessage(final int messageId) {
        Log.e(logTag, "SecurityPushMessage messageID : " + messageId);
        Context context = getApplicationContext();
        String portalURL = KempPreferences.getInstance(context).getPortalURL();
        Map<String, String> mParameters = new HashMap<String, String>();
        mParameters.put("authKey", KempPreferences.getInstance(context).getAuthKey());
        mParameters.put("messageID", messageId + "");

        Rx2AndroidNetworking.post(portalURL + "/mobile/getMessage")
                .addBodyParameter(mParameters)
                .build()
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        Log.d(logTag, "SecurityPushMessage message : " + jsonObject.toString());
                        // A broadcast is sent only when all three keys are present and resultCode
                        // is 0; any other reply is only logged.
                        if (jsonObject != null && jsonObject.has("resultCode") && jsonObject.has("type") && jsonObject.has("content")) {
                            if (jsonObject.getInt("resultCode") == 0) {
                                String messageAction = AppUtils.getPackageName(getApplicationContext()) + ".KaonPushMessage";
                                Intent msgIntent = new Intent(messageAction);
                                // The numeric type is sent as its decimal string, such as 2
                                // becoming "2", the same form handleKempMessage uses for pushType.
                                msgIntent.putExtra("pushType", String.valueOf(jsonObject.getInt("type")));
                                msgIntent.putExtra("pushData", jsonObject.getString("content"));
                                msgIntent.setPackage(getPackageName());
                                sendBroadcast(msgIntent);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network and parse failures end here with a log entry only; nothing is
                    // retried or broadcast.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(logTag, "SecurityPushMessage message error : " + throwable.getMessage());
                    }
                });

    }

    /**
     * A missing "type" extra leaves type at 0, which falls to default and sends nothing. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public void handleKempMessage(Intent intent) {
        String messageAction = AppUtils.getPackageName(getApplicationContext()) + ".KaonPushMessage";
        Intent msgIntent = new Intent(messageAction);
        int type = 0;
        if (intent.hasExtra("type")) {
            type = Integer.parseInt(intent.getStringExtra("type"));
        }
        switch (type) {
            case 1:
                JSONObject jsonObject = new JSONObject();
                Bundle bundles = intent.getExtras();
                Set<String> keys = bundles.keySet();
                Log.d(logTag, "++ bundle key count = " + keys.size());
                // Every extra is copied under its own key, including "from" and "type" themselves,
                // so pushData holds the whole bundle as one JSON string.
                for (String key : bundles.keySet()) {
                    Log.d(logTag, "key = " + key + " : " + bundles.get(key));
                    try {
                        jsonObject.put(key, bundles.get(key));

                    } catch (JSONException e) {
                        // A value that JSONObject.put rejects is skipped, and the loop goes on
                        // with the next key.
                        e.printStackTrace();
                    }
                }
                msgIntent.putExtra("pushType", String.valueOf(type));
                msgIntent.putExtra("pushData", jsonObject.toString());
                msgIntent.setPackage(getPackageName());
                sendBroadcast(msgIntent);
                break;
            case 2:
                if (intent.hasExtra("messageID")) {
                    // Only the ID arrives in the push; without a "messageID" extra nothing is
                    // fetched or sent.
                    int messageID = Integer.parseInt(intent.getStringExtra("messageID"));
                    fetchMessage(messageID);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "onHandleIntent() start");
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // send_error and deleted_messages are matched but need no handling, so control falls
            // through to the wake-lock release.
            if ("send_error".equals(messageType)) {

            } else if ("deleted_messages".equals(messageType)) {

            } else if ("gcm".equals(messageType)) {
                String senderId = intent.getStringExtra("from");
                if (senderId != null) {
                    // Messages from any other sender, or with no "from" extra, are dropped without
                    // a broadcast.
                    if (senderId.equals(KempPreferences.getInstance(this).getSenderID())) {
                        handleKempMessage(intent);
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        Log.d(logTag, "onHandleIntent() end");
    }

}
