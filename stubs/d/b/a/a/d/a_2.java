/**
 * Stand-in for the hidden push messaging type (not served): tells the kind of a received push
 * intent from its "message_type" extra ("send_error", "deleted_messages"); a plain message is
 * "gcm".
 */
package d.b.a.a.d;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 getInstance(Context context) {
        return instance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
