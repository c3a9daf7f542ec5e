/*
 * Robolectric tests for the advanced business search form inside MainActivity. Each test opens the
 * form from home through open(), which waits until all five list progress bars are gone, then sets
 * spinners and fields and taps the request button. It then checks the rows shown through
 * FranchiseSearchTest.results, or the arguments the app saved under "searchArgs" in the
 * "FranCostPref" preferences. The price check is triggered by moving focus away from the to-price
 * field and is read back through the alert text. The last test scripts a failed country list with
 * the stub server and holds its delivery until the form has closed.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Fragments.advancedSearch;
import priteRex.Objects.County;

/** Job 5, advanced business search: every filter reaches the listings request, the boxes, another country, the price check. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    /**
     * Sets every spinner and text field, then checks that each one reaches the saved request under
     * its own key.
     */
    @Test
    public void everyFilterReachesTheListingsRequest() throws Exception {
        MainActivity activity = open();
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.countrySpinner), "USA"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.countySpinner), "San Diego"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catspinner), "Restaurants & Food"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.timeframespinner), "last 30 days"));
        type(activity, R.id.cityText, "Diego");
        type(activity, R.id.keyWordText, "espresso");
        type(activity, R.id.listingNumText, "BB-5002");
        type(activity, R.id.minPriceText, "100000");
        type(activity, R.id.maxPriceText, "200000");
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));

        assertEquals(Arrays.asList("Downtown Coffee Shop"), FranchiseSearchTest.results(activity, 1));
        // what was asked for, as the app keeps it to ask again
        JSONObject asked = new JSONObject(activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).getString("searchArgs", ""));
        // The chosen names arrive as the ids the stub data gives them: USA as region 1, California
        // as state 5, San Diego as county 503, the category as industry 10, and "last 30 days" as
        // 30.
        assertEquals("1", asked.getString("RegionId"));
        assertEquals("5", asked.getString("StateId"));
        assertEquals("503", asked.getString("CountyId"));
        assertEquals("10", asked.getString("IndustryId"));
        assertEquals("30", asked.getString("TimeFrame"));
        assertEquals("Diego", asked.getString("City"));
        assertEquals("espresso", asked.getString("Keyword"));
        assertEquals("BB-5002", asked.getString("ListNumber"));
        assertEquals("100000", asked.getString("AskPriceLow"));
        assertEquals("200000", asked.getString("AskPriceHigh"));
        // Boxes left unticked are still sent, as "0".
        assertEquals("0", asked.getString("FranchiseResale"));
        assertEquals("0", asked.getString("OwnerFinance"));
    }

    @Test
    public void ownerFinanceAndResaleBoxesFilterTheRows() {
        MainActivity activity = open();
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        // performClick toggles the box and runs its listener, the same as a user tap.
        activity.findViewById(R.id.ownerBox).performClick();
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        // the coffee shop is not owner-financed, and franchises are left out
        assertEquals(Arrays.asList("Established Family Restaurant"), FranchiseSearchTest.results(activity, 1));

        // A second search needs the form opened again and its lists reloaded before the Illinois
        // choice can be made.
        FranchiseSearchTest.open(activity, "Advanced Search", advancedSearch.class);
        loaded(activity);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Illinois"));
        activity.findViewById(R.id.resaleBox).performClick();
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Pizza Franchise Resale"), FranchiseSearchTest.results(activity, 1));
    }

    @Test
    public void anotherCountrySearchesAllItsStates() {
        MainActivity activity = open();
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.countrySpinner), "Canada"));
        // For a country other than the USA, the all-states and all-counties entries must be
        // selectable, and the search returns that country's rows.
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Search All States"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.countySpinner), "All Counties"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Neighborhood Hardware Store"), FranchiseSearchTest.results(activity, 1));
    }

    @Test
    public void toPriceMustBeAboveFromPrice() {
        MainActivity activity = open();
        EditText from = activity.findViewById(R.id.minPriceText);
        EditText to = activity.findViewById(R.id.maxPriceText);
        from.setText("300000");
        to.requestFocus();
        to.setText("300000");
        // Moving focus off the to-price field is what runs the check; equal prices fail because to
        // must be strictly greater.
        activity.findViewById(R.id.cityText).requestFocus();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To price must be greater than from price.", StartTest.alertShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, both fields are expected to be cleared once queued main-thread work has run.
        AppTestSupport.idleFor(200);
        assertEquals("", from.getText().toString());
        assertEquals("", to.getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletFormShowsMatchingRows() {
        MainActivity activity = open();
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "Texas"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.catspinner), "Retail"));
        type(activity, R.id.maxPriceText, "500000");
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Boutique Clothing Store", "Gift & Garden Shop"), FranchiseSearchTest.results(activity, 2));
    }

    @Test
    public void aKeywordWithAnAmpersandIsSearchedWhole() {
        MainActivity activity = open();
        // Counting Volley threads before and after shows whether the county load and the search
        // made a new request queue or reused the existing one.
        int threads = FranchiseSearchTest.volleyThreads();
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        type(activity, R.id.keyWordText, "B&B");
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        // no bed and breakfast is listed; "B" alone would match every row
        FranchiseSearchTest.results(activity, 0);
        assertEquals("0 Businesses", StartTest.title(activity));
        // the state's counties and the search came through the one request queue
        assertEquals(threads, FranchiseSearchTest.volleyThreads());
    }

    @Test
    public void largePricesAreCheckedToo() {
        MainActivity activity = open();
        EditText from = activity.findViewById(R.id.minPriceText);
        EditText to = activity.findViewById(R.id.maxPriceText);
        // Both values exceed Integer.MAX_VALUE (2147483647), so the alert here shows the
        // comparison handles numbers past the int range.
        from.setText("5000000000");
        to.requestFocus();
        to.setText("4000000000");
        activity.findViewById(R.id.cityText).requestFocus();
        assertEquals("To price must be greater than from price.", StartTest.alertShown());
    }

    @Test
    public void theLastSearchedCountyIsPickedAgain() {
        MainActivity activity = open();
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.countySpinner), "San Diego"));
        AppTestSupport.tap(activity.findViewById(R.id.requestBtn));
        FranchiseSearchTest.results(activity, 1);

        FranchiseSearchTest.open(activity, "Advanced Search", advancedSearch.class);
        loaded(activity);
        assertTrue(AppTestSupport.choose(activity.findViewById(R.id.stateSpinner), "California"));
        Spinner county = activity.findViewById(R.id.countySpinner);
        // More than one entry means the state's counties have arrived; only then can the
        // remembered county be selected.
        assertTrue(AppTestSupport.idleUntil(() -> county.getAdapter().getCount() > 1, 10000));
        assertEquals("San Diego", ((County) county.getSelectedItem()).getName());
    }

    /** The country list failing after the form was closed still says so. */
    @Test
    public void listsFailingAfterTheFormClosedShowTheAlert() {
        MainActivity activity = FranchiseSearchTest.home();
        // The stub's next answer to the regions request is null, so the country list load fails.
        stubserver.StubServer.answerNext("type=bfsvariables-regions", (String) null);
        // the answer waits to be handed to the app, as on a slow network, until the form is gone
        synchronized (Looper.getMainLooper().getQueue()) {
            FranchiseSearchTest.open(activity, "Advanced Search", advancedSearch.class);
            Fragment form = StartTest.fragment(activity);
            activity.onBackPressed();
            // Waits until the popped form is detached from the activity before the held answer is
            // released.
            assertTrue(AppTestSupport.idleUntil(() -> form.getActivity() == null, 5000));
        }
        // The alert must still appear, through the activity, after the form that asked for the
        // list is gone.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("We were unable to connect to the remote data successfully. Please try again.", StartTest.alertShown());
    }

    private static MainActivity open() {
        MainActivity activity = FranchiseSearchTest.home();
        FranchiseSearchTest.open(activity, "Advanced Search", advancedSearch.class);
        loaded(activity);
        return activity;
    }

    /** Waits for the form's lists; the country's first selection loads the states once more. */
    private static void loaded(MainActivity activity) {
        // Each of the five progress bars must be GONE, not just invisible, within ten seconds.
        assertTrue(AppTestSupport.idleUntil(() -> gone(activity, R.id.countryProgressBar) && gone(activity, R.id.stateProgressBar)
                && gone(activity, R.id.countyProgressBar) && gone(activity, R.id.catBar) && gone(activity, R.id.timeframeBar), 10000));
        AppTestSupport.idleFor(1000);
    }

    private static boolean gone(MainActivity activity, int bar) {
        return activity.findViewById(bar).getVisibility() == android.view.View.GONE;
    }

    /**
     * setText moves no focus, so checks that run when a field loses focus, like the price check
     * above, are not triggered by this helper.
     */
    private static void type(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
