/*
 * Drives the feedback screen of a launched MainActivity under Robolectric. A tap with the text
 * field untouched must leave the server's feedback list unchanged and show no dialog. A tap after
 * typing must add one record holding the exact text and the device id, answered by a thank-you
 * alert.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Feedback: an empty text is not sent; a typed one is stored by the server, which thanks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void typedFeedbackIsSentAndEmptyIsNot() {
        MainActivity activity = AppTestSupport.launch(true);
        View root = AppTestSupport.root(activity);
        LeadTest.menu(root, 16);
        // The button is waited for rather than read at once after the menu call, and the test
        // fails if it is not shown within 5000 ms.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findShown(root, R.id.feedbackBtn) != null, 5000));
        // The count is taken before any tap, so the empty-tap check compares against whatever the
        // list already holds instead of assuming it is empty.
        int before = stubserver.StubServer.feedback().size();

        AppTestSupport.tap(root.findViewById(R.id.feedbackBtn));
        // A fixed wait is used here instead of idleUntil because the expected outcome is that
        // nothing happens. After 2000 ms there must still be no dialog and no new record.
        AppTestSupport.idleFor(2000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(before, stubserver.StubServer.feedback().size());

        // The text holds an ampersand and a newline, so the equality check below also shows that
        // both reach the server unaltered.
        String text = "Easy to use & quick.\nMore photos please";
        ((EditText) root.findViewById(R.id.feedback)).setText(text);
        AppTestSupport.tap(root.findViewById(R.id.feedbackBtn));
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The newest record is read as the last in the list. This relies on the record being
        // stored by the time the thank-you alert has appeared.
        Map<String, String> sent = stubserver.StubServer.feedback().get(stubserver.StubServer.feedback().size() - 1);
        assertEquals(text, sent.get("feedback"));
        assertEquals("test-device-1", sent.get("udid"));
        assertEquals("Thank you for your feedback.", shadowOf(alert).getMessage().toString());
    }
}
