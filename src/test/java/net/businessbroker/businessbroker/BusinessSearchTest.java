/*
 * Robolectric tests for the two business-for-sale forms: Find a Business (FindFranchise) and Quick
 * Business Search (FindBusinessPopup). Each test starts at the home screen and opens a form from
 * the drawer through FranchiseSearchTest. It picks spinner entries by their shown text and taps
 * request. It then checks the row names in order, the title count and which adapter fills the
 * list. The expected rows follow from the stub server's data. Tests marked xlarge-land get the
 * tablet resources, whose ListView and SearchAdapterTablet replace the phone's RecyclerView.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Adapters.SearchAdapter;
import priteRex.Adapters.SearchAdapterTablet;
import priteRex.Fragments.FindBusinessPopup;
import priteRex.Fragments.FindFranchise;
import priteRex.Objects.SearchResult;

/** Job 4, business-for-sale search: the business form and the quick business search, and their results. */
@RunWith(RobolectricTestRunner.class)
public class BusinessSearchTest {

    @Test
    public void findABusinessStartsInTheDeviceStateAndShowsMatchingRows() {
        MainActivity activity = FranchiseSearchTest.home();
        // geoData is set once the location lookup answers; the form is opened only after that, so
        // the state spinner can start from the device's region.
        assertTrue(AppTestSupport.idleUntil(() -> activity.geoData != null, 10000));
        FranchiseSearchTest.open(activity, "Find a Business", FindFranchise.class);
        // the device is in Texas (the location lookup)
        assertEquals("Texas", selected(activity.findViewById(R.id.stateSpinner)));
        // choose returns false when no entry has that text, so assertTrue turns a missing entry
        // into a failure.
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Automotive"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $500,000 and lower"));
        // tap first idles 1100 ms so the one-second canClick debounce lets the click through.
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        // the franchises of the category that take Texas, at most $500,000; the garage asks more
        assertEquals(Arrays.asList("Speedy Lube Center", "Shine Mobile Detailing"), FranchiseSearchTest.results(activity, 2));
        // The title counts the rows shown: two rows give "2 Businesses".
        assertEquals("2 Businesses", StartTest.title(activity));
        assertTrue(((RecyclerView) activity.findViewById(R.id.resultsList)).getAdapter() instanceof SearchAdapter);
    }

    @Test
    public void quickBusinessSearchShowsMatchingRows() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Quick Business Search", FindBusinessPopup.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Florida"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $1,000,001 and higher"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        assertEquals(Arrays.asList("Commercial Cleaning Company"), FranchiseSearchTest.results(activity, 1));
        // FranInvestment shows the asking price formatted with a dollar sign and thousands
        // separators.
        assertEquals("$1,250,000", text(((RecyclerView) activity.findViewById(R.id.resultsList)).getChildAt(0), R.id.FranInvestment));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletFormsShowMatchingRows() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Find a Business", FindFranchise.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Restaurants & Food"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $250,000 and lower"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Corner Slice Pizza", "Downtown Coffee Shop"), FranchiseSearchTest.results(activity, 2));
        assertTrue(((ListView) activity.findViewById(R.id.resultsListTablet)).getAdapter() instanceof SearchAdapterTablet);

        // The second search runs over the first one's tablet results, so its rows must replace the
        // earlier ones.
        FranchiseSearchTest.open(activity, "Quick Business Search", FindBusinessPopup.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Retail"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Texas"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $100,000 and lower"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Boutique Clothing Store", "Gift & Garden Shop"), FranchiseSearchTest.results(activity, 2));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRowReusedForAnotherListingShowsThatListingsTickAndState() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Find a Business", FindFranchise.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catSpinner), "Restaurants & Food"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $500,000 and lower"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        // The $500,000 range adds a third California row, so only its presence is checked, not the
        // order.
        assertTrue(FranchiseSearchTest.results(activity, 3).contains("Established Family Restaurant"));
        ListView list = activity.findViewById(R.id.resultsListTablet);
        // The loop keeps the last featured and the last plain position; the test needs at least
        // one of each among the three rows.
        int featured = 0, plain = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (((SearchResult) list.getAdapter().getItem(i)).getFeatureListing()) featured = i; else plain = i;
        }
        // The child index matches the adapter position only while the list is unscrolled.
        View row = list.getChildAt(plain);
        CheckBox box = row.findViewById(R.id.checkBox);
        box.performClick();
        // Idling lets the checkbox's click handling finish before the view is reused.
        AppTestSupport.idleFor(300);

        // scrolled off, the ticked plain row's view is handed to the featured listing, and back
        list.getAdapter().getView(featured, row, list);
        assertFalse(box.isChecked());
        // The featured listing needs its state label at a nonzero height, so the adapter must set
        // the height for each listing it binds.
        assertTrue(row.findViewById(R.id.stateLbl).getLayoutParams().height != 0);
        // Binding the view back to the plain listing brings the tick back, so the tick is held per
        // listing, not in the view.
        list.getAdapter().getView(plain, row, list);
        assertTrue(box.isChecked());
    }

    @Test
    public void findABusinessAboveAMillionHasNoUpperBound() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Find a Business", FindFranchise.class);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Florida"));
        // Picking the highest range must still match a listing asking more than a million.
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.investmentSpinner), "Asking $1,000,001 and higher"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        // asking $1,250,000
        assertEquals(Arrays.asList("Commercial Cleaning Company"), FranchiseSearchTest.results(activity, 1));
    }

    @Test
    public void findABusinessLeftBeforeItsCategoriesFail() {
        MainActivity activity = FranchiseSearchTest.home();
        // Clears dialogs from earlier tests so getLatestAlertDialog sees only this one.
        ShadowAlertDialog.reset();
        // Queues a null answer for the next categories request, so that load fails.
        stubserver.StubServer.answerNext("bfsvariables-Industries", (String) null);
        // animations off and back at once: the screen is gone before the answer, as on a slow network
        ValueAnimator.setDurationScale(0f);
        // The finally block restores the global duration scale even when an assertion fails;
        // otherwise later tests in the same JVM would run without animations.
        try {
            StartTest.openDrawerEntry(activity, activity.findViewById(R.id.drawerList), "Find a Business");
            // Posting runs the back press on the next looper turn, after the form opens but before
            // its request is answered.
            new Handler(Looper.getMainLooper()).post(activity::onBackPressed);
            assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        } finally {
            ValueAnimator.setDurationScale(1f);
        }
        assertEquals("We were unable to connect to the remote data successfully. Please try again.", StartTest.alertShown());
        // The failed answer must not put a form back on screen after the back press removed it.
        assertNull(StartTest.fragment(activity));
    }

    /**
     * Waits until the spinner shows a selected TextView; if none appears within 10 s, the next
     * line throws.
     */
    static String selected(Spinner spinner) {
        AppTestSupport.idleUntil(() -> spinner.getSelectedView() instanceof TextView, 10000);
        return ((TextView) spinner.getSelectedView()).getText().toString();
    }

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
