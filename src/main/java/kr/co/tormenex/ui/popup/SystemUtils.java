/*
 * Gathers static Android helpers: opening a URL in a viewer app, finding the top activity of the
 * app's task, checking whether the app's process is running or in the foreground, and posting a
 * notification from a JSON payload. The methods share no state and can be called in any order, and
 * each uses the passed Context to reach system services.
 */
package kr.co.tormenex.ui.popup;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import kr.co.tormenex.ui.DrawableIds;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    public static void excuteURL(Context context, String url) {
        Intent intentExcute;
        String siteAddress = url;
        if (!siteAddress.startsWith("http") && !siteAddress.startsWith("https")) {
            siteAddress = "http://" + siteAddress;
        }
        intentExcute = new Intent(Intent.ACTION_VIEW, Uri.parse(siteAddress));
        // NEW_TASK lets this start an activity from a non-activity context such as a service or
        // receiver.
        intentExcute.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentExcute);
    }

    public static Class<?> getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName info = null;
        // From Android M on, getAppTasks lists only this app's tasks, and the first one's top
        // activity is used; older versions ask for the single most recent running task instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            if (appTasks != null) {
                if (!appTasks.isEmpty()) {
                    info = appTasks.get(0).getTaskInfo().topActivity;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null) {
                if (!runningTasks.isEmpty()) {
                    info = runningTasks.get(0).topActivity;
                }
            }
        }
        if (info == null) {
            return null;
        }
        // The name is loaded with Class.forName, so null also results when that class cannot be
        // loaded in this process.
        String className = info.getClassName();
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAppRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Compares each process name exactly with the package name, so a process running under a
        // suffixed name such as "pkg:remote" does not count.
        for (int i = 0; i < processes.size(); i++) {
            if (processes.get(i).processName.equals(ctx.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first process whose name equals the package, ignoring case, decides the result. It
     * is true only when that process's importance is exactly IMPORTANCE_FOREGROUND.
     */
    public static boolean isForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcesses.isEmpty()) {
            return false;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = appProcesses.iterator();
        while (true) {
            boolean isForeGround = true;
            if (!it.hasNext()) {
                return false;
            }
            ActivityManager.RunningAppProcessInfo appProcess = it.next();
            if (!context.getPackageName().equalsIgnoreCase(appProcess.processName)) {
                continue;
            } else {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeGround = false;
                }
                return isForeGround;
            }
        }
    }

    /**
     * data must be JSON with "title" and "body". Otherwise the JSONException is swallowed and
     * nothing is shown. Tapping the notification sends a broadcast, to this app only, with action
     * "<package>.notification" and extras pushType and pushData.
     */
    public static void notification(Context context, String pushType, String data) {
        Intent pushIntent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pushIntent = new Intent(context.getPackageName() + ".notification").setPackage(context.getPackageName());
        pushIntent.putExtra("pushType", pushType);
        pushIntent.putExtra("pushData", data);
        // The request code comes from the current time cast to int, so separate calls normally get
        // distinct PendingIntents, and a new one does not overwrite the extras of an earlier one
        // still shown.
        PendingIntent pushPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            JSONObject message = new JSONObject(data);
            String title = message.getString("title");
            String body = message.getString("body");
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(DrawableIds.noti);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setTicker(title);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(body);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            mBuilder.setContentIntent(pushPendingIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Ids are random in 0 to 499, so a new notification replaces an earlier one only when
            // the ids happen to collide.
            notificationManager.notify(new Random().nextInt(500), mBuilder.build());
        } catch (JSONException e) {
        }
    }
}
