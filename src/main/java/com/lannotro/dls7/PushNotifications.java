package com.lannotro.dls7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lannotro.ftt.FTTPushNotifications;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;

public class PushNotifications extends FTTPushNotifications {

    /**
     * Receives the broadcasts named by getReceiverClass and hands each intent to relayIntent.
     */
    public static class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            relayIntent(context, intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Context myc = getApplicationContext();

        Intent intent = remoteMessage.toIntent();

        intent.setClass(myc, MainActivity.class);

        // instance is shared and created on first use, whichever entry point runs first.
        if (instance == null) {
            instance = new PushNotifications();
        }

        instance.showNotification(myc, intent);

    }

    public static void relayIntent(Context myc, Intent intent) {
        intent.setClass(myc, MainActivity.class);

        if (instance == null) {
            instance = new PushNotifications();
        }

        instance.showNotification(myc, intent);
    }

    @Override
    protected Class<?> getReceiverClass() {
        return LocalReceiver.class;
    }

    @Override
    protected void loadChannelInfo(Context context) {
        // Replaces channelInfo on every call with values read from the given context's resources.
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
        // The decoded bytes are read as UTF-8 before being passed to b.
        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);

        com.google.firebase.FirebaseOptions.Builder builder = new com.google.firebase.FirebaseOptions.Builder();
        builder.c("YOUR_FIREBASE_APP_ID");
        builder.b(decodedString);
        builder.d("https://game-project.example");
        builder.f("YOUR_FIREBASE_PROJECT_ID");
        builder.e("YOUR_FIREBASE_SENDER_ID");
        builder.g("game-project-storage.example");

        com.google.firebase.FirebaseOptions firebaseOptions = builder.build();
        // Initialize the default app.
        if (com.google.firebase.FirebaseApp.h().isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(context, firebaseOptions);
        }
    }
}
