/**
 * Stand-in for Play services' GoogleCloudMessaging (not served): tells the kind of a received push
 * intent from its "message_type" extra ("send_error", "deleted_messages"); a plain message is
 * "gcm".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
