/*
 * Exercises the franchise alert calls against the test server, each test on a freshly launched
 * MainActivity whose ANDROID_ID is set to its own device id. Requests go through call, which hands
 * each request a callback that records success and JSON, idles until that callback fires, and
 * asserts a successful JSON answer. The first test follows add, list, delete and the status
 * toggles. The second checks refusals and the offline path. The third checks that repeated calls
 * start no new Volley dispatcher threads and that a refusal arriving after finish shows no dialog.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Classes.FranchiseAlertsClass;
import priteRex.Classes.SearchClass;

/**
 * Job 17: franchise alerts. Nothing in the app calls FranchiseAlertsClass, so its calls are made
 * directly on the launched MainActivity; each test uses its own device id, as alerts are kept per device.
 */
@RunWith(RobolectricTestRunner.class)
public class FranchiseAlertsTest {

    /** What a call reported: success and the answer. */
    private static class Answer {
        final boolean ok;
        /**
         * Null when the call did not reach the server, as the offline check shows.
         */
        final JSONObject json;

        Answer(Boolean ok, JSONObject json) {
            // The Boolean from the callback is unboxed here, so a null ok would throw inside the
            // callback.
            this.ok = ok;
            this.json = json;
        }
    }

    /**
     * Set by launchAs at the start of each test, and read by the lambdas passed to call, so
     * launchAs must run before any request.
     */
    private MainActivity activity;

    @Test
    public void answersFollowWhatWasStored() throws Exception {
        launchAs("alerts-test-device-1");
        // A new device id starts with an empty results array, which is what makes the count of 1
        // after the add meaningful.
        assertEquals(0, call(cb -> FranchiseAlertsClass.getAlerts(activity, cb)).json.getJSONArray("results").length());

        Answer added = call(cb -> FranchiseAlertsClass.addAlert(activity, "token-1", "Food in Texas", "3", "50000", "150000", "TX", cb));
        // The add answer wraps its status in a results object, while getAlerts returns results as
        // an array.
        assertEquals("Success", added.json.getJSONObject("results").getString("status"));
        JSONArray list = call(cb -> FranchiseAlertsClass.getAlerts(activity, cb)).json.getJSONArray("results");
        assertEquals(1, list.length());
        // Every field comes back as a string, including the numeric category and investment
        // bounds, so each is compared as a string.
        JSONObject alert = list.getJSONObject(0);
        assertEquals("Food in Texas", alert.getString("title"));
        assertEquals("3", alert.getString("category"));
        assertEquals("50000", alert.getString("mininvestment"));
        assertEquals("150000", alert.getString("maxinvestment"));
        assertEquals("TX", alert.getString("statecode"));

        // The id is assigned by the server and is read from the listing, since the add answer is
        // only checked for its status.
        String id = alert.getString("id");
        Answer deleted = call(cb -> FranchiseAlertsClass.deleteAlerts(activity, id, cb));
        assertEquals("Success", deleted.json.getJSONObject("results").getString("status"));
        assertEquals(0, call(cb -> FranchiseAlertsClass.getAlerts(activity, cb)).json.getJSONArray("results").length());

        assertEquals("A", status());
        call(cb -> FranchiseAlertsClass.turnOff(activity, cb));
        assertEquals("I", status());
        call(cb -> FranchiseAlertsClass.turnOn(activity, cb));
        assertEquals("A", status());
    }

    @Test
    public void refusalsAreReported() throws Exception {
        launchAs("alerts-test-device-2");
        call(cb -> FranchiseAlertsClass.addAlert(activity, "token-2", "Services", "5", "10000", "90000", "FL", cb));
        // Clears any dialog left by the first add, so the latest dialog below can only come from
        // the refused one.
        ShadowAlertDialog.reset();

        // the same alert again is refused, and the server's message is shown
        JSONObject again = call(cb -> FranchiseAlertsClass.addAlert(activity, "token-2", "Services again", "5", "10000", "90000", "FL", cb))
                .json.getJSONObject("results");
        // The repeat uses the same token, category, bounds and state with a different title, and
        // is still refused.
        assertEquals("Failure", again.getString("status"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(again.getString("message"), shadowOf(dialog).getMessage().toString());
        // The refusal leaves the first alert as the only one stored.
        assertEquals(1, call(cb -> FranchiseAlertsClass.getAlerts(activity, cb)).json.getJSONArray("results").length());

        // deleting an alert that is not there
        assertEquals("Failure", call(cb -> FranchiseAlertsClass.deleteAlerts(activity, "999999", cb)).json.getJSONObject("results").getString("status"));

        // offline: (false, null) before the call returns
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // call cannot be used here because it asserts success. The answer is read straight after
        // the request, with no idling.
        AtomicReference<Answer> offline = new AtomicReference<>();
        FranchiseAlertsClass.getAlerts(activity, (ok, json) -> offline.set(new Answer(ok, json)));
        assertNotNull(offline.get());
        assertFalse(offline.get().ok);
        assertNull(offline.get().json);
    }

    @Test
    public void callsShareTheirThreadsAndALateRefusalShowsNoDialog() throws Exception {
        launchAs("alerts-test-device-3");
        // The thread count below is only taken once geoData is set, waiting up to 15000 ms for it.
        assertTrue(AppTestSupport.idleUntil(() -> activity.geoData != null, 15000));
        call(cb -> FranchiseAlertsClass.addAlert(activity, "token-3", "Retail", "4", "10000", "90000", "GA", cb));
        // Counted after one call has already run, so three more getStatus calls must reuse the
        // same dispatcher threads. Any rise in the count fails the equality.
        long threads = dispatchers();
        for (int i = 0; i < 3; i++) {
            status();
        }
        assertEquals(threads, dispatchers());

        // the same alert again, and the user leaves before the refusal arrives: reported, with no dialog
        ShadowAlertDialog.reset();
        // finish runs in the same consumer right after the request is made, so the activity is
        // finishing before the refusal arrives. The callback must still report success with the
        // server's Failure answer.
        Answer again = call(cb -> {
            FranchiseAlertsClass.addAlert(activity, "token-3", "Retail again", "4", "10000", "90000", "GA", cb);
            activity.finish();
        });
        assertEquals("Failure", again.json.getJSONObject("results").getString("status"));
        // No dialog is shown for a refusal that arrives after the activity has finished.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The request threads that are running. */
    private static long dispatchers() {
        // Counts live NetworkDispatcher threads across the whole process, not only those started
        // for this activity.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private void launchAs(String deviceId) {
        activity = AppTestSupport.launch(true);
        // Set right after launch and before any alert call, so each request in the test reports
        // this device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    private String status() throws Exception {
        return call(cb -> FranchiseAlertsClass.getStatus(activity, cb)).json.getJSONObject("results").getString("status");
    }

    /** Makes the call and waits for its callback, which must report success with an answer. */
    private static Answer call(Consumer<SearchClass.SearchClassCallback> request) {
        // The AtomicReference lets the callback lambda hand its answer back to this method.
        AtomicReference<Answer> answer = new AtomicReference<>();
        request.accept((ok, json) -> answer.set(new Answer(ok, json)));
        // Fails if no answer arrives within 15000 ms. ok is checked before json, so an offline or
        // failed call is reported as not reaching the server.
        assertTrue("answered", AppTestSupport.idleUntil(() -> answer.get() != null, 15000));
        assertTrue("reached the server", answer.get().ok);
        assertNotNull("a JSON answer", answer.get().json);
        return answer.get();
    }
}
