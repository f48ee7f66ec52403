/*
 * Application base class that schedules local notifications through AlarmManager and shows them
 * when their broadcasts arrive. While the main activity is resumed, it passes notification data to
 * native code through FTTJNI instead. Requests are queued with AddTimedNotification, and each
 * entry's list index serves as its alarm request code and its "id" extra, so scheduling,
 * cancelling and display agree on one number. Subclasses supply the receiver class and the channel
 * through hook methods. initialize must run before the methods that lock or read the queue, and it
 * requests a Firebase token while none is stored.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lannotro.util.BaseApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FTTPushNotifications extends BaseApplication {

    /**
     * Assigned unconditionally by initialize, and by onCreate only while still null.
     */
    protected static FTTPushNotifications instance = null;

    /**
     * Shared by all instances; initialize asks Firebase for a token only while this is null.
     */
    private static String token;

    /**
     * Converts every key, turning nested Bundles into nested JSONObjects first; any JSONException
     * makes the whole result null rather than a partial object.
     */
    private static JSONObject BundleToJSON(Bundle bundle){
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                Object value = bundle.get(key);
                if (value instanceof Bundle)
                {
                    value = BundleToJSON((Bundle)value);
                }
                json.put(key, JSONObject.wrap(value));
            } catch(JSONException e) {
                return null;
            }
        }
        return json;
    }

    public static String GetToken() {
        return token;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    protected ArrayList<TimedNotification> timedNotifications;

    /**
     * Empty hooks for subclasses: onInitialize runs during initialize, and loadChannelInfo has to
     * set channelInfo before channels can be created or notifications shown.
     */
    protected void onInitialize(Context context) {}

    protected void loadChannelInfo(Context context) {}

    /**
     * Receives the alarm broadcasts; scheduleNotification and cancelAlarm both build their intents
     * with it, so it must return the same class each time for cancellation to match.
     */
    protected Class<?> getReceiverClass() {
        return null;
    }

    public int AddTimedNotification(int time, String body, String title, int reward, int type, boolean useShouldSend){
        synchronized(timedNotifications) {
            // Rejects the item with -1 when 50 are queued or the body is empty; otherwise returns
            // its new index, e.g. 3 when three items were queued, which later becomes its alarm
            // request code.
            if (timedNotifications.size() < 50 && body.length() > 0) {
                TimedNotification item = new TimedNotification();
                item.time = time;
                item.title = title;
                item.body = body;
                item.reward = reward;
                item.type = type;
                item.useShouldSend = useShouldSend;
                timedNotifications.add(item);
                return timedNotifications.size() - 1;
            }
            return -1;
        }
    }

    public void CancelAllTimedNotifications(int count){
        // Cancels alarm IDs 0 to count-1 and then trims the queue, as removeTimedNotifications
        // does.
        removeTimedNotifications(FTTMainActivity.instance, count);
    }

    public void CancelTimedNotificationWithMainActivity(int index){
        FTTMainActivity mainActivity = FTTMainActivity.instance;
        cancelAlarm(mainActivity, index);
    }

    public int GetNotificationReward(int index) {
        // An index at or past the end yields 0.
        if (index < timedNotifications.size()) {
            return timedNotifications.get(index).reward;
        }
        return 0;
    }

    public int GetNotificationTime(int index) {
        if (index < timedNotifications.size()) {
            return timedNotifications.get(index).time;
        }
        return 0;
    }

    public boolean HavePermissions()
    {
        Context context = FTTMainActivity.instance.getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mNotificationManager.areNotificationsEnabled();
        }
        else
        {
            // Older releases: query the OP_POST_NOTIFICATION app op through reflection.
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Any reflection failure is printed and permission is then taken as granted.
            return true;
        }
    }

    public void OpenSettings()
    {
        Activity activity = FTTMainActivity.instance;
        Context context = activity.getApplicationContext();

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Above API 25 the package goes in the platform extra; older releases get the
        // "app_package" and "app_uid" extras under the same action.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS
            );
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }

        activity.startActivity(intent);
    }

    public void Reset(){
        synchronized(timedNotifications){
            timedNotifications.clear();
        }
    }

    public void SendAllTimedNotifications(){
        if (timedNotifications != null) {
            for (int i = 0; i < timedNotifications.size(); ++i) {
                TimedNotification n = timedNotifications.get(i);

                String tempBody = n.body;
                String tempTitle = n.title;

                int time = n.time;
                int type = n.type;
                boolean useShouldSend = n.useShouldSend;

                // Delays above 21 days, 3600*24*21 = 1,814,400 seconds, are never scheduled.
                if (time > 3600*24*21) {
                    continue;
                }

                // With useShouldSend, native code decides per type whether to send and the stored
                // time is kept; otherwise a positive type has native code recompute the delay from
                // type and stored time, and the result must lie in 1 to 1,814,400. Type 0 or below
                // without useShouldSend uses the stored time as is.
                if (useShouldSend) {
                    if (!FTTJNI.GetShouldSendNotification(type) ) {
                        continue;
                    }
                } else if (type > 0){
                    time = FTTJNI.GetNotificationsSeconds(type, time);

                    if (time <= 0 || time > 3600*24*21) {
                        continue;
                    }
                }

                // The list index i is the alarm request code that cancelAlarm later matches.
                scheduleNotification(tempBody, tempTitle, time, i, type);
            }
        }
    }

    public void removeTimedNotifications(FTTMainActivity mainActivity, int count){
        // Cancels IDs 0 to count-1 whatever the queue length, so IDs are cleared even with an
        // empty queue, as initialize does with 50.
        for (int id = 0; id < count; id++) {
            cancelAlarm(mainActivity, id);
        }
        synchronized(timedNotifications){
            ListIterator<TimedNotification> iter = timedNotifications.listIterator();
            int i = 0;
            while(iter.hasNext()){
                TimedNotification n = iter.next();
                // Each entry's alarm is cancelled again by its position i, which counts every
                // visited entry; types 7 and 8 are then removed while other entries stay queued.
                cancelAlarm(FTTMainActivity.instance, i);
                int type = n.type;
                if (type == 7 ||type == 8) {
                    iter.remove();
                }
                i+=1;
            }
        }
    }

    public void cancelAlarm(FTTMainActivity mainActivity, int notificationID){
        // init the service
        AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // Same receiver class and request code as scheduleNotification; PendingIntent matching
        // ignores extras, so this finds the scheduled alarm without them.
        final Intent notificationIntent = new Intent(mainActivity, getReceiverClass());
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, notificationID, notificationIntent, 0);
        if (pendingIntent == null) {
            return;
        }

        alarmManager.cancel(pendingIntent);
    }

    public void initialize(FTTMainActivity mainActivity)
    {
        // singleton pattern to ensure we have but one "instance".
        instance = this;
        // Cleared so only what loadChannelInfo sets during this call decides whether a channel is
        // created.
        channelInfo = null;

        timedNotifications = new ArrayList<TimedNotification>();
        // Cancels every ID the queue cap of 50 allows, before anything new is queued.
        removeTimedNotifications(mainActivity, 50);

        onInitialize(mainActivity.getApplicationContext());
        loadChannelInfo(mainActivity.getApplicationContext());

        if (channelInfo != null)
        {
            String channelId = channelInfo.id;
            CharSequence name = channelInfo.name;
            String description = channelInfo.description;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Context context = mainActivity.getApplicationContext();
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (token ==  null) {

            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance(FirebaseApp.getInstance());
            // The success listener is scoped to mainActivity, so it is dropped if the activity
            // stops before the token arrives.
            firebaseInstanceId.getInstanceId().addOnSuccessListener(mainActivity, new PushTokenListener(this));
        }
    }

    @Override
    public void onCreate() {
        // Only the first object to get here while instance is null takes the slot and loads
        // channel info before the base onCreate runs.
        if (instance == null) {
            Context context = getApplicationContext();

            instance = this;
            loadChannelInfo(context);
        }
        super.onCreate();
    }

    public void showNotification(Context context, Intent intent)
    {
         // Check if we are running
        boolean appResumed = FTTMainActivity.resumed;

        String body = intent.getStringExtra("body");
        String title = intent.getStringExtra("title");
        int notificationID = intent.getIntExtra("id", 0);
        // A missing title falls back to the body; with neither, nothing is shown or forwarded.
        if (title == null && body != null) {
            title = body;
        } else if (title == null && body == null) {
            return;
        }
        // While the activity is resumed, the extras go to native code as JSON and no system
        // notification is posted.
        if (appResumed)
        {
            JSONObject JSON_DATA = BundleToJSON(intent.getExtras());

            if (JSON_DATA != null) {
                String JSON_DATA_STRING = JSON_DATA.toString();
                // These replacements inline nested JSON that arrived as strings, e.g.
                // {"data":"{\"a\":1}"} becomes {"data":{"a":1}}; every backslash in the text is
                // removed.
                JSON_DATA_STRING = JSON_DATA_STRING.replace("\\", "");
                JSON_DATA_STRING = JSON_DATA_STRING.replace("\"{", "{");
                JSON_DATA_STRING = JSON_DATA_STRING.replace("}\"", "}");

                FTTJNI.NotificationCB(JSON_DATA_STRING);
            }
            return;
        }

        if (channelInfo == null) {
            loadChannelInfo(context);
        }
        // Without channel info from the hook, no notification can be built, so it is dropped.
        if (channelInfo == null) {
            return;
        }

        intent.putExtra("fromNotification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
        // PendingIntent, whose extras are replaced by the latest intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = channelInfo.id;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), channelInfo.iconResource);
        androidx.core.app.NotificationCompat.Builder mBuilder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setSmallIcon(channelInfo.smallIcon);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);

        androidx.core.app.TaskStackBuilder.create(context).addNextIntent(intent);

        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the "id" extra replaces any shown notification with the same ID.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }


    //send notification scheduler intent
    public void scheduleNotification(String body, String title, int delay, int notificationID, int type)
    {
        FTTMainActivity mainActivity = FTTMainActivity.instance;

        // init the service
        AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }


        final Intent notificationIntent = new Intent(mainActivity, getReceiverClass());
        notificationIntent.putExtra("body", body);
        if (title != null) {
            notificationIntent.putExtra("title", title);
        }
        // The ID is stored twice, as a string under "ID" and as an int under "id", the one
        // showNotification reads.
        notificationIntent.putExtra("ID", Integer.toString(notificationID));
        notificationIntent.putExtra("id", notificationID);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("fromNotification", true);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent == null) {
            return;
        }

        //set the alarm
        Calendar calendar = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        // delay * 1000 is int arithmetic; the largest delay SendAllTimedNotifications passes,
        // 1,814,400 s, gives 1,814,400,000 ms, under the int limit of 2,147,483,647.
        calendar.setTimeInMillis(currentTime + delay * 1000);
        try {
            // RTC_WAKEUP fires at that wall-clock time even while the device sleeps; any exception
            // from setExact is swallowed, so a failed schedule goes unreported.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception ex){
        }
    }

    /**
     * Filled by loadChannelInfo: id, name and description build the API 26 channel, while
     * smallIcon and iconResource are resource IDs for the small and large icons.
     */
    public class ChannelInfo {
        public String id;
        public String name;
        public String description;
        public int smallIcon;
        public int iconResource;
    }

    /**
     * Null until loadChannelInfo fills it; initialize resets it, and showNotification tries
     * loading again while it is null.
     */
    protected ChannelInfo channelInfo;
}
