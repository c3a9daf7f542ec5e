/*
 * Opens pages from the side drawer and checks what each does: web pages through the last URL their
 * WebView shadow loaded, Help through the disclaimer fragment its button adds, and the listing
 * page through the dialog each of its buttons raises before a browser intent. Every page is
 * reached through openFromMenu, which clicks the menu button, finds the drawer entry by its
 * MenuListItem title and fails the test if none matches. Phone and xlarge-land runs share the same
 * helpers and differ only in the container id or the set of buttons they pass. The tracking test
 * reads the logged entries instead of the views.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 15: the FAQ, privacy and Facebook pages, Help with its disclaimer, and "List Your Business". */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Each browser intent started from the listing page must carry this address.
     */
    private static final String SELL_PAGE = "https://www.listings.example/services/sell_page2.aspx";

    @Test
    public void webPagesLoadTheirUrls() {
        checkWebPages();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void webPagesLoadTheirUrlsOnTablet() {
        checkWebPages();
    }

    @Test
    public void helpOpensDisclaimer() {
        checkHelp(R.id.fragment_container);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void helpOpensDisclaimerOnTablet() {
        checkHelp(R.id.fragment_container2);
    }

    @Test
    public void adPageAsksBeforeOpeningTheBrowser() {
        checkAdPage(R.id.startBtn, R.id.footer, R.id.contentBody);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void adPageAsksBeforeOpeningTheBrowserOnTablet() {
        // The tablet layout has a second content body button, so it is checked too.
        checkAdPage(R.id.startBtn, R.id.footer, R.id.contentBody, R.id.contentBody2);
    }

    @Test
    public void faqIsTrackedAsTheFaqPage() {
        MainActivity activity = AppTestSupport.launch(true);
        // Clearing the log leaves only entries from this navigation to inspect.
        ShadowLog.clear();
        loadedUrl(activity, "FAQ", R.id.faq_webview);
        // MainActivity.fragmentSiteCat logs each tracked page under "SiteCat"
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SiteCat")) {
            pages.add(item.msg);
        }
        // The FAQ must be tracked under its own name and not as the privacy page.
        assertTrue(pages.toString(), pages.toString().contains("eVar27= FAQ") && !pages.toString().contains("Privacy"));
    }

    private void checkWebPages() {
        MainActivity activity = AppTestSupport.launch(true);
        assertEquals("https://www.listings.example/faq.html", loadedUrl(activity, "FAQ", R.id.faq_webview));
        assertEquals("https://www.listings.example/services/generalservices.php?name=privacy",
                loadedUrl(activity, "Privacy Policy", R.id.activity_main_webview));
        assertEquals("https://www.facebook.example/businessbroker", loadedUrl(activity, "Facebook", R.id.activity_main_webview));
    }

    private String loadedUrl(MainActivity activity, String menuEntry, int webViewId) {
        openFromMenu(activity, menuEntry);
        View root = AppTestSupport.root(activity);
        assertTrue(menuEntry + " shown", AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, webViewId) != null, 5000));
        // The shadow reports the last URL given to this WebView, which is the page the entry
        // opened.
        return shadowOf((WebView) AppTestSupport.findShown(root, webViewId)).getLastLoadedUrl();
    }

    private void checkHelp(int container) {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        openFromMenu(activity, "Help");
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.getBtn) != null, 5000));
        AppTestSupport.tap(AppTestSupport.findShown(root, R.id.getBtn));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Disclaimer") != null, 5000));
        Fragment disclaimer = activity.getFragmentManager().findFragmentByTag("DisclaimerFragment");
        // The disclaimer's parent view is the container it was added to: fragment_container on
        // phone, fragment_container2 on tablet.
        assertEquals(container, ((View) disclaimer.getView().getParent()).getId());
        // The Help fragment is gone, so the disclaimer replaced it rather than stacking over it.
        assertNull("help closed", activity.getFragmentManager().findFragmentByTag("NewHelp"));
    }

    private void checkAdPage(int... buttons) {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        openFromMenu(activity, "List Your Business");
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.startBtn) != null, 5000));
        // Draining intents started earlier leaves getNextStartedActivity returning only what the
        // dialog buttons start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's permission request
        }

        // "No" stays in the app
        AlertDialog dialog = leavingDialog(activity, R.id.startBtn);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(100);
        // No started activity after the negative button means the app stayed open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (int button : buttons) {
            dialog = leavingDialog(activity, button);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idleFor(100);
            // Each positive button must start a VIEW intent for the sell page, checked per button
            // so a failure names it.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertNotNull(activity.getResources().getResourceEntryName(button) + " opens the browser", browser);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(SELL_PAGE, browser.getDataString());
        }
    }

    private AlertDialog leavingDialog(MainActivity activity, int button) {
        AppTestSupport.tap(AppTestSupport.findShown(AppTestSupport.root(activity), button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(activity.getResources().getResourceEntryName(button) + " asks first", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Leaving the app", shadowOf(dialog).getTitle().toString());
        // Resetting the shadow makes the next lookup return null unless the next tap raises a new
        // dialog, so a stale one cannot pass the check.
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Opens the drawer with the menu button and taps the entry with this title. */
    private static void openFromMenu(MainActivity activity, String title) {
        activity.findViewById(R.id.mainMenuBtn).performClick();
        // The short idle lets the drawer open and its list fill before it is read.
        AppTestSupport.idleFor(300);
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((MenuListItem) drawer.getItemAtPosition(i)).title.equals(title)) {
                // The click is made by position with a null view, which the drawer's item listener
                // receives like a user's tap.
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu entry " + title);
    }
}
