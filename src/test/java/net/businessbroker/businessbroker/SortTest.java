/*
 * Checks the header's sort button on franchise and business results. Franchise results must list a
 * fixed set of four sorts and reorder the three California franchises. Business results must list
 * the five sorts the service sends and reorder two restaurants. openSort reads the entries shown
 * on the sort screen, and pick clicks one by its text. A last test makes the sort list fail after
 * the sort screen was closed, and expects the connection alert anyway.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Fragments.FindBusinessPopup;
import priteRex.Fragments.FindFranchises;
import priteRex.Fragments.SortFragment;

/** Job 6, sorting the results from the header's sort button. */
@RunWith(RobolectricTestRunner.class)
public class SortTest {

    @Test
    public void franchiseResultsSortByTheFixedList() {
        MainActivity activity = franchiseResults();
        // Franchise sort entries are the app's fixed list, not a service reply.
        assertEquals(Arrays.asList("High To Low $", "Low To High $", "A - Z (Names)", "Z-A (Names)"), openSort(activity));
        pick(activity, "Low To High $");
        // Low To High puts Golden Years first and Speedy Lube last, the reverse of the service's
        // order in franchiseResults.
        assertEquals(Arrays.asList("Golden Years Home Care", "Gift  Garden Shop", "Speedy Lube Center"), FranchiseSearchTest.results(activity, 3));

        openSort(activity);
        // The sort screen must be reopened before every pick, because picking closes it.
        pick(activity, "Z-A (Names)");
        assertEquals(Arrays.asList("Speedy Lube Center", "Golden Years Home Care", "Gift  Garden Shop"), FranchiseSearchTest.results(activity, 3));
    }

    @Test
    public void businessResultsSortByTheServiceSorts() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Quick Business Search", FindBusinessPopup.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Restaurants & Food"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $250,000 and lower"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        // featured first
        assertEquals(Arrays.asList("Corner Slice Pizza", "Downtown Coffee Shop"), FranchiseSearchTest.results(activity, 2));

        // For businesses the five entries come from the sort service, so their texts and order are
        // the service's.
        assertEquals(Arrays.asList("Price: High to Low", "Price: Low to High", "Cash Flow: High to Low", "Newest First", "Name: A to Z"), openSort(activity));
        pick(activity, "Price: High to Low");
        // High to Low swaps the two rows, showing the sort overrides the featured-first order.
        assertEquals(Arrays.asList("Downtown Coffee Shop", "Corner Slice Pizza"), FranchiseSearchTest.results(activity, 2));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSortsTheResults() {
        MainActivity activity = franchiseResults();
        openSort(activity);
        pick(activity, "A - Z (Names)");
        // On the tablet, A - Z orders the same three franchises by name.
        assertEquals(Arrays.asList("Gift  Garden Shop", "Golden Years Home Care", "Speedy Lube Center"), FranchiseSearchTest.results(activity, 3));
    }

    /** The sort list failing after the sort screen was closed still says so. */
    @Test
    public void sortsFailingAfterTheScreenClosedShowTheAlert() {
        MainActivity activity = FranchiseSearchTest.home();
        AppTestSupport.quickBusinessSearch(activity, "California");
        // A null answer makes the next sort list request fail.
        stubserver.StubServer.answerNext("type=bfsvariables-sort", (String) null);
        // the answer waits to be handed to the app, as on a slow network, until the screen is gone
        synchronized (Looper.getMainLooper().getQueue()) {
            AppTestSupport.tap(activity.findViewById(R.id.mainSortBtn));
            assertTrue(AppTestSupport.idleUntil(() -> StartTest.fragment(activity) instanceof SortFragment, 5000));
            Fragment sort = StartTest.fragment(activity);
            activity.onBackPressed();
            // A fragment has no activity once it is detached, which marks the sort screen as fully
            // closed before the lock is released.
            assertTrue(AppTestSupport.idleUntil(() -> sort.getActivity() == null, 5000));
        }
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // The alert must still appear although the screen that asked for the list is gone.
        assertEquals("We were unable to connect to the remote data successfully. Please try again.", StartTest.alertShown());
    }

    /** Franchises of $50,000 - $100,000 in California, in the service's order. */
    private static MainActivity franchiseResults() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Find a Franchise", FindFranchises.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "$50,000 - $100,000"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        // Before any sort, the three franchises arrive in the service's own order, the baseline
        // that the sorts are compared against.
        assertEquals(Arrays.asList("Speedy Lube Center", "Gift  Garden Shop", "Golden Years Home Care"), FranchiseSearchTest.results(activity, 3));
        return activity;
    }

    /** Taps the header's sort button; the entries the sort screen lists. */
    private static List<String> openSort(MainActivity activity) {
        AppTestSupport.tap(activity.findViewById(R.id.mainSortBtn));
        // The entries arrive after the sort screen opens, so the wait needs both the fragment and
        // at least one row.
        assertTrue(AppTestSupport.idleUntil(() -> StartTest.fragment(activity) instanceof SortFragment
                && ((ListView) activity.findViewById(R.id.sortListView)).getChildCount() > 0, 10000));
        ListView list = activity.findViewById(R.id.sortListView);
        List<String> entries = new ArrayList<>();
        // Only rows that are laid out are children, so an entry scrolled out of view would be
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            entries.add(((TextView) list.getChildAt(i).findViewById(R.id.sortName)).getText().toString());
        }
        return entries;
    }

    private static void pick(MainActivity activity, String entry) {
        ListView list = activity.findViewById(R.id.sortListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.sortName)).getText().toString().equals(entry)) {
                // Clicking with the row's own view and position lets the list's click listener
                // handle the pick as a tap would.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when the text is not among the shown rows, instead of going on with the
        // old order.
        throw new AssertionError("no sort entry " + entry);
    }
}
