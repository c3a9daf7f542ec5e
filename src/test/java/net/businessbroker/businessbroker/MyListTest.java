/*
 * Drives the main screen under Robolectric to check My List from end to end, using AppTestSupport
 * to launch, tap and poll, and StubServer to see what reached the server. Each scenario waits with
 * idleUntil for the asynchronous loads (results, messages, profile, list) before acting, because
 * taps made earlier would find no views. Items are ticked either on a result row through tick or
 * on a profile's checkBoxView2, and the outcome is read three ways: the visible My List rows, the
 * local cart rows from cartRows, and the server cart for the session id the app stored. The
 * full-list test fills the cart across three searches through tickRows, which counts cart rows
 * rather than its own clicks.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My List: the empty-list alert, the items added from a row and from a profile listed under their
 * headings, removing one (database, server cart, badges), and the full-list alert at 10 items.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListTest {

    @Test
    public void myList() {
        listAndRemove();
    }

    /**
     * The xlarge-land qualifier inflates the large landscape layouts, so the same steps run
     * against the tablet screens.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void myListTablet() {
        listAndRemove();
    }

    /**
     * The wait includes messagesLoaded because the empty-list alert checked next carries text that
     * comes from the server; asserting before tblMessages has rows could compare against a
     * different message.
     */
    private void listAndRemove() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Speedy Lube Center") != null
                && activity.spinner.getVisibility() != View.VISIBLE && messagesLoaded(), 20000));

        // an empty list is not opened
        AppTestSupport.tap(root.findViewById(R.id.mainMyListBtn));
        // The latest shadowed dialog is the one the tap just raised; its message shows the
        // empty-list path was taken instead of opening the list.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You do not have any items in My List. To add items check the boxes in the search results.",
                shadowOf(alert).getMessage().toString());
        alert.dismiss();
        AppTestSupport.idleFor(500);
        // The half-second idle lets any fragment transaction settle, so the absence of the HELLO
        // fragment means the tap opened nothing behind the alert.
        assertNull(activity.getFragmentManager().findFragmentByTag("HELLO"));

        // a franchise from its row, a business from its profile
        tick(root, "Speedy Lube Center");
        AppTestSupport.quickBusinessSearch(activity, "California");
        AppTestSupport.openResult(activity, "Established Family Restaurant");
        // The blocker being GONE is the same signal profileLoaded uses; tapping the profile's box
        // earlier could hit a profile that is still loading.
        assertTrue(AppTestSupport.idleUntil(() -> root.findViewById(R.id.blocker) != null
                && root.findViewById(R.id.blocker).getVisibility() == View.GONE, 20000));
        AppTestSupport.tap(root.findViewById(R.id.checkBoxView2));
        activity.onBackPressed();
        // The badge is read only once the profile fragment is gone, so the count is the one the
        // main screen shows after returning.
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("profile") == null, 5000));
        // Two is the franchise ticked on its row plus the business ticked on its profile.
        assertEquals("2", text(root, R.id.mainBadge));

        AppTestSupport.tap(root.findViewById(R.id.mainMyListBtn));
        assertTrue(AppTestSupport.idleUntil(() -> rows(root).contains("Speedy Lube Center"), 20000));
        // Each heading is followed by its item's name and price line, and the business group comes
        // before the franchise group.
        assertEquals(Arrays.asList("Business Opportunities", "Established Family Restaurant", "Asking Price: $350,000",
                "Franchise Opportunities", "Speedy Lube Center", "Cash Required: $95,000"), rows(root));
        assertBadges(root, "2");
        // The server cart holds one entry although My List shows two; the removal below empties
        // it, so that entry is the franchise's.
        assertTrue(AppTestSupport.idleUntil(() -> serverCart().size() == 1, 10000));

        // removing the franchise takes it out of My List here and on the server; ticking it again puts it back
        View list = AppTestSupport.findShown(root, R.id.myListListView);
        tick(list, "Speedy Lube Center");
        // After unticking, the local cart keeps only the business's row; the franchise's row is
        // removed, not kept with a false flag.
        assertEquals("[5001 false]", AppTestSupport.cartRows().toString());
        assertBadges(root, "1");
        assertTrue(AppTestSupport.idleUntil(() -> serverCart().isEmpty(), 10000));
        tick(list, "Speedy Lube Center");
        // Ticking again adds the franchise back as a second row after the business's.
        assertEquals("[5001 false, 101 true Speedy Lube Center $95,000]", AppTestSupport.cartRows().toString());
        assertBadges(root, "2");
        assertTrue(AppTestSupport.idleUntil(() -> serverCart().size() == 1, 10000));
    }

    /** Fills My List from the rows; the eleventh item is refused by its profile's box and request button. */
    @Test
    public void fullListAlert() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        // Seven franchises are on screen before ticking, so tickRows can reach seven from this
        // first list alone.
        assertTrue(AppTestSupport.idleUntil(() -> "7 Franchises".equals(text(root, R.id.mainTitle))
                && activity.spinner.getVisibility() != View.VISIBLE, 20000));
        tickRows(root, 7);
        AppTestSupport.quickBusinessSearch(activity, "Texas");
        tickRows(root, 9);
        AppTestSupport.quickBusinessSearch(activity, "California");
        // The counts accumulate across searches: seven franchises, then Texas rows up to nine,
        // then California rows up to ten, and the first unticked California row after that is
        // returned untouched as the eleventh.
        String eleventh = tickRows(root, 10);
        assertEquals("10", text(root, R.id.mainBadge));

        AppTestSupport.openResult(activity, eleventh);
        assertTrue(AppTestSupport.idleUntil(() -> root.findViewById(R.id.blocker) != null
                && root.findViewById(R.id.blocker).getVisibility() == View.GONE, 20000));
        AppTestSupport.tap(root.findViewById(R.id.checkBoxView2));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("My List is full. You can keep up to 10 items in My List.",
                shadowOf(alert).getMessage().toString());
        // The refused tick leaves the local cart and the badge at ten.
        assertEquals(10, AppTestSupport.cartRows().size());
        assertEquals("10", text(root, R.id.mainBadge));

        // nor does a request add it: the same alert, no lead form
        AppTestSupport.tap(root.findViewById(R.id.rightBtn));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different, showing dialog proves the request button raised its own alert rather than
        // the earlier one being found again.
        assertTrue(again != alert && again.isShowing());
        assertEquals("My List is full. You can keep up to 10 items in My List.", shadowOf(again).getMessage().toString());
        AppTestSupport.idleFor(500);
        // No leadForm fragment after the idle means the request stopped at the alert.
        assertNull(activity.getFragmentManager().findFragmentByTag("leadForm"));
        assertEquals(10, AppTestSupport.cartRows().size());
    }

    @Test
    public void aListReplyThatCannotBeReadIsNotAskedForAgain() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        AppTestSupport.quickBusinessSearch(activity, "California");
        tick(root, "Established Family Restaurant");
        String summary = "type=bfslist-summary";
        // The count of summary requests already made is the baseline for the single new one below.
        int asked = FranchiseSearchTest.asked(summary);
        // The next summary request is answered with an HTML page instead of list data, so the
        // reply cannot be read.
        stubserver.StubServer.answerNext(summary, "<!DOCTYPE html><html><body>Busy</body></html>");
        AppTestSupport.tap(root.findViewById(R.id.mainMyListBtn));
        // the connection alert, whose button asks again
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        assertEquals("We were unable to connect to the remote data successfully. Please try again.", StartTest.alertShown());
        AppTestSupport.idleFor(1000);
        // Exactly one more summary request means the unreadable reply was not retried by itself
        // while the alert waits for its button.
        assertEquals(asked + 1, FranchiseSearchTest.asked(summary));
    }

    /** A franchise answer without its deleted list, then the list again after its business left from the profile. */
    @Test
    public void listShowsWhatTheAnswersHold() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Speedy Lube Center") != null
                && activity.spinner.getVisibility() != View.VISIBLE, 20000));
        tick(root, "Speedy Lube Center");
        AppTestSupport.quickBusinessSearch(activity, "California");
        AppTestSupport.openResult(activity, "Established Family Restaurant");
        assertTrue(AppTestSupport.idleUntil(() -> profileLoaded(root), 20000));
        AppTestSupport.tap(root.findViewById(R.id.checkBoxView2));
        activity.onBackPressed();
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("profile") == null, 5000));

        // The next franchise-ids answer is empty in both arrays, so the list built from it shows
        // only the business even though the franchise is still in the cart.
        stubserver.StubServer.answerNext("name=fboid&idlist=", "{\"results\":[],\"remove\":[]}");
        AppTestSupport.tap(root.findViewById(R.id.mainMyListBtn));
        assertTrue(AppTestSupport.idleUntil(() -> rows(root).contains("Established Family Restaurant"), 20000));
        assertEquals(Arrays.asList("Business Opportunities", "Established Family Restaurant", "Asking Price: $350,000"), rows(root));

        // taken out of My List on its profile, the business is not shown when the list comes back
        ListView list = (ListView) AppTestSupport.findShown(root, R.id.myListListView);
        // Position one is the business name under its heading; clicking it opens that business's
        // profile.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(AppTestSupport.idleUntil(() -> profileLoaded(root), 20000));
        AppTestSupport.tap(root.findViewById(R.id.checkBoxView2));
        // Unticking on the profile leaves only the franchise in the local cart.
        assertEquals("[101 true Speedy Lube Center $95,000]", AppTestSupport.cartRows().toString());
        activity.onBackPressed();
        assertTrue(AppTestSupport.idleUntil(() -> rows(root).contains("Speedy Lube Center"), 20000));
        // The stubbed empty answer was used once, so the list opened again holds the franchise
        // group alone.
        assertEquals(Arrays.asList("Franchise Opportunities", "Speedy Lube Center", "Cash Required: $95,000"), rows(root));
    }

    private static boolean profileLoaded(View root) {
        // A profile counts as loaded once its blocker exists and is GONE.
        return root.findViewById(R.id.blocker) != null && root.findViewById(R.id.blocker).getVisibility() == View.GONE;
    }

    // ticks the unticked result rows, scrolling to each as a user would, until My List holds n items;
    // gives the name of the next unticked row
    private static String tickRows(View root, int n) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.resultsList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows near the screen, so each position is scrolled to and
            // its holder awaited before it is read.
            list.scrollToPosition(i);
            final int position = i;
            // The idleUntil result is not checked; if the holder never appears, the next line
            // fails with a null holder.
            AppTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (!((CheckBox) row.findViewById(R.id.checkBox)).isChecked()) {
                // The check comes before the click, so when the cart already holds n items the
                // current unticked row is named, not ticked; rows ticked by earlier searches count
                // toward n. If the rows run out first, the method ends with null.
                if (AppTestSupport.cartRows().size() == n) {
                    return ((TextView) row.findViewById(R.id.franName)).getText().toString();
                }
                // The click goes to checkBoxView, the row's tappable area, rather than to the
                // CheckBox itself.
                row.findViewById(R.id.checkBoxView).performClick();
            }
        }
        return null;
    }

    // taps the box of the shown row with this name
    private static void tick(View root, String name) {
        View row = AppTestSupport.findText(root, name);
        // findViewById also matches the view itself, so the climb stops at the first ancestor that
        // contains a checkBox, normally the row holding this name.
        while (row.findViewById(R.id.checkBox) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.checkBox).performClick();
    }

    private static List<String> rows(View root) {
        ListView list = (ListView) AppTestSupport.findShown(root, R.id.myListListView);
        // While My List is not shown the result is an empty list, so idleUntil can poll this
        // before the list opens.
        return list == null ? Arrays.asList() : AppTestSupport.visibleTexts(list);
    }

    private static void assertBadges(View root, String count) {
        assertEquals(count, text(root, R.id.mainBadge));
        // myListNum is compared only when it is shown, since not every layout displays the second
        // badge.
        if (AppTestSupport.findShown(root, R.id.myListNum) != null) {
            assertEquals(count, text(root, R.id.myListNum));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // the alert texts have come from the server
    private static boolean messagesLoaded() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("franchiseAdvantageDB.db").getPath();
        // The database is opened read-only, and try-with-resources closes both the cursor and the
        // database on each poll.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM tblMessages", null)) {
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    private static List<Map<String, String>> serverCart() {
        // The cart session id the app saved in FranCostPref selects which cart the stub server
        // reports.
        String session = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).getString("cartID", "");
        return stubserver.StubServer.cart(session);
    }
}
