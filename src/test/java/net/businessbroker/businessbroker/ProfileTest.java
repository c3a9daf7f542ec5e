/*
 * Drives the business profile on the phone and tablet layouts. A quick search for California lists
 * the restaurant, and opening it shows its figures, which the test checks. It then ticks and
 * unticks the two linked My List boxes while checking the cart and every badge, and ends with the
 * request button: first the lead form, then the EU notice once inEU is forced. A separate test
 * feeds in a listing edited so that three figures read Not Disclosed, and checks how the profile
 * renders them.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The business profile from a business row: details, photo, the My List boxes and badges, and the
 * request button (lead form, or EUPopup in the EU).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void businessProfile() {
        profileFromRow();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void businessProfileTablet() {
        // Same path under the xlarge-land qualifier, where a third badge, myListNum, may exist.
        profileFromRow();
    }

    private void profileFromRow() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        // The search fills the results with the California listings, among them the row opened
        // next.
        AppTestSupport.quickBusinessSearch(activity, "California");

        AppTestSupport.openResult(activity, "Established Family Restaurant");
        // Ready means the blocker is gone and the business photo has loaded, so the figures below
        // are final.
        assertTrue(AppTestSupport.idleUntil(() -> loaded(root), 20000));
        assertEquals("Established Family Restaurant", text(root, R.id.name));
        assertEquals("Los Angeles, CA", text(root, R.id.stateText));
        assertEquals("Asking Price: $350,000", text(root, R.id.price));
        assertEquals("Annual Revenue: $900,000", text(root, R.id.revenue));
        assertEquals("$150,000", text(root, R.id.cashFlowText));
        assertEquals("$120,000", text(root, R.id.profitText));
        assertEquals("Not Disclosed", text(root, R.id.debtText));
        assertEquals("BB-5001", text(root, R.id.listingNumText));
        assertEquals("Retirement", text(root, R.id.sellingText));

        // either box adds the listing to My List and the other follows; the badges count it
        AppTestSupport.tap(root.findViewById(R.id.checkBoxView2));
        // One tap on checkBoxView2 stores a single cart row for listing 5001 and also ticks
        // checkBoxprofile, so the two boxes share one state.
        assertEquals("[5001 false]", AppTestSupport.cartRows().toString());
        assertTrue(((CheckBox) root.findViewById(R.id.checkBoxprofile)).isChecked());
        assertBadges(root, "1");
        // Unticking through the other box empties the cart and clears checkBoxprofile2, which
        // checks the link in the other direction.
        AppTestSupport.tap(root.findViewById(R.id.checkBoxprofile));
        assertEquals("[]", AppTestSupport.cartRows().toString());
        assertFalse(((CheckBox) root.findViewById(R.id.checkBoxprofile2)).isChecked());
        assertBadges(root, "0");

        // requesting puts the listing in My List and opens the lead form
        AppTestSupport.tap(root.findViewById(R.id.rightBtn));
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("leadForm") != null, 5000));
        // The request puts the listing back into My List before the form opens.
        assertEquals("[5001 false]", AppTestSupport.cartRows().toString());

        // in the EU the request opens the EU notice instead
        activity.onBackPressed();
        // Forcing inEU only after the profile and geoData are in place makes the next tap take the
        // EU branch.
        assertTrue(AppTestSupport.idleUntil(() -> loaded(root) && activity.geoData != null, 20000));
        activity.inEU = true;
        AppTestSupport.tap(root.findViewById(R.id.rightBtn));
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("EUPopup") != null, 5000));
        assertNull(activity.getFragmentManager().findFragmentByTag("leadForm"));
    }

    /** Figures the listing does not disclose are shown as such. */
    @Test
    public void undisclosedFiguresShowAsNotDisclosed() throws Exception {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        AppTestSupport.quickBusinessSearch(activity, "California");
        String listing;
        // Reads the reply for listing 5001 as served, so the edit below starts from the real
        // listing text.
        try (java.io.InputStream in = new java.net.URL("https://www.listings-portal.example/bfs-data.aspx?type=bfslisting&id=5001").openStream()) {
            listing = new String(in.readAllBytes(), "UTF-8");
        }
        // The pattern replaces the whole value of askingPrice, annualRevenue and annualCashFlow
        // and keeps the following tag, e.g. "<askingPrice>X<" becomes "<askingPrice>Not
        // Disclosed<"; the edited text is handed back for the next listing request.
        stubserver.StubServer.answerNext("type=bfslisting", listing.replaceAll("<(askingPrice|annualRevenue|annualCashFlow)>[^<]*<", "<$1>Not Disclosed<"));

        AppTestSupport.openResult(activity, "Established Family Restaurant");
        assertTrue(AppTestSupport.idleUntil(() -> loaded(root), 20000));
        // Ids are looked up inside the profile fragment's own view, so a view with the same id
        // elsewhere in the activity cannot answer.
        View profile = activity.getFragmentManager().findFragmentByTag("profile").getView();
        assertEquals("Asking Price: Not Disclosed", text(profile, R.id.price));
        assertEquals("Annual Revenue: Not Disclosed", text(profile, R.id.revenue));
        assertEquals("Not Disclosed", text(profile, R.id.cashFlowText));
        // Profit is not one of the three replaced fields, so it keeps its figure.
        assertEquals("$120,000", text(profile, R.id.profitText));
    }

    private static boolean loaded(View root) {
        View blocker = root.findViewById(R.id.blocker);
        // A missing blocker counts as not ready, as does a visible one or a photo not yet loaded.
        return blocker != null && blocker.getVisibility() == View.GONE && AppTestSupport.isLoadedImage((ImageView) root.findViewById(R.id.busImg));
    }

    private static void assertBadges(View root, String count) {
        assertEquals(count, text(root, R.id.mainBadge));
        assertEquals(count, text(root, R.id.footerBadgeText));
        // myListNum exists only in some layouts; where it is absent, just the two other badges are
        // compared.
        if (root.findViewById(R.id.myListNum) != null) {
            assertEquals(count, text(root, R.id.myListNum));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
