/*
 * Walks through the first-run quiz on a launch with false and checks, after each page, the answers
 * StubServer recorded under the device id. Each test writes ANDROID_ID after launch, giving the
 * recorded answers a key of its own. The recorded value after each page holds only that page's
 * answers: goals first, then the category, then the investment range, each replacing the one
 * before. After the range the personalized results load under an overlay, and its button reveals
 * the list with the menu. The other tests check that later answers reuse the first request's queue
 * and that a changed or repeated answer is recorded only as the last one.
 */
package net.businessbroker.businessbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first-run quiz: each answer reported to the server, then the franchises that match the
 * answers in the main list under PersonalizeFragment, whose button shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Test
    public void quizGivesPersonalizedResults() {
        quiz("onboarding-phone");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void quizGivesPersonalizedResultsTablet() {
        quiz("onboarding-tablet");
    }

    @Test
    public void reportingAnAnswerStartsNoRequestQueue() {
        MainActivity activity = AppTestSupport.launch(false);
        // The id is set before any answer is sent, so every report from this run is filed under
        // this key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "onboarding-queue");
        View root = AppTestSupport.root(activity);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "we helped over") != null, 20000));
        root.findViewById(R.id.check2).performClick();
        AppTestSupport.tap(root.findViewById(R.id.page1Btn));
        // The second goal box is recorded as [2].
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.asList(2).equals(stubserver.StubServer.quizAnswers().get("onboarding-queue")), 10000));
        // the next answer goes through the queue the first one used
        int threads = FranchiseSearchTest.volleyThreads();
        AppTestSupport.tap(root.findViewById(R.id.page2Btn));
        AppTestSupport.tap(root.findViewById(R.id.btn1));
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.asList(6).equals(stubserver.StubServer.quizAnswers().get("onboarding-queue")), 10000));
        // An unchanged count means the category answer went through the existing queue instead of
        // starting a new one.
        assertEquals(threads, FranchiseSearchTest.volleyThreads());
    }

    private void quiz(String udid) {
        MainActivity activity = AppTestSupport.launch(false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        View root = AppTestSupport.root(activity);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "we helped over") != null, 20000));

        // nothing checked: the page stays and nothing is reported
        AppTestSupport.tap(root.findViewById(R.id.page1Btn));
        // The idle gives any report time to arrive; the page staying and no record for this id
        // show the empty page was refused.
        AppTestSupport.idleFor(1000);
        assertTrue(root.findViewById(R.id.page1).isShown());
        assertNull(stubserver.StubServer.quizAnswers().get(udid));

        // goals: boxes 1 and 3
        root.findViewById(R.id.check1).performClick();
        root.findViewById(R.id.check3).performClick();
        AppTestSupport.tap(root.findViewById(R.id.page1Btn));
        // Boxes one and three are reported together as one list, in box order.
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.asList(1, 3).equals(stubserver.StubServer.quizAnswers().get(udid)), 10000));
        assertTrue(root.findViewById(R.id.page2).isShown());
        AppTestSupport.tap(root.findViewById(R.id.page2Btn));

        // category: Automotive
        AppTestSupport.tap(root.findViewById(R.id.btn1));
        // The recorded value is now [6] alone, so the category report replaced the goals instead
        // of adding to them.
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.asList(6).equals(stubserver.StubServer.quizAnswers().get(udid)), 10000));
        assertTrue(root.findViewById(R.id.page4).isShown());

        // investment: $50K-$100K; the one Automotive franchise in that range is the result
        AppTestSupport.tap(root.findViewById(R.id.valuebtn2));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Your Personalized Results") != null
                && "1 Franchises".equals(text(root, R.id.mainTitle)) && activity.spinner.getVisibility() != View.VISIBLE, 20000));
        // The range answer is recorded as [13], replacing the category.
        assertEquals(Arrays.asList(13), stubserver.StubServer.quizAnswers().get(udid));
        // The overlay still covers the main list, so the franchise row is not yet among the
        // visible texts.
        assertFalse(AppTestSupport.visibleTexts(root).contains("Speedy Lube Center"));

        // the button shows the results, with the menu
        AppTestSupport.tap(root.findViewById(R.id.resultsBtn));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Your Personalized Results") == null, 5000));
        List<String> texts = AppTestSupport.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("Speedy Lube Center"));
        assertTrue(root.findViewById(R.id.mainMenuBtn).isShown());
        // An empty back stack means the overlay was removed rather than left to be popped.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    /** The count failing leaves the quiz usable; a changed or repeated answer is reported once, as the last one given. */
    @Test
    public void answersGivenAgainReplaceTheEarlierOnes() {
        // A null answer for the count request makes that request fail, so the page below must
        // still become usable without the count text.
        stubserver.StubServer.answerNext("helped_last_month.php", (String) null);
        MainActivity activity = AppTestSupport.launch(false);
        String udid = "onboarding-again";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        View root = AppTestSupport.root(activity);
        // The wait is on the first page and its blocker rather than on the count text, which does
        // not appear here.
        assertTrue(AppTestSupport.idleUntil(() -> root.findViewById(R.id.page1).isShown()
                && root.findViewById(R.id.blocker).getVisibility() == View.GONE, 10000));

        root.findViewById(R.id.check2).performClick();
        AppTestSupport.tap(root.findViewById(R.id.page1Btn));
        AppTestSupport.tap(root.findViewById(R.id.page2Btn));
        AppTestSupport.tap(root.findViewById(R.id.btn1));
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.asList(6).equals(stubserver.StubServer.quizAnswers().get(udid)), 10000));

        // back to the categories for another: only Food is the answer
        AppTestSupport.tap(root.findViewById(R.id.backBtn));
        assertTrue(root.findViewById(R.id.page3).isShown());
        AppTestSupport.tap(root.findViewById(R.id.btn2));
        // Food's answer [7] replaces Automotive's [6].
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.asList(7).equals(stubserver.StubServer.quizAnswers().get(udid)), 10000));

        // a double tap on a range: reported once more as itself, and one search
        long searches = searches();
        AppTestSupport.tap(root.findViewById(R.id.valuebtn2));
        // The second click bypasses tap's idling, so both land before the first one's work
        // finishes.
        root.findViewById(R.id.valuebtn2).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "Your Personalized Results") != null
                && activity.spinner.getVisibility() != View.VISIBLE, 20000));
        // The extra idle lets any second report or search arrive before they are counted.
        AppTestSupport.idleFor(2000);
        assertEquals(Arrays.asList(13), stubserver.StubServer.quizAnswers().get(udid));
        // The double tap produced a single search, and the report still holds one answer.
        assertEquals(searches + 1, searches());
    }

    private static long searches() {
        // Only requests containing this query fragment are counted, which is the search that Food
        // and the chosen range lead to.
        return stubserver.StubServer.requests().stream().filter(r -> r.contains("name=searchresults2&category=11&mincapital=50000&")).count();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
