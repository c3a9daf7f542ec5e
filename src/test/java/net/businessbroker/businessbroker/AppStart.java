/*
 * Drives MainActivity the way a first-time user sees it and leaves a picture and text dump of
 * whatever it shows first. AppTestSupport does the launching, looper idling and view searches, and
 * firstScreenLoaded is the condition it polls on each step. The output folder comes from the
 * start.out system property and defaults to "target".
 */
package net.businessbroker.businessbroker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q -B test -Dtest=AppStart): launches the app as the launcher does, waits
 * for the first screen's data, writes a picture of it to start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Passing false leaves the first-run flag unset, so the onboarding quiz may come first;
        // firstScreenLoaded accepts either screen for that reason.
        final MainActivity activity = AppTestSupport.launch(false);
        final View root = AppTestSupport.root(activity);
        // A timeout does not fail the test; it still writes the picture and reports "NOT loaded".
        boolean loaded = AppTestSupport.idleUntil(() -> firstScreenLoaded(activity, root), 20000);
        // The extra half second lets animations and image loads settle before drawing.
        AppTestSupport.idleFor(500);

        // A zero width means no layout pass has run, and createBitmap rejects a zero size, so a
        // 1080x1920 layout is forced.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.out", "target"), "start.png");
        // Creates the folder so FileOutputStream does not fail when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        System.out.println("First screen " + (loaded ? "loaded" : "NOT loaded within 20 s") + "; picture: " + out.getAbsolutePath());
        // Only texts not hidden under a later opaque view are printed, in view-tree order.
        for (String text : AppTestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }

    // onboarding shows the count of people helped; the home shows the result rows
    private static boolean firstScreenLoaded(MainActivity activity, View root) {
        if (AppTestSupport.findText(root, "helped over") != null) {
            return true;
        }
        // The phone layout has resultsList and the tablet layout has resultsListTablet; findShown
        // gives null for an absent or hidden id.
        View list = AppTestSupport.findShown(root, R.id.resultsList);
        if (list == null) {
            list = AppTestSupport.findShown(root, R.id.resultsListTablet);
        }
        // At least one row and a hidden activity spinner together mean the results request has
        // finished.
        return list instanceof android.view.ViewGroup && ((android.view.ViewGroup) list).getChildCount() > 0
                && activity.spinner.getVisibility() != View.VISIBLE;
    }
}
