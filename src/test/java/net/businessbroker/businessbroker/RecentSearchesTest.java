/*
 * Checks Recent Searches on the phone and tablet layouts. Two form searches are run: one for
 * Restaurants & Food, which yields business results, and one with the form's defaults, which
 * yields franchise results. The Recent Searches list must then show both. Tapping the Restaurants
 * & Food entry must bring back the same business results title and close the list. A second test
 * opens the page with an empty cart and taps its My List button, expecting the empty-list alert.
 * The drawer and result helpers come from LeadTest, and the screen and alert helpers from
 * StartTest.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Recent Searches: the searches made through the search forms are listed, and tapping one runs it
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchesTest {

    @Test
    public void searchesAreListedAndOneRunsAgain() {
        searchTwiceThenRerunTheFirst();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void searchesAreListedAndOneRunsAgainOnTablet() {
        searchTwiceThenRerunTheFirst();
    }

    private static void searchTwiceThenRerunTheFirst() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        // The startup franchise results must be in place before the menu is used.
        LeadTest.waitForResults(activity, root, "Franchises");
        // Menu entry 6 opens a quick search form whose request, with Restaurants & Food chosen,
        // leads to business results.
        LeadTest.menu(root, 6);
        waitForForm(root);
        assertTrue(AppTestSupport.choose((Spinner) AppTestSupport.findShown(root, R.id.catSpinner), "Restaurants & Food"));
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.requestBtn));
        LeadTest.waitForResults(activity, root, "Businesses");
        // The business results title is kept so the rerun can be compared with it.
        String businesses = title(root);
        LeadTest.menu(root, 2);
        waitForForm(root);
        // The second search runs on the form's default choices and ends on franchise results,
        // leaving two recent searches and the franchise results on screen.
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.requestBtn));
        LeadTest.waitForResults(activity, root, "Franchises");

        LeadTest.menu(root, 10);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.resentSearchesList) != null, 5000));
        ListView list = (ListView) AppTestSupport.findShown(root, R.id.resentSearchesList);
        List<String> names = LeadTest.rowTexts(list, R.id.searchName);
        assertEquals(2, names.size());
        // The test does not fix the order of the two rows, so the business search's row is found
        // by its prefix. If neither row has the prefix, the next assert fails and shows both
        // names.
        int row = names.get(0).startsWith("Restaurants & Food - ") ? 0 : 1;
        assertTrue(names.toString(), names.get(row).startsWith("Restaurants & Food - "));

        // Clicking the row reruns that search; the same title and a closed list show it ran again
        // rather than just leaving the page.
        list.performItemClick(list.getChildAt(row), row, row);
        LeadTest.waitForResults(activity, root, "Businesses");
        assertEquals(businesses, title(root));
        assertNull(AppTestSupport.findShown(root, R.id.resentSearchesList));
    }

    @Test
    public void myListOnThePhonePageSaysWhenTheListIsEmpty() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        LeadTest.waitForResults(activity, root, "Franchises");
        LeadTest.menu(root, 10);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.resentSearchesList) != null, 5000));
        // The My List button sits on the Recent Searches fragment's own view. With nothing ticked,
        // it must raise the empty-list alert rather than open a list.
        AppTestSupport.tap(StartTest.fragment(activity).getView().findViewById(R.id.myListBtn));
        assertEquals("You do not have any items in My List. To add items check the boxes in the search results.", StartTest.alertShown());
    }

    /** Waits for the quick search form's three lists. */
    private static void waitForForm(View root) {
        assertTrue(AppTestSupport.idleUntil(() -> LeadTest.loaded(root, R.id.catSpinner) && LeadTest.loaded(root, R.id.stateSpinner)
                && LeadTest.loaded(root, R.id.investmentSpinner), 20000));
    }

    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.mainTitle)).getText().toString();
    }
}
