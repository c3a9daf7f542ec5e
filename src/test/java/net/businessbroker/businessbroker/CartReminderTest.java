/*
 * Each test launches with the first run already done and waits for the home's franchise results.
 * It goes back to the list and ticks row checkboxes to fill My List. It then reads the alarm the
 * app scheduled through Robolectric's shadow AlarmManager. Finally it fires that alarm and counts
 * the notifications its receiver posts. The helpers share the pattern of acting on a view, then
 * idling the main looper so the app's handlers run before anything is checked.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 16: the cart reminder set while My List has items, and what its receiver posts. */
@RunWith(RobolectricTestRunner.class)
public class CartReminderTest {

    @Test
    public void reminderNamesTheItemsInMyList() {
        // true skips the onboarding quiz, so the home loads the results directly.
        MainActivity activity = AppTestSupport.launch(true);
        RecyclerView results = showResults(activity);
        // The returned names are later looked for in the notification text.
        String first = tick(results, 0);
        String second = tick(results, 1);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Returns the earliest scheduled alarm without removing it, or null when none is set.
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("reminder scheduled", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must be about now plus INTERVAL_DAY (86,400,000 ms); one minute of slack
        // covers the time between scheduling and this check.
        assertTrue("about a day ahead", Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - AlarmManager.INTERVAL_DAY) < 60000);

        // Firing delivers the alarm's intent; the idle lets the receiver run on the main looper.
        shadowOf(alarms).fireAlarm(alarm);
        AppTestSupport.idleFor(200);
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two ticked items give a single notification whose text names both.
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(first) && text.contains(second));
    }

    @Test
    public void emptyCartGetsNoReminder() {
        MainActivity activity = AppTestSupport.launch(true);
        RecyclerView results = showResults(activity);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNull("no alarm for an empty cart", shadowOf(alarms).peekNextScheduledAlarm());

        // ticked and unticked again: the alarm set meanwhile finds the cart empty
        tick(results, 0);
        // A second tap on the same row unticks it: the cart is empty again, but the alarm from the
        // first tick stays set.
        tick(results, 0);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        shadowOf(alarms).fireAlarm(alarm);
        AppTestSupport.idleFor(200);
        // A fired alarm that finds the cart empty posts nothing.
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** Waits for the home's franchise results, then goes back from the home to the list. */
    private static RecyclerView showResults(MainActivity activity) {
        View root = AppTestSupport.root(activity);
        assertTrue("results loaded", AppTestSupport.idleUntil(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.resultsList);
            // Two rows are needed because reminderNamesTheItemsInMyList ticks rows 0 and 1; a
            // hidden spinner means loading is done.
            return list.getChildCount() >= 2 && activity.spinner.getVisibility() != View.VISIBLE;
        }, 20000));
        // The back press removes the SelectFragment shown over the home; the next line waits until
        // that tag is gone.
        activity.onBackPressed();
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("SelectFragment") == null, 5000));
        // findShown returns the list only when it is visible.
        return (RecyclerView) AppTestSupport.findShown(root, R.id.resultsList);
    }

    /** Taps a row's box; returns the row's name. */
    private static String tick(RecyclerView results, int row) {
        // The child index equals the row position only while the list is unscrolled.
        View item = results.getChildAt(row);
        item.findViewById(R.id.checkBox).performClick();
        // Idling lets the click's cart update and alarm scheduling run before the row is read.
        AppTestSupport.idleFor(100);
        return ((TextView) item.findViewById(R.id.franName)).getText().toString();
    }
}
