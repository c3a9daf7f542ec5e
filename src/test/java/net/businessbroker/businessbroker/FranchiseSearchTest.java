/*
 * Drives the franchise search screens end to end on a launched MainActivity, with
 * stubserver.StubServer answering requests and recording them. Each test reaches a form through
 * the drawer, picks spinner labels or drags the investment slider, submits, then reads the result
 * rows and title through results(). The investment form's count text updates on its own after each
 * change, so tests poll it with idleUntil rather than reading it once. Other tests queue a null or
 * non-JSON answer, or count Volley dispatcher threads, to check what happens when a request fails
 * or how many request queues exist.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Adapters.SearchAdapterFranchise;
import priteRex.Adapters.SearchAdapterFranchiseTablet;
import priteRex.Fragments.FindFranchises;
import priteRex.Fragments.FindFranchisesNum;
import priteRex.Fragments.FindFranchisesPopup;
import priteRex.Fragments.RecentSearchesFragment;

/** Job 3, franchise search: the three forms, the live match count and slider, the results list, the widening. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseSearchTest {

    @Test
    public void findFranchisesShowsTheMatchingRows() {
        // home() returns only once the first page has rows, so the drawer opened next sits over a
        // loaded screen.
        MainActivity activity = home();
        open(activity, "Find a Franchise", FindFranchises.class);
        // Each choice is asserted, so a label missing from its spinner fails here rather than as a
        // wrong result later.
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Food"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Texas"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "$100,000 - $250,000"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        // results() waits for the form to close, a title starting "1 " and exactly one row, then
        // reads the names in list order.
        assertEquals(Arrays.asList("Corner Slice Pizza"), results(activity, 1));
        // On a phone the rows sit in a RecyclerView with this adapter; the tablet test checks the
        // ListView counterpart instead.
        assertTrue(((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.resultsList)).getAdapter() instanceof SearchAdapterFranchise);
    }

    @Test
    public void quickFranchiseSearchShowsTheMatchingRows() {
        MainActivity activity = home();
        open(activity, "Quick Franchise Search", FindFranchisesPopup.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Senior Healthcare"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Florida"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        // the withdrawn franchise of the category is not among them
        assertEquals(Arrays.asList("Golden Years Home Care"), results(activity, 1));
    }

    @Test
    public void investmentSliderCountsMatchesLiveAndSearchesTheRange() {
        MainActivity activity = home();
        // The count has already settled at California's total before any drag, so each later wait
        // sees a change from a known start.
        TextView count = countInCalifornia(activity);

        // the top thumb down to $100,000, then the bottom one up to $50,000: the count follows each
        View slider = activity.findViewById(R.id.rangeSeekBarTextColorWithCode);
        // Thumb 1 is the top one: it starts at the right end of the track (1) and is moved to the
        // middle (0.5).
        drag(slider, 1, 0.5);
        // The count is filled in after a request answers, so it is polled; here it goes from 7 to
        // 5.
        assertTrue(AppTestSupport.idleUntil(() -> "5".equals(count.getText().toString()), 10000));
        drag(slider, 0, 0.25);
        assertTrue(AppTestSupport.idleUntil(() -> "3".equals(count.getText().toString()), 10000));

        // circle_submit searches with the current state and range rather than the count's own
        // request; its three rows are then listed in order.
        activity.findViewById(R.id.circle_submit).performClick();
        assertEquals(Arrays.asList("Speedy Lube Center", "Gift  Garden Shop", "Golden Years Home Care"), results(activity, 3));
    }

    @Test
    public void noExactMatchWidensTheSearchAndSaysSo() {
        MainActivity activity = home();
        open(activity, "Find a Franchise", FindFranchises.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Food"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Texas"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Under $50,000"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        // nothing under $50,000: the same category and state at any investment
        assertEquals(Arrays.asList("Corner Slice Pizza"), results(activity, 1));
        // The widened search also raises an alert, whose message alertShown() returns for
        // comparison.
        assertEquals("Sorry, no franchises matched your criteria exactly. Here are the closest franchises to your search.",
                StartTest.alertShown());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletFormsShowTheMatchingRows() {
        MainActivity activity = home();
        open(activity, "Find a Franchise", FindFranchises.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Automotive"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Illinois"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Speedy Lube Center"), results(activity, 1));
        // The xlarge-land layout shows the rows in a ListView named resultsListTablet with the
        // tablet adapter.
        assertTrue(((android.widget.ListView) activity.findViewById(R.id.resultsListTablet)).getAdapter() instanceof SearchAdapterFranchiseTablet);

        open(activity, "Quick Franchise Search", FindFranchisesPopup.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Home Services"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("TidyHome Cleaning"), results(activity, 1));

        // The investment form is opened after both searches, so it starts from what the last
        // search left, as the next comment says.
        openCounter(activity);
        TextView count = activity.findViewById(R.id.franCountText);
        View slider = activity.findViewById(R.id.rangeSeekBarTextColorWithCode);
        // the last search's state, Illinois, comes first
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Automotive"));
        // Each step changes the count: Automotive in Illinois gives 1, California gives 2, and
        // pulling the top thumb to a quarter of the track leaves 1.
        assertTrue(AppTestSupport.idleUntil(() -> "1".equals(count.getText().toString()), 10000));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.idleUntil(() -> "2".equals(count.getText().toString()), 10000));
        drag(slider, 1, 0.25);
        assertTrue(AppTestSupport.idleUntil(() -> "1".equals(count.getText().toString()), 10000));
        activity.findViewById(R.id.circle_submit).performClick();
        assertEquals(Arrays.asList("Shine Mobile Detailing"), results(activity, 1));
    }

    @Test
    public void failedMatchCountFreesTheFormAndSaysSo() {
        MainActivity activity = home();
        TextView count = countInCalifornia(activity);

        // Clearing the shadow's dialog record means the alert awaited below can only come from
        // this drag.
        ShadowAlertDialog.reset();
        // The next request containing this text is answered with null, so the count that follows
        // the drag fails.
        stubserver.StubServer.answerNext("searchservices_num.php", (String) null);
        drag(activity.findViewById(R.id.rangeSeekBarTextColorWithCode), 1, 0.5);
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("We were unable to connect to the remote data successfully. Please try again.", StartTest.alertShown());
        // The blocker is no longer visible after the failure, so the form takes input again.
        assertTrue(activity.findViewById(R.id.blocker).getVisibility() != View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void investmentFormOnTabletKeepsItsSearch() {
        MainActivity activity = home();
        openCounter(activity);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Automotive"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        TextView count = activity.findViewById(R.id.franCountText);
        assertTrue(AppTestSupport.idleUntil(() -> "2".equals(count.getText().toString()), 10000));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        // The names are not needed; waiting for the two rows makes sure the search finished and
        // was recorded before Recent Searches opens.
        results(activity, 2);

        open(activity, "Recent Searches", RecentSearchesFragment.class);
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.resentSearchesList) != null, 5000));
        // The slider was never dragged, so the saved entry reads All Levels after the category and
        // state.
        assertEquals(Arrays.asList("Automotive - California - All Levels"),
                LeadTest.rowTexts(activity.findViewById(R.id.resentSearchesList), R.id.searchName));
    }

    @Test
    public void anEmptyBroadestSearchOrABadReplyEndsTheSearch() {
        // the search with no filters finds nothing: no rows, and it is not asked again
        String broadest = "name=searchresults2&category=&mincapital=&maxcapital=&statecode=&";
        // A baseline taken from all requests so far, so the later counts check only what these two
        // launches add.
        int asked = asked(broadest);
        // answerNext answers only the next request containing this text with an empty result list.
        stubserver.StubServer.answerNext(broadest, "{\"results\":[]}");
        MainActivity first = AppTestSupport.launch(true);
        // The title shows zero franchises and the loading spinner is hidden once the empty reply
        // is handled.
        assertTrue(AppTestSupport.idleUntil(() -> "0 Franchises".equals(StartTest.title(first)) && first.spinner.getVisibility() != View.VISIBLE, 15000));
        AppTestSupport.idleFor(1000);
        // The extra second of idling gives a repeat a chance to appear; exactly one more request
        // means none was made.
        assertEquals(asked + 1, asked(broadest));

        // a reply that is not JSON: the connection alert, and it is not asked again
        stubserver.StubServer.answerNext(broadest, "<!DOCTYPE html><html><body>Busy</body></html>");
        // A second launch sends the same broadest query, now answered with HTML.
        MainActivity later = AppTestSupport.launch(true);
        assertTrue(AppTestSupport.idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && later.spinner.getVisibility() != View.VISIBLE, 15000));
        assertEquals("We were unable to connect to the remote data successfully. Please try again.", StartTest.alertShown());
        AppTestSupport.idleFor(1000);
        // Two launches give exactly two requests, so the failed parse is not retried either.
        assertEquals(asked + 2, asked(broadest));
    }

    @Test
    public void countingMatchesStartsNoRequestQueue() {
        MainActivity activity = home();
        TextView count = countInCalifornia(activity);
        // Taken after the form's first counts are done, so any queue started by the drag's count
        // would show as extra threads.
        int threads = volleyThreads();
        drag(activity.findViewById(R.id.rangeSeekBarTextColorWithCode), 1, 0.5);
        assertTrue(AppTestSupport.idleUntil(() -> "5".equals(count.getText().toString()), 10000));
        // An unchanged total means the count request ran on a queue that already existed.
        assertEquals(threads, volleyThreads());
    }

    /** How many requests so far contain the given text. */
    static int asked(String match) {
        int n = 0;
        for (String request : stubserver.StubServer.requests()) {
            // A substring test, so a request counts whenever its text contains the given fragment
            // anywhere.
            if (request.contains(match)) {
                n++;
            }
        }
        return n;
    }

    /** Volley's live network threads: each request queue started adds four. */
    static int volleyThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only dispatcher threads still alive count, so queues that have been stopped do not
            // add to the total.
            if (thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /** The app after a first run, its home (and the last search) loaded. */
    static MainActivity home() {
        MainActivity activity = AppTestSupport.launch(true);
        // Waits up to 15 seconds for at least one result row, the sign that the home search has
        // answered.
        assertTrue(AppTestSupport.idleUntil(() -> StartTest.rows(activity) > 0, 15000));
        return activity;
    }

    static void open(MainActivity activity, String entry, Class<?> screen) {
        StartTest.openDrawerEntry(activity, activity.findViewById(R.id.drawerList), entry);
        // The entry label is the assertion message, so a failure names the drawer item whose
        // screen never came up.
        assertTrue(entry, AppTestSupport.idleUntil(() -> screen.isInstance(StartTest.fragment(activity)), 5000));
    }

    /** Opens the investment form and lets in the counts that its first lists start, which may answer in any order. */
    static void openCounter(MainActivity activity) {
        open(activity, "Franchises by Investment", FindFranchisesNum.class);
        // The progress bars are looked up inside this fragment's view, so bars with the same ids
        // elsewhere are not matched.
        View form = StartTest.fragment(activity).getView();
        assertTrue(AppTestSupport.idleUntil(() -> form.findViewById(R.id.catProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.stateProgressBar).getVisibility() == View.GONE, 10000));
        // A further second lets a count that answers after the lists finish arrive before the test
        // changes anything.
        AppTestSupport.idleFor(1000);
    }

    /** Opens the investment form on California, where seven franchises match at any investment, and returns the shown count. */
    static TextView countInCalifornia(MainActivity activity) {
        openCounter(activity);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        TextView count = activity.findViewById(R.id.franCountText);
        // Seven is the count once the state has been picked.
        assertTrue(AppTestSupport.idleUntil(() -> "7".equals(count.getText().toString()), 10000));
        return count;
    }

    /** Waits for the given number of result rows with no screen over them, and returns their names. */
    static List<String> results(MainActivity activity, int rows) {
        // All three must hold together: no fragment over the list, a title starting with the row
        // count and a space, and that many rows.
        boolean shown = AppTestSupport.idleUntil(() -> StartTest.fragment(activity) == null && StartTest.title(activity).startsWith(rows + " ")
                && StartTest.rows(activity) == rows, 15000);
        // On timeout the message shows the title and the fragment still on screen.
        assertTrue(StartTest.title(activity) + " under " + StartTest.fragment(activity), shown);
        ViewGroup list = activity.findViewById(R.id.resultsList);
        // The phone id is missing on a tablet layout, so the tablet list is read instead.
        if (list == null) {
            list = activity.findViewById(R.id.resultsListTablet);
        }
        List<String> names = new ArrayList<>();
        // Only rows that are laid out as children are read, which holds every row for the short
        // lists these tests expect.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.franName)).getText().toString());
        }
        return names;
    }

    /** A finger on the slider from one place on its track to another (0 is its left end, 1 its right), then lifted. */
    static void drag(View slider, double from, double to) {
        // Both ends of the track are taken to sit 12 dp in from the view's edges. For example, at
        // density 1 a 300 px wide slider gives end 12 and track 276.
        float end = 12 * slider.getResources().getDisplayMetrics().density;
        float track = slider.getWidth() - 2 * end;
        // Positions map linearly: with end 12 and track 276, from 1 gives x 288 and to 0.5 gives x
        // 150, both at mid height.
        float y = slider.getHeight() / 2f, fromX = (float) (end + from * track), toX = (float) (end + to * track);
        long t = SystemClock.uptimeMillis();
        // The three events share one down time and are 50 ms apart; the move stops halfway, here
        // at x 219, before the lift at the target.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
