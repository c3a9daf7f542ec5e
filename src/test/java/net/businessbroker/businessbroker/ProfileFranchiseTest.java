/*
 * Drives the franchise profile on the phone and tablet layouts. A home row opens the profile, and
 * the test checks its texts, logo, quick fact, testimonial and single video thumbnail. It then
 * ticks and unticks the My List box, comparing the local cart rows, the header badge and the
 * server cart. Next it taps the request button twice: first for the lead form, then, after a back
 * press and a forced inEU flag, for the EU notice. serverCart reads the session id the app stored
 * in its preferences to fetch the server's copy of the same cart.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The franchise profile from a franchise row: details, logo, quick facts, testimonials, videos, the
 * My List box (local cart, server cart, badge) and the request button (lead form, or EUPopup in the EU).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFranchiseTest {

    @Test
    public void franchiseProfile() {
        profileFromRow();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void franchiseProfileTablet() {
        profileFromRow();
    }

    private void profileFromRow() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        // The home rows arrive asynchronously, so the row is awaited before openResult can find
        // it.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Speedy Lube Center") != null, 20000));

        AppTestSupport.openResult(activity, "Speedy Lube Center");
        // The profile counts as ready only when its My List box is shown and enabled and the logo
        // image has arrived; reading the texts earlier could see empty fields.
        assertTrue(AppTestSupport.idleUntil(() -> loaded(root) && AppTestSupport.isLoadedImage((ImageView) root.findViewById(R.id.franLogo)), 20000));
        assertEquals("Speedy Lube Center", text(root, R.id.franName));
        assertEquals("Cash Required: $95,000", text(root, R.id.franInvestment));
        assertEquals("Quick oil changes and car care in about fifteen minutes.", text(root, R.id.franDesc));
        assertNotNull(AppTestSupport.findText(root.findViewById(R.id.quickFactList), "Two weeks at the home office"));
        assertNotNull(AppTestSupport.findText(root.findViewById(R.id.testimonialList), "We opened our second bay within two years."));
        LinearLayout videos = root.findViewById(R.id.videoList);
        assertEquals(1, videos.getChildCount());
        // The video thumbnail loads apart from the profile, so it gets its own wait.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.isLoadedImage((ImageView) videos.getChildAt(0).findViewById(R.id.video)), 20000));

        // the box adds to My List here and on the server, then takes it off again
        AppTestSupport.tap(root.findViewById(R.id.franCheckBox));
        assertEquals("[101 true Speedy Lube Center $95,000]", AppTestSupport.cartRows().toString());
        assertEquals("1", text(root, R.id.mainBadge));
        // The tap changes the local cart and the badge at once, but the server copy is updated in
        // the background, so it is polled.
        assertTrue(AppTestSupport.idleUntil(() -> serverCart().size() == 1, 10000));
        assertEquals("Speedy Lube Center", serverCart().get(0).get("name"));
        AppTestSupport.tap(root.findViewById(R.id.franCheckBox));
        assertEquals("[]", AppTestSupport.cartRows().toString());
        assertEquals("0", text(root, R.id.mainBadge));
        assertTrue(AppTestSupport.idleUntil(() -> serverCart().isEmpty(), 10000));

        // requesting puts the franchise in My List and opens the lead form
        AppTestSupport.tap(root.findViewById(R.id.rightBtn));
        // The request adds the franchise to My List before the form opens, so one cart row and a
        // badge of 1 show up although the box was left unticked.
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("leadForm") != null, 5000));
        assertEquals("[101 true Speedy Lube Center $95,000]", AppTestSupport.cartRows().toString());
        assertEquals("1", text(root, R.id.mainBadge));

        // in the EU the request opens the EU notice instead
        activity.onBackPressed();
        // The back press removes the lead form. inEU is forced only after the profile is ready
        // again and the location lookup has answered, so the next tap takes the EU branch.
        assertTrue(AppTestSupport.idleUntil(() -> loaded(root) && activity.geoData != null, 20000));
        activity.inEU = true;
        AppTestSupport.tap(root.findViewById(R.id.rightBtn));
        assertTrue(AppTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("EUPopup") != null, 5000));
        // The lead form removed by the back press stays gone, because the EU branch opens only the
        // notice.
        assertNull(activity.getFragmentManager().findFragmentByTag("leadForm"));
    }

    private static boolean loaded(View root) {
        View box = AppTestSupport.findShown(root, R.id.franCheckBox);
        // While the profile is still loading there is no enabled box, so this stays false until
        // the profile is usable.
        return box != null && box.isEnabled();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<Map<String, String>> serverCart() {
        // The server keys the cart by the cartID the app keeps in FranCostPref, so this reads the
        // same session the app writes to.
        String session = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).getString("cartID", "");
        return stubserver.StubServer.cart(session);
    }
}
