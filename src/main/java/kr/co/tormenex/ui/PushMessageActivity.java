/*
 * Displays a push message whose "pushData" extra is a JSON string with "title" and "body", and
 * lets the user either open the app or dismiss the message. OK launches the class from the
 * serializable "startClass" extra, or else the class AppConfig.getActiveClass resolves, or else
 * MainActivity, and passes pushType and pushData along. While resumed, the activity also listens
 * for the package's ".notification" broadcast, which does the same launch without waiting for the
 * user. A new Intent reaching a running instance does not refresh the screen; it is handed to
 * SystemUtils.notification instead.
 */
package kr.co.tormenex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.tormenex.ui.popup.AppConfig;
import kr.co.tormenex.ui.popup.SystemUtils;

public class PushMessageActivity extends Activity {

    TextView titleView;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_push_message);
        setData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String pushType = intent.getStringExtra("pushType");
        final String pushData = intent.getStringExtra("pushData");

        SystemUtils.notification(getApplicationContext(), pushType, pushData);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Registered in onResume and unregistered here, so the receiver is active only between
        // resume and pause.
        if(mPushReceiver != null)
            unregisterReceiver(mPushReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, mPushReceiver, new IntentFilter(getPackageName() + ".notification"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setData(final Intent intent) {

        final String pushType = intent.getStringExtra("pushType");
        final String pushData = intent.getStringExtra("pushData");

        // A null or malformed pushData, or a missing "title" or "body", throws JSONException; the
        // stack trace is printed and the two button listeners below are never attached.
        try {
            JSONObject obj = new JSONObject(pushData);

            String title = obj.getString("title");
            String message = obj.getString("body");

            titleView = (TextView) findViewById(Ids.title);
            titleView.setText(title);

            messageView = (TextView) findViewById(Ids.message);
            messageView.setText(message);

            findViewById(Ids.confirm_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The startClass extra must hold a Class object; anything else fails the cast.
                    Class<?> intentActivityClass = intent.hasExtra("startClass")? (Class<?>) intent.getSerializableExtra("startClass") : null;

                    if(intentActivityClass == null) {
                        // With no class given, AppConfig.getActiveClass is asked with
                        // ".MainActivity" and 0, and MainActivity is used when it returns null.
                        Class<?> activeClass = AppConfig.getActiveClass(getApplicationContext(), ".MainActivity", 0);
                        intentActivityClass = activeClass == null ? MainActivity.class : activeClass;
                    }

                    Intent launchIntent = new Intent(getApplicationContext(), intentActivityClass);
                    // CLEAR_TOP closes any activities above a running instance of the target in
                    // its task, so the app returns to that instance instead of stacking another
                    // copy on top.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtra("pushType", pushType);
                    launchIntent.putExtra("pushData", pushData);
                    startActivity(launchIntent);
                    finish();
                }
            });

            findViewById(Ids.confirm_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BroadcastReceiver mPushReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the OK button, this launch adds no flags, and it reads startClass from the
            // activity's current Intent while pushType and pushData come from the broadcast.
            if (intent.getAction().equals(context.getPackageName() + ".notification")) {
                Class<?> intentActivityClass = getIntent()!= null && getIntent().hasExtra("startClass")?
                        (Class<?>) getIntent().getSerializableExtra("startClass") : null;

                if(intentActivityClass == null) {
                    Class<?> activeClass = AppConfig.getActiveClass(getApplicationContext(), ".MainActivity", 0);
                    intentActivityClass = activeClass == null ? MainActivity.class : activeClass;
                }

                Intent launchIntent = new Intent(getApplicationContext(), intentActivityClass);

                final String pushType = intent.getStringExtra("pushType");
                final String pushData = intent.getStringExtra("pushData");

                launchIntent.putExtra("pushType", pushType);
                launchIntent.putExtra("pushData", pushData);

                startActivity(launchIntent);

                finish();
            }
        }};
}
