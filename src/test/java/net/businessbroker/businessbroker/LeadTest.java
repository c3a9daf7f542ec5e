/*
 * Sends lead requests for items ticked into My List and checks what happens next on screen, in
 * stubserver.StubServer's recorded leads, in the FranCostPref preferences and in the inquiry
 * history. Tests build state through a shared path of helpers: waitForResults, then tick to add
 * rows, openFormFromMyList, fillForm, then submit, which returns once a confirmation list, success
 * layer or fail layer appears. Later steps use the drawer through menu() by position, such as 11
 * for the inquiry history and 6 for Quick Business Search. Some tests queue a server answer or
 * change the global animator duration scale; the @After method sets that scale back to its normal
 * value.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import priteRex.Objects.Investment;

/**
 * Request information for the items of My List: the form, the lead service, the confirmation, the
 * inquiry history, and the recommended franchises offered after a request.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadTest {

    /**
     * A fragment of the failure banner's text, matched through findText and then checked for
     * on-screen visibility.
     */
    private static final String FAIL_BANNER = "could not be sent";
    /**
     * The banner text after a successful send; it must appear on screen, not merely exist in the
     * hierarchy.
     */
    private static final String SENT_BANNER = "Your request has been sent.";

    // the re-send test turns animations off; the next test gets them back
    @After
    public void animationsOn() {
        // setDurationScale is a static setting on ValueAnimator, so a test that sets it to zero
        // would otherwise slow-proof every test run after it.
        ValueAnimator.setDurationScale(1f);
    }

    @Test
    public void requestForMyListIsSentConfirmedAndRecorded() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        String franchise = tick(root, 0);
        quickBusinessSearch(activity, root);
        String business = tick(root, 0);
        // The cart id is read before submitting, so afterwards it can be checked as moved to
        // lastCartID and replaced.
        String cartId = prefs().getString("cartID", "");
        openFormFromMyList(root);
        fillForm(root, "Ann", "ann.lee@lead-test.example", "$100,000 - $250,000");
        submit(root);

        assertNotNull(AppTestSupport.findText(root, franchise));
        assertNotNull(AppTestSupport.findText(root, business));
        // Both ticked items appear in the confirmation count, and the fail banner is either absent
        // or takes no visible area.
        assertNotNull(AppTestSupport.findText(root, "went to 2 of 2"));
        assertFalse(onScreen(AppTestSupport.findText(root, FAIL_BANNER)));

        // lastLead picks the most recent lead the server recorded for this address.
        Map<String, String> lead = lastLead("ann.lee@lead-test.example");
        // One business and one franchise make a Multi lead; the minimum comes from the lower bound
        // of "$100,000 - $250,000".
        assertEquals("Multi", lead.get("lead_type"));
        assertEquals("100000", lead.get("min_capital"));
        // Each of the two id lists holds a single id, one per ticked item.
        assertEquals(1, lead.get("listing_ids").split(",").length);
        assertEquals(1, lead.get("fbo_ids").split(",").length);

        // the cart is emptied and started again under a new id
        assertTrue(AppTestSupport.cartRows().isEmpty());
        assertEquals(cartId, prefs().getString("lastCartID", ""));
        assertFalse(cartId.equals(prefs().getString("cartID", "")));
        // The old cart is emptied on the server as well; this is polled because that request
        // finishes after the screen updates.
        assertTrue(AppTestSupport.idleUntil(() -> stubserver.StubServer.cart(cartId).isEmpty(), 10000));

        // Drawer position 11 opens the inquiry history, which appears once its list is shown.
        menu(root, 11);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.InquiryList) != null, 5000));
        List<String> inquiries = rowTexts((ViewGroup) AppTestSupport.findShown(root, R.id.InquiryList), R.id.franName);
        assertTrue(inquiries.toString(), inquiries.contains(franchise) && inquiries.contains(business));
        // Both rows carry today's date in month/day/year form, for example 03/07/2025 for the
        // seventh of March.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals(Arrays.asList(today, today), rowTexts((ViewGroup) AppTestSupport.findShown(root, R.id.InquiryList), R.id.dateText));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void requestForMyListOnTablet() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        String franchise = tick(root, 0);
        quickBusinessSearch(activity, root);
        String business = tick(root, 0);
        openFormFromMyList(root);
        fillForm(root, "Tia", "tia.tablet@lead-test.example", "Under $50,000");
        submit(root);

        // the tablet's own confirmation layout
        assertNotNull(AppTestSupport.findText(root, "went to 2 of 2"));
        // The "Under $50,000" range sends a minimum of 0.
        assertEquals("0", lastLead("tia.tablet@lead-test.example").get("min_capital"));

        menu(root, 11);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.InquiryList) != null, 5000));
        // The tablet history is a ListView, so its adapter count gives the two inquiries even if
        // fewer rows are laid out.
        assertEquals(2, ((ListView) AppTestSupport.findShown(root, R.id.InquiryList)).getCount());
        assertNotNull(AppTestSupport.findText(root, franchise));
        assertNotNull(AppTestSupport.findText(root, business));
    }

    @Test
    public void emptyFirstNameIsRefusedWithItsAlert() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        tick(root, 0);
        openFormFromMyList(root);
        fillForm(root, "", "no.name@lead-test.example", "Under $50,000");
        AppTestSupport.tap(root.findViewById(R.id.submitBtn));
        AppTestSupport.idleFor(500);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // the server's text for code 20, not the built-in one
        assertEquals("Please enter your first name.", shadowOf(alert).getMessage().toString().trim());
        // No lead under this address reached the server, and the form is still shown for a
        // correction.
        assertNull(lastLead("no.name@lead-test.example"));
        assertNotNull(AppTestSupport.findShown(root, R.id.submitBtn));
    }

    @Test
    public void visitorInTheEuAgreesBeforeTheForm() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        // inEU is set only once geoData is present, after the location lookup has answered.
        assertTrue(AppTestSupport.idleUntil(() -> activity.geoData != null, 10000));
        activity.inEU = true;
        tick(root, 0);
        AppTestSupport.tap(root.findViewById(R.id.mainMyListBtn));
        waitForMyList(root);
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.requestBtn));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.agreeBtn) != null, 5000));
        // Before agreement the form's Submit button is not shown.
        assertNull(AppTestSupport.findShown(root, R.id.submitBtn));

        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.agreeBtn));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.submitBtn) != null, 5000));
        fillForm(root, "Eva", "eva.eu@lead-test.example", "Under $50,000");
        submit(root);
        assertTrue(onScreen(AppTestSupport.findText(root, SENT_BANNER)));
        // The single ticked franchise is sent as one id.
        assertEquals(1, lastLead("eva.eu@lead-test.example").get("fbo_ids").split(",").length);
    }

    @Test
    public void secondRequestForTheSameItemIsADuplicate() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        String franchise = tick(root, 0);
        openFormFromMyList(root);
        fillForm(root, "Dan", "dan.twice@lead-test.example", "Under $50,000");
        submit(root);

        // Back goes to the results; the form keeps the last request's values
        AppTestSupport.idleFor(1100);
        // Back from the confirmation returns to the same results, so row 0 is the franchise ticked
        // the first time.
        activity.onBackPressed();
        waitForResults(activity, root, "Franchises");
        assertEquals(franchise, tick(root, 0));
        openFormFromMyList(root);
        // The investment spinner moves off its first entry once the earlier values are filled back
        // in, so Submit sends those values.
        assertTrue(AppTestSupport.idleUntil(() -> ((Spinner) root.findViewById(R.id.investmentSpinner)).getSelectedItemPosition() > 0, 10000));
        submit(root);

        // a duplicate is not offered again, leaves My List, and is neither recorded nor counted again
        assertNull(AppTestSupport.findShown(root, R.id.failBtn));
        assertTrue(AppTestSupport.cartRows().isEmpty());
        // The lead counter still starts with 1, so the duplicate did not add to it; the assertion
        // message shows the stored value.
        assertTrue(prefs().getString("LeadCountDate", ""), prefs().getString("LeadCountDate", "").startsWith("1,"));
        menu(root, 11);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.InquiryList) != null, 5000));
        // The history still holds one inquiry.
        assertEquals(1, ((ListView) AppTestSupport.findShown(root, R.id.InquiryList)).getCount());
    }

    @Test
    public void franchisesAskingMoreThanTheRangeAreResentWithTheLargestMinimum() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        tick(root, "Speedy Lube Center");
        tick(root, "Corner Slice Pizza");
        tick(root, "Golden Years Home Care");
        openFormFromMyList(root);
        fillForm(root, "Rex", "rex.resend@lead-test.example", "$50,000 - $100,000");
        submit(root);

        // all ask more than $50,000: they stay in My List and ReSubmit is offered
        assertTrue(onScreen(AppTestSupport.findText(root, FAIL_BANNER)));
        // All three franchises remain in the cart.
        assertEquals(3, AppTestSupport.cartRows().size());
        // animations off (a device setting): the screen is gone before the answer, as on a slow network
        ValueAnimator.setDurationScale(0f);
        // ReSubmit sends again; the 20 second wait covers the send finishing after its screen has
        // gone.
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.failBtn));
        assertTrue(AppTestSupport.idleUntil(() -> onScreen(AppTestSupport.findText(root, SENT_BANNER)), 20000));

        // sent again with the largest minimum in My List, Corner Slice Pizza's $150,000
        Map<String, String> lead = lastLead("rex.resend@lead-test.example");
        assertEquals("150000", lead.get("min_capital"));
        // All three franchises are in the second send.
        assertEquals(3, lead.get("fbo_ids").split(",").length);
        assertTrue(AppTestSupport.cartRows().isEmpty());
    }

    @Test
    public void recommendedFranchisesLeaveOutTheOnesAsked() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        String franchise = tick(root, 0);
        openFormFromMyList(root);
        fillForm(root, "Sam", "sam.similar@lead-test.example", "Under $50,000");
        submit(root);

        // The success button asks for recommended franchises; the wait ends when loading is done,
        // the success layer is gone and rows exist.
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.successBtn));
        assertTrue(AppTestSupport.idleUntil(() -> activity.spinner.getVisibility() != View.VISIBLE
                && AppTestSupport.findShown(root, R.id.success_layer) == null && rowCount(root) > 0, 20000));
        // allNames scrolls the whole list, so rows below the first screen are checked as well.
        List<String> names = allNames(root);
        assertFalse(names.isEmpty());
        assertFalse(names.toString(), names.contains(franchise));
    }

    @Test
    @Config(qualifiers = "de")
    public void inquiryHistoryShowsTheDateOnAGermanDevice() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        tick(root, 0);
        openFormFromMyList(root);
        fillForm(root, "Gus", "gus.german@lead-test.example", "Under $50,000");
        submit(root);

        menu(root, 11);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.InquiryList) != null, 5000));
        // The expected date uses the numeric MM/dd/yyyy pattern, which gives the same text under a
        // German locale, so the history must not use a German date order.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals(Arrays.asList(today), rowTexts((ViewGroup) AppTestSupport.findShown(root, R.id.InquiryList), R.id.dateText));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void confirmationShownAgainCountsAndRecordsItsLeadsOnce() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        tick(root, 0);
        quickBusinessSearch(activity, root);
        tick(root, 0);
        openFormFromMyList(root);
        fillForm(root, "Una", "una.once@lead-test.example", "Under $50,000");
        submit(root);
        // The first submit counts its leads once.
        assertTrue(prefs().getString("LeadCountDate", "").startsWith("1,"));

        // a tap off the confirmation's rows and buttons reaches the results list under it: a
        // listing opens over the confirmation, and Back shows the confirmation again
        ListView list = (ListView) activity.findViewById(R.id.resultsListTablet);
        AppTestSupport.idleFor(1100);
        // A click on the first result row while the confirmation is up, after waiting just over a
        // second.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The listing opens as a fragment tagged "profile"; the wait ends once it is visible.
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("profile") != null
                && activity.getFragmentManager().findFragmentByTag("profile").isVisible(), 10000));
        activity.onBackPressed();
        // Back returns to the confirmation, found again by its text.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "went to 2 of 2") != null, 10000));

        // Showing the confirmation a second time must not raise the counter.
        assertTrue(prefs().getString("LeadCountDate", ""), prefs().getString("LeadCountDate", "").startsWith("1,"));
        menu(root, 11);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.InquiryList) != null, 5000));
        // Two inquiries, one per item, not a second pair.
        assertEquals(2, ((ListView) AppTestSupport.findShown(root, R.id.InquiryList)).getCount());
    }

    @Test
    public void refusedResendShowsOneAlert() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        waitForResults(activity, root, "Franchises");
        tick(root, "Speedy Lube Center");
        tick(root, "Corner Slice Pizza");
        tick(root, "Golden Years Home Care");
        openFormFromMyList(root);
        fillForm(root, "Flo", "flo.refused@lead-test.example", "$50,000 - $100,000");
        submit(root);
        assertTrue(onScreen(AppTestSupport.findText(root, FAIL_BANNER)));

        // The next lead request is answered with a fail status and a message.
        stubserver.StubServer.answerNext("leadservices.php", "{\"status\":\"fail\",\"message\":\"Please try again later.\"}");
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.failBtn));
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AppTestSupport.idleFor(500);
        // Of all dialogs the shadow has seen, exactly one is still showing once things settle.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    // ---- the path a user takes

    private static SharedPreferences prefs() {
        // The app's private preferences file, holding the cart ids and the lead counter read by
        // these tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
    }

    static ViewGroup results(View root) {
        // The phone list is tried first; on a tablet the ListView is returned, and null when
        // neither is shown.
        View list = AppTestSupport.findShown(root, R.id.resultsList);
        return (ViewGroup) (list != null ? list : AppTestSupport.findShown(root, R.id.resultsListTablet));
    }

    static int rowCount(View root) {
        ViewGroup list = results(root);
        // No list on screen counts as zero rows, so waits keep polling instead of failing.
        return list == null ? 0 : list.getChildCount();
    }

    static void waitForResults(MainActivity activity, View root, String kind) {
        // The title's ending tells franchise results from business ones, so a wait for one kind
        // ignores the other.
        assertTrue(AppTestSupport.idleUntil(() -> activity.spinner.getVisibility() != View.VISIBLE && rowCount(root) > 0
                && ((TextView) root.findViewById(R.id.mainTitle)).getText().toString().endsWith(kind), 20000));
    }

    /** Ticks a result row's box, which puts it in My List; answers the row's name. */
    static String tick(View root, int row) {
        // Works on laid-out children only, so the row must already be on screen.
        View view = results(root).getChildAt(row);
        view.findViewById(R.id.checkBox).performClick();
        // The 300 ms idle lets the tick reach My List before the next step.
        AppTestSupport.idleFor(300);
        return ((TextView) view.findViewById(R.id.franName)).getText().toString();
    }

    /** Ticks the box of the phone's results row with this name, scrolling to it. */
    static void tick(View root, String name) {
        // Cast to RecyclerView, so this overload works on the phone layout only.
        RecyclerView list = (RecyclerView) results(root);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and awaited because the RecyclerView binds only rows
            // near the visible area.
            list.scrollToPosition(i);
            final int position = i;
            assertTrue(AppTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.franName)).getText().toString().equals(name)) {
                row.findViewById(R.id.checkBox).performClick();
                AppTestSupport.idleFor(300);
                return;
            }
        }
        // No row matched this name after every position was checked.
        throw new AssertionError("no row " + name);
    }

    /**
     * Clicks the drawer's item at this position, with a null row view and the position passed as
     * the id.
     */
    static void menu(View root, int position) {
        ((ListView) root.findViewById(R.id.drawerList)).performItemClick(null, position, position);
    }

    /** The drawer's Quick Business Search with its first choices, then its Search button. */
    static void quickBusinessSearch(MainActivity activity, View root) {
        // Position 6 opens Quick Business Search; the search waits until all three spinners have
        // items.
        menu(root, 6);
        assertTrue(AppTestSupport.idleUntil(() -> loaded(root, R.id.catSpinner) && loaded(root, R.id.stateSpinner)
                && loaded(root, R.id.investmentSpinner), 20000));
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.requestBtn));
        waitForResults(activity, root, "Businesses");
    }

    static boolean loaded(View root, int spinnerId) {
        // findShown may return null or another view type; the instanceof check covers both.
        View spinner = AppTestSupport.findShown(root, spinnerId);
        return spinner instanceof Spinner && ((Spinner) spinner).getAdapter() != null && ((Spinner) spinner).getAdapter().getCount() > 0;
    }

    private static void waitForMyList(View root) {
        // My List is ready once both its list and its request button are shown.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.myListListView) != null
                && AppTestSupport.findShown(root, R.id.requestBtn) != null, 10000));
    }

    static void openFormFromMyList(View root) {
        // Taps My List, waits for it, then taps its request button; the form is ready once Submit
        // is shown.
        AppTestSupport.tap(root.findViewById(R.id.mainMyListBtn));
        waitForMyList(root);
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.requestBtn));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.submitBtn) != null, 5000));
    }

    /** Types the form's fields (a US address) and picks the investment range by its label and the first time frame. */
    static void fillForm(View root, String firstName, String email, String investment) {
        Spinner investments = (Spinner) root.findViewById(R.id.investmentSpinner);
        // The investment list is awaited until it has more than one entry before any field is
        // filled.
        assertTrue(AppTestSupport.idleUntil(() -> investments.getAdapter() != null && investments.getAdapter().getCount() > 1, 10000));
        ((EditText) root.findViewById(R.id.firstNameText)).setText(firstName);
        ((EditText) root.findViewById(R.id.lastNameText)).setText("Tester");
        ((EditText) root.findViewById(R.id.emailText)).setText(email);
        ((EditText) root.findViewById(R.id.phoneText)).setText("512 555 0101");
        ((EditText) root.findViewById(R.id.addressText)).setText("1 Main St");
        ((EditText) root.findViewById(R.id.zipText)).setText("78701");
        ((EditText) root.findViewById(R.id.countryText)).setText("USA");
        // Every entry is compared with the label and a match is selected; if none matches, the
        // selection stays as it was.
        for (int i = 0; i < investments.getAdapter().getCount(); i++) {
            if (((Investment) investments.getAdapter().getItem(i)).getInvestment().equals(investment)) {
                investments.setSelection(i);
            }
        }
        ((Spinner) root.findViewById(R.id.timeFrameSpinner)).setSelection(1);
    }

    /** Taps Submit and waits for the confirmation: its rows, or for franchises alone its outcome. */
    static void submit(View root) {
        // Waits up to 20 seconds for any of the three outcomes, since a franchise-only request may
        // show a layer instead of rows.
        AppTestSupport.tap(root.findViewById(R.id.submitBtn));
        assertTrue(AppTestSupport.idleUntil(() -> {
            View list = AppTestSupport.findShown(root, R.id.conformationList);
            return list instanceof ViewGroup && ((ViewGroup) list).getChildCount() > 0
                    || AppTestSupport.findShown(root, R.id.success_layer) != null || AppTestSupport.findShown(root, R.id.fail_layer) != null;
        }, 20000));
    }

    /** The names of every row of the phone's results list, scrolling it through. */
    static List<String> allNames(View root) {
        RecyclerView list = (RecyclerView) results(root);
        List<String> names = new ArrayList<>();
        // Scrolls to each adapter position and waits for its holder so rows never laid out are
        // still read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            final int position = i;
            assertTrue(AppTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.franName)).getText().toString());
        }
        return names;
    }

    static List<String> rowTexts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Rows with no TextView under this id are skipped, so the result can be shorter than the
        // child count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** Whether any of the view is on the screen (a view collapsed to no height is not). */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect returns false when no part of the view is visible.
        return view != null && view.getGlobalVisibleRect(new Rect());
    }

    private static Map<String, String> lastLead(String email) {
        Map<String, String> last = null;
        // Later matches replace earlier ones, so the last recorded lead for the address wins; null
        // when none exists.
        for (Map<String, String> lead : stubserver.StubServer.leads()) {
            if (email.equals(lead.get("email"))) {
                last = lead;
            }
        }
        return last;
    }
}
