/*
 * Turns each incoming push message into a system notification. onMessageReceived passes the
 * message bundle to sendNotification, which reads the event type, title and content, picks the
 * platform or compat builder by SDK level, and for chat messages builds a sender view and
 * chat-screen intent from the User made by getTargetUser. Chat messages are dropped while the chat
 * screen is in front. The static counter gives each notification its own id and PendingIntent
 * request code, so a new notification does not replace an earlier one.
 */
package com.bellevio.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.bellevio.R;
import com.bellevio.modules.messaging.Foreground;
import com.bellevio.modules.messaging.WPChatActivity_;
import com.bellevio.modules.notifications.WPNotificationActivity_;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.util.WPUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * This class receives the messages from Push notification server.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Static, so it lasts across service instances for the life of the process; it goes up by one
     * for each posted notification.
     */
    public static int notificationCount = 0;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "From: " + from + " for notification count:" + notificationCount);

        try {
            // Both branches are empty, so topic and direct messages are treated alike and every
            // message reaches sendNotification.
            if (from.startsWith("/topics/")) {
                // message received from some topic.
            } else {
                // normal downstream message.
            }
            sendNotification(data);
        } catch (Exception e) {
            // Any exception while building or posting, such as a non-numeric senderId, is printed
            // and swallowed, so that message shows no notification.
            e.printStackTrace();
        }
    }

    /**
     * Here shipping notification.
     *
     * @param gcmData Data to show on notification.
     */
    private void sendNotification(Bundle gcmData) {
        // Each field defaults to an empty string when its key is absent, giving the later case
        // checks and HTML parsing text to work on.
        String eventType = "";
        if (gcmData.containsKey("eventType")) {
            eventType = gcmData.getString("eventType");
        }
        String title = "";
        if (gcmData.containsKey("title")) {
            title = gcmData.getString("title");
        }
        // the template is read but does not change the notification
        String template = "";
        if (gcmData.containsKey("template")) {
            template = gcmData.getString("template");
        }
        String content = "";
        if (gcmData.containsKey("content")) {
            content = gcmData.getString("content");
        }

        // no chat notification while the chat screen is in front
        if (eventType.toUpperCase().equalsIgnoreCase("CHATMESSAGE")) {
            // The simple class name of the top activity is compared, so only the chat screen
            // itself blocks the notification; other foreground screens still get it.
            if (Foreground.get().isForeground()) {
                String currentActivityName = Foreground.get().getCurrentActivityName();
                if (currentActivityName != null && currentActivityName.equalsIgnoreCase(WPChatActivity_.class.getSimpleName())) {
                    return;
                }
            }
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder = null;
        NotificationCompat.Builder notificationBuilderCompat = null;
        // Exactly one builder is created, and every later use repeats this same SDK check, so the
        // null builder is never touched.
        if (Build.VERSION.SDK_INT < 24) {
            notificationBuilderCompat =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri);
        } else {
            // The decorated style keeps the system header and actions around the custom chat view
            // on API 24 and newer.
            notificationBuilder =
                    new Notification.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new Notification.DecoratedCustomViewStyle())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri);
        }

        // Non-chat events open the notification screen; only the chat case replaces this intent.
        Intent intent = new Intent(this, WPNotificationActivity_.class);
        switch (eventType.toUpperCase()) {
            case "CHATMESSAGE":
                // Without a channelSid key the chat screen receives "0".
                String channelSid = "0";
                if (gcmData.containsKey("channelSid")) {
                    channelSid = gcmData.getString("channelSid");
                }
                // The sender becomes a User that is serialized to JSON for the chat screen and
                // also fills the custom view.
                User user = getTargetUser(gcmData);
                intent = new Intent(this, WPChatActivity_.class);
                intent.putExtra("channelSID", channelSid);
                String targetUserJSONStr = WPUtil.getJSONString(user);
                intent.putExtra("targetUserJSONStr", targetUserJSONStr);
                intent.putExtra("targetMemberId", user.id);
                intent.putExtra("originActivity", "GCM Notification");
                // Chat content goes into the custom view as plain text, without HTML parsing, and
                // the title is not shown.
                RemoteViews contentView = getContentView(user, content);
                if (Build.VERSION.SDK_INT < 24) {
                    notificationBuilderCompat.setContent(contentView);
                } else {
                    notificationBuilder.setCustomContentView(contentView);
                    notificationBuilder.setCustomBigContentView(contentView);
                }
                break;
            // An event2 message gets no title or text, only the icon, sound and auto-cancel set
            // above.
            case ("event2"):
                break;
            default:
                // Title and content are parsed as HTML, so markup in the payload shows as styled
                // text.
                if (Build.VERSION.SDK_INT < 24) {
                    notificationBuilderCompat.setContentTitle(Html.fromHtml(title))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(content)))
                            .setContentText(Html.fromHtml(content));
                } else {
                    notificationBuilder.setContentTitle(Html.fromHtml(title))
                            .setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(content)))
                            .setContentText(Html.fromHtml(content));
                }
                break;
        }

        // If the target activity is already in the task, the activities above it are closed
        // instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification uses its id as the request code, so its PendingIntent keeps its own
        // extras. One-shot lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCount, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if (Build.VERSION.SDK_INT < 24) {
            notificationBuilderCompat.setContentIntent(pendingIntent);
            notification = notificationBuilderCompat.build();
        } else {
            notificationBuilder.setContentIntent(pendingIntent);
            notification = notificationBuilder.build();
        }

        // Post-increment posts with the same value used as the request code above, then advances
        // it; the first message uses id 0 and leaves the counter at 1.
        notificationManager.notify(notificationCount++, notification);
    }

    /**
     * To make custom view for notification.
     *
     * @param targetUser the target user of message.
     * @param msgContent the message content.
     * @return the updated views for notification
     */
    private RemoteViews getContentView(User targetUser, String msgContent) {
        // The compat layout is used below API 24, matching the builder chosen in sendNotification.
        RemoteViews notificationView = new RemoteViews(this.getPackageName(), Build.VERSION.SDK_INT < 24 ? R.layout.notification_chat_compat : R.layout.notification_chat);

        notificationView.setTextViewText(R.id.tvUserName, targetUser.name);
        notificationView.setTextViewText(R.id.tvLatestMessage, msgContent);
        // Users from getTargetUser always carry one image id, 0 when senderImageId is missing, so
        // on the chat path a download is always tried.
        if (targetUser.imageIds == null || targetUser.imageIds.isEmpty()) {
            notificationView.setImageViewResource(R.id.imgvUserPic, R.drawable.default_user);
        } else {
            try {
                // The first image id is appended to the images path to form the picture address.
                String url = "https://backend.example/" + "/resources/images/" + targetUser.imageIds.get(0);
                URL newurl = new URL(url);
                InputStream userPicStream = newurl.openConnection().getInputStream();
                Bitmap userMini;
                // The finally block closes the stream even if decoding throws.
                try {
                    userMini = BitmapFactory.decodeStream(userPicStream);
                } finally {
                    userPicStream.close();
                }
                notificationView.setImageViewBitmap(R.id.imgvUserPic, userMini);
            } catch (Exception e) {
                System.out.println(e);
                // Any failure to fetch or decode the picture falls back to the default image, so
                // the notification still posts.
                notificationView.setImageViewResource(R.id.imgvUserPic, R.drawable.default_user);
            }
        }

        return notificationView;
    }

    /**
     * To get information of sender.
     *
     * @param gcmData data to receive from push message server.
     * @return the User object with sender's information.
     */
    private User getTargetUser(Bundle gcmData) {
        // Each sender field has a default for a missing key: id 0, name Anonymous, specialization
        // 1 and image id 0.
        String targetUserId = "0";
        if (gcmData.containsKey("senderId")) {
            targetUserId = gcmData.getString("senderId");
        }
        String targetUserName = "Anonymous";
        if (gcmData.containsKey("senderName")) {
            targetUserName = gcmData.getString("senderName");
        }
        String senderSpecialization = "1";
        if (gcmData.containsKey("senderSpecialization")) {
            senderSpecialization = gcmData.getString("senderSpecialization");
        }
        String senderImageId = "0";
        if (gcmData.containsKey("senderImageId")) {
            senderImageId = gcmData.getString("senderImageId");
        }

        User targetUser = new User();
        // Non-numeric text here, or in specialization or image id below, throws
        // NumberFormatException up to onMessageReceived, which drops the message.
        targetUser.id = Long.parseLong(targetUserId);
        targetUser.name = targetUserName;
        // Specialization and image id become fixed-size one-element lists; senderImageId "42"
        // gives [42].
        targetUser.specialization = Arrays.asList(Integer.parseInt(senderSpecialization));
        targetUser.imageIds = Arrays.asList(Long.parseLong(senderImageId));

        return targetUser;
    }
}
