/*
 * Posts a reminder notification when the alarm scheduled by MainActivity.setCartAlarm fires,
 * naming each item still saved in My List, and does nothing when the list is empty. It reads the
 * count and the comma-separated ids from CartClass, registers the channel, and builds a
 * notification whose tap reopens MainActivity.
 */
package net.businessbroker.businessbroker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import priteRex.Classes.CartClass;

/**
 * The cart reminder set by MainActivity.setCartAlarm: names the items still in My List.
 */
public class CartAlarmReceiver extends BroadcastReceiver {

    /**
     * The same id is passed to the NotificationChannel and to Notification.Builder, so the
     * notification posts on the channel created just before it.
     */
    public static final String CHANNEL_ID = "cartReminder";
    /**
     * The id is fixed, so a newer reminder replaces one still showing instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        CartClass cart = new CartClass(context);
        int count = cart.getCartCount();
        // With no items there is nothing to remind about, so neither a channel nor a notification
        // is created.
        if (count <= 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with this id changes nothing, so it is done on
        // every receive rather than once.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "My List reminders", NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the start comes from a receiver context rather than an
        // activity; CLEAR_TOP brings back an existing MainActivity instead of stacking a new copy.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // franchises are stored with their names, businesses by listing id only
        String names = "";
        for (String id : cart.getCart().split(",")) {
            String name = cart.getName(id);
            // An id with no stored name shows as "listing" plus the id; for example, a cart
            // "12,34" where only 34 has the name "Pizza" gives "listing 12, Pizza".
            names += (names.length() == 0 ? "" : ", ") + (name.length() > 0 ? name : "listing " + id);
        }
        // Exactly one item gets the singular wording; a count of 3 with names a, b and c gives
        // "You have 3 items in My List: a, b, c."
        String text = (count == 1 ? "You have 1 item in My List: " : "You have " + count + " items in My List: ") + names + ".";
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Your List is waiting")
                .setContentText(text + " Request information today.")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
