/*
 * Adapts the base push-notification service to this app. Incoming Firebase messages and broadcasts
 * to LocalReceiver both become intents aimed at MainActivity and are shown through a shared
 * instance created on first use. The class also fills the notification channel from string and
 * drawable resources and sets up the default Firebase app with fixed options when initialized.
 */
package com.lannotro.dls7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lannotro.ftt.FTTPushNotifications;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;

public class PushNotifications extends FTTPushNotifications {

    public static class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts take the same path as pushed messages, so the receiver needs no instance
            // of its own.
            relayIntent(context, intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Context context = getApplicationContext();

        Intent intent = remoteMessage.toIntent();

        intent.setClass(context, MainActivity.class);

        // The shared instance is created on first use, and later messages reuse it.
        if (instance == null) {
            instance = new PushNotifications();
        }

        instance.showNotification(context, intent);

    }

    public static void relayIntent(Context context, Intent intent) {
        intent.setClass(context, MainActivity.class);

        if (instance == null) {
            instance = new PushNotifications();
        }

        instance.showNotification(context, intent);
    }

    @Override
    protected Class<?> getReceiverClass() {
        // Tells the base class which receiver to use; LocalReceiver hands each intent to
        // relayIntent.
        return LocalReceiver.class;
    }

    @Override
    protected void loadChannelInfo(Context context) {
        // A fresh ChannelInfo is built on each call, filled entirely from resources, so the
        // channel text follows the app's localized strings.
        channelInfo = new ChannelInfo();
        channelInfo.id = context.getString(R.string.notification_channel_id);
        channelInfo.description = context.getString(R.string.notification_channel_desc);
        channelInfo.name = context.getString(R.string.notification_channel);
        channelInfo.smallIcon = R.drawable.icon_silhouette;
        channelInfo.iconResource = R.mipmap.ic_launcher;
    }

    @Override
    protected void onInitialize(Context context) {
        // The Firebase API key is stored Base64-encoded in the string resources.
        byte[] decodedBytes = Base64.decode(context.getString(R.string.firebase_key_encoded), Base64.DEFAULT);
        // The decoded bytes are read as UTF-8 before being passed to setApiKey.
        String apiKey = new String(decodedBytes, StandardCharsets.UTF_8);

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApplicationId("YOUR_FIREBASE_APP_ID");
        builder.setApiKey(apiKey);
        builder.setDatabaseUrl("https://game-project.example");
        builder.setProjectId("YOUR_FIREBASE_PROJECT_ID");
        builder.setGcmSenderId("YOUR_FIREBASE_SENDER_ID");
        builder.setStorageBucket("game-project-storage.example");

        FirebaseOptions firebaseOptions = builder.build();
        // Initialize the default app.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, firebaseOptions);
        }
    }
}
