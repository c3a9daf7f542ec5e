/*
 * Covers the app's startup and the helpers other tests share. A first run must show onboarding and
 * load the alert texts, register the device and look up the location. A later run must show the
 * home over the last search's rows, with the My List count kept. The drawer must open each screen,
 * or the empty My List alert. Bad location and alert-text replies must be neither retried nor
 * duplicated. alertText and alertTexts read the stored texts straight from the app's database by
 * message number. fragment, rows and title expose the current screen, the results count and the
 * header title.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Classes.DBHelper;
import priteRex.Fragments.AdPage;
import priteRex.Fragments.FAQFragment;
import priteRex.Fragments.FacebookFragment;
import priteRex.Fragments.FeedbackFragment;
import priteRex.Fragments.FindBusinessPopup;
import priteRex.Fragments.FindFranchise;
import priteRex.Fragments.FindFranchises;
import priteRex.Fragments.FindFranchisesNum;
import priteRex.Fragments.FindFranchisesPopup;
import priteRex.Fragments.InquiryHistoryFragment;
import priteRex.Fragments.NewHelp;
import priteRex.Fragments.OnBoarding;
import priteRex.Fragments.PrivacyFragment;
import priteRex.Fragments.RecentSearchesFragment;
import priteRex.Fragments.SelectFragment;
import priteRex.Fragments.advancedSearch;

/** Job 1, the start: first run, later runs, the drawer, alert texts, device, location, cart badge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsOnBoardingAndLoadsAlertsDeviceAndLocation() {
        // launch(false) starts as a first run, which is what brings up onboarding.
        MainActivity activity = AppTestSupport.launch(false);
        View root = AppTestSupport.root(activity);

        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "helped over") != null, 15000));
        assertTrue(fragment(activity) instanceof OnBoarding);
        // The default "true" means a run that never wrote the flag fails here.
        assertEquals("false", activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).getString("firstStartCheck", "true"));

        // the alert texts are the server's, the device is registered, the location comes from the lookup
        assertTrue(AppTestSupport.idleUntil(() -> "Sorry, no franchises matched your criteria exactly. Here are the closest franchises to your search."
                .equals(alertText(17)) && stubserver.StubServer.devices().containsKey("test-device-1") && activity.geoData != null, 15000));
        assertEquals("You do not have any items in My List. To add items check the boxes in the search results.", alertText(3));
        assertEquals("android", stubserver.StubServer.devices().get("test-device-1").get("device_type"));
        assertEquals("TX", activity.geoData.getRegion());
        // The lookup gives region TX, outside the EU.
        assertFalse(activity.inEU);
    }

    @Test
    public void laterRunShowsHomeOverLastSearchAndCartBadge() {
        MainActivity first = AppTestSupport.launch(true);
        // rows stays 0 while the loading spinner shows, so this waits for a finished list.
        assertTrue(AppTestSupport.idleUntil(() -> rows(first) > 0, 15000));
        assertTrue(fragment(first) instanceof SelectFragment);
        // no search saved yet: every available franchise
        assertEquals("7 Franchises", title(first));
        assertEquals("0", badge(first));

        // from the home: a franchise search for Food, then tick the first row
        AppTestSupport.tap(first.findViewById(R.id.franButton));
        assertTrue(AppTestSupport.idleUntil(() -> fragment(first) instanceof FindFranchises, 5000));
        assertTrue(AppTestSupport.choose(first.findViewById(R.id.catSpinner), "Food"));
        AppTestSupport.tap(first.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Corner Slice Pizza", "Fresh Bowl Cafe"), FranchiseSearchTest.results(first, 2));
        RecyclerView list = first.findViewById(R.id.resultsList);
        // Ticking the first result adds Corner Slice Pizza to My List, which the next launch must
        // remember.
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        assertEquals("1", badge(first));

        // the next run: the home over the same rows, My List still counted
        MainActivity later = AppTestSupport.launch(true);
        assertTrue(AppTestSupport.idleUntil(() -> rows(later) == 2, 15000));
        assertTrue(fragment(later) instanceof SelectFragment);
        assertEquals("2 Franchises", title(later));
        assertEquals("Corner Slice Pizza", ((TextView) ((RecyclerView) later.findViewById(R.id.resultsList)).getChildAt(0).findViewById(R.id.franName)).getText().toString());
        assertEquals("1", badge(later));
    }

    @Test
    public void drawerOpensEveryScreen() {
        MainActivity activity = AppTestSupport.launch(true);
        assertTrue(AppTestSupport.idleUntil(() -> rows(activity) > 0, 15000));
        // A LinkedHashMap keeps the insertion order, so the screens open one after another in the
        // drawer's order.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Find a Franchise", FindFranchises.class);
        screens.put("Quick Franchise Search", FindFranchisesPopup.class);
        screens.put("Franchises by Investment", FindFranchisesNum.class);
        screens.put("Find a Business", FindFranchise.class);
        screens.put("Quick Business Search", FindBusinessPopup.class);
        screens.put("Advanced Search", advancedSearch.class);
        screens.put("Recent Searches", RecentSearchesFragment.class);
        screens.put("Inquiry History", InquiryHistoryFragment.class);
        screens.put("FAQ", FAQFragment.class);
        screens.put("Privacy Policy", PrivacyFragment.class);
        screens.put("Facebook", FacebookFragment.class);
        screens.put("Feedback", FeedbackFragment.class);
        screens.put("Help", NewHelp.class);
        screens.put("List Your Business", AdPage.class);

        ListView drawer = activity.findViewById(R.id.drawerList);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            openDrawerEntry(activity, drawer, screen.getKey());
            // The entry title is the assertion message, so a failure names the screen that did not
            // open.
            assertTrue(screen.getKey(), AppTestSupport.idleUntil(() -> screen.getValue().isInstance(fragment(activity)), 5000));
        }
        // My List with nothing in it: the empty-list alert instead of a screen
        openDrawerEntry(activity, drawer, "My List");
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("You do not have any items in My List. To add items check the boxes in the search results.",
                alertShown());
    }

    @Test
    public void aLocationReplyThatIsNotJsonIsNotAskedForAgain() {
        String location = "usa.cloud.netacuity.com";
        // The number of location requests so far is the baseline for counting this launch's
        // requests.
        int asked = FranchiseSearchTest.asked(location);
        stubserver.StubServer.answerNext(location, "<!DOCTYPE html><html><body>Busy</body></html>");
        MainActivity activity = AppTestSupport.launch(true);
        // Waits until this launch has asked once and the home rows are shown.
        assertTrue(AppTestSupport.idleUntil(() -> FranchiseSearchTest.asked(location) > asked && rows(activity) > 0, 15000));
        // The extra idle gives a retry time to happen; the count must still be exactly one more.
        AppTestSupport.idleFor(2000);
        assertEquals(asked + 1, FranchiseSearchTest.asked(location));
        // A reply that is not JSON leaves no location.
        assertNull(activity.geoData);
    }

    @Test
    public void badAlertTextsReplyLeavesTheBuiltInTextsOnce() {
        AppTestSupport.launch(true);
        // The first launch stores the server's text for message 3, which differs from the built-in
        // text checked below.
        assertTrue(AppTestSupport.idleUntil(() -> "You do not have any items in My List. To add items check the boxes in the search results."
                .equals(alertText(3)), 15000));
        // a failed request, a reply that is not JSON, a reply without texts: the next run has the built-in texts, each once
        for (String reply : new String[]{null, "<html>Service Unavailable</html>", "{\"results\":\"\"}"}) {
            // Counting requests before the launch lets the wait notice when this launch has asked.
            long asked = textRequests();
            stubserver.StubServer.answerNext("generalservices.php?name=messages", reply);
            AppTestSupport.launch(true);
            assertTrue(AppTestSupport.idleUntil(() -> textRequests() > asked, 15000));
            // The request being made does not mean the reply is handled, so the loop idles a
            // little before reading the table.
            AppTestSupport.idleFor(1000);
            // A list with exactly one built-in text catches both a missing text and a duplicate
            // row. The reply is the assertion message, so null shows as "null".
            assertEquals(reply, Arrays.asList("You currently do not have any franchises in your list. To add franchises, please check the boxes on the search results."),
                    alertTexts(3));
        }
    }

    private static long textRequests() {
        // Counts every recorded request to the messages service, across all launches so far.
        return stubserver.StubServer.requests().stream().filter(r -> r.contains("generalservices.php?name=messages")).count();
    }

    private static List<String> alertTexts(int number) {
        List<String> texts = new ArrayList<>();
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Unlike alertText, this collects every row stored for the number, so a duplicate shows as
        // a second entry.
        try (Cursor c = db.rawQuery("SELECT Message FROM tblMessages WHERE msgNo = ?", new String[]{String.valueOf(number)})) {
            while (c.moveToNext()) {
                texts.add(c.getString(0));
            }
        } finally {
            // The helper opens its own database handle, and this closes it even when the query
            // throws.
            db.close();
        }
        return texts;
    }

    static void openDrawerEntry(MainActivity activity, ListView drawer, String title) {
        activity.findViewById(R.id.mainMenuBtn).performClick();
        // A short idle lets the menu button's queued work run before an entry is clicked.
        AppTestSupport.idleFor(400);
        // Scans the adapter rather than the drawer's children, so entries beyond the shown rows
        // are found too. The click passes no view, and the listener is given the position.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            MenuListItem item = (MenuListItem) drawer.getAdapter().getItem(i);
            if (item != null && title.equals(item.title)) {
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The message of the latest alert dialog. */
    static String alertShown() {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The screen shown over the results, or null. */
    static Fragment fragment(MainActivity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // A fragment that is found but no longer added counts as absent, so a screen on its way
        // out is not reported.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    static int rows(MainActivity activity) {
        ViewGroup list = activity.findViewById(R.id.resultsList);
        // Layouts without resultsList use resultsListTablet.
        if (list == null) {
            list = activity.findViewById(R.id.resultsListTablet);
        }
        // While the spinner shows, old rows are not counted, so a wait on rows sees only finished
        // results.
        return activity.spinner.getVisibility() == View.VISIBLE ? 0 : list.getChildCount();
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.mainTitle)).getText().toString();
    }

    private static String badge(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.mainBadge)).getText().toString();
    }

    private static String alertText(int number) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Message FROM tblMessages WHERE msgNo = ?", new String[]{String.valueOf(number)})) {
            // Only the first stored row is read; if none is stored, the result is null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
