/*
 * Handles two package-scoped broadcast actions. The push-message action logs the payload and
 * passes it to SystemUtils.notification. The ".notification" action parses pushData as JSON and
 * reports any "messageID" as read to the portal's /mobile/readMessage endpoint. It then either
 * hands "executeUrl" to SystemUtils.excuteURL or, when the app is not in the foreground, launches
 * the resolved main activity class with the push extras.
 */
package kr.co.tormenex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.chromium.base.ContextUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import kemp.core.KempPreferences;
import kr.co.tormenex.ui.popup.AppConfig;
import kr.co.tormenex.ui.popup.SystemUtils;

public class PushReceiver extends BroadcastReceiver{

	public static String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "intent.getAction() : " + intent.getAction());
		if (intent.getAction().equals(context.getPackageName() + ".KaonPushMessage")) {

			final String pushType = intent.getStringExtra("pushType");
			final String pushData = intent.getStringExtra("pushData");

			Log.d(TAG, "pushType : " + pushType);
			Log.d(TAG, "pushData : " + pushData);

			SystemUtils.isForeground(context);

			SystemUtils.notification(context, pushType, pushData);
		}	else if (intent.getAction().equals(context.getPackageName() + ".notification")) {
			final String pushType = intent.getStringExtra("pushType");
			final String pushData = intent.getStringExtra("pushData");

			// Any exception, including one from a null or malformed pushData, is caught below and
			// only logged.
			try {
				JSONObject obj = new JSONObject(pushData);

				if(obj.has("messageID")) {
					int messageID = obj.getInt("messageID");
					HashMap map = new HashMap();
					map.put("authKey", KempPreferences.getInstance(context).getAuthKey());
					// The read report runs on the IO scheduler, and both its success and its
					// failure are only logged, so it does not delay the handling below.
					map.put("messageID", messageID);

					Rx2AndroidNetworking.post(KempPreferences.getInstance(context).getPortalURL() + "/mobile/readMessage")
							.addBodyParameter((Object) map)
							.build()
							.getJSONObjectObservable()
							.subscribeOn(Schedulers.io())
							.subscribe(response -> {
								Logger.error(TAG, "read message : " + response.toString());
							}, e -> {
								Logger.error(TAG, "read message error : " + e.getMessage());
							});

				}

				// executeUrl takes priority: when present, the activity launch is skipped even if
				// the app is in the background.
				if (obj.has("executeUrl")) {
					try {
						SystemUtils.excuteURL(context, obj.getString("executeUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					final boolean foreground = SystemUtils.isForeground(context);

					// In the foreground nothing is launched here; a resumed PushMessageActivity
					// also receives this action through its own receiver.
					if (!foreground) {
						Class<?> activeClass = AppConfig.getActiveClass(ContextUtils.getApplicationContext(), ".MainActivity", 0);
						Class<?> intentActivityClass = activeClass == null ? MainActivity.class : activeClass;

						Intent launchIntent = new Intent(context, intentActivityClass);
						// NEW_TASK is required because the launch comes from a broadcast
						// receiver's Context rather than from an Activity.
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						launchIntent.putExtra("pushType", pushType);
						launchIntent.putExtra("pushData", pushData);
						context.startActivity(launchIntent);
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "notification error : " + e.getMessage());
			}

		}
	}
}
