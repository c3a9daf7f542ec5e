package net.businessbroker.businessbroker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What every job test needs: the stub server, MainActivity launched as the launcher does, bounded
 * idling of the main looper, and finding visible views.
 */
public class AppTestSupport {

    private static MainActivity activity;
    private static Bitmap frame;

    public static void startServer() {
        try {
            stubserver.StubServer.ensureStarted();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the stub server and MainActivity; firstRunDone skips the onboarding quiz. */
    public static MainActivity launch(boolean firstRunDone) {
        startServer();
        // a device has an Android id; Robolectric's has none until one is given
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        if (firstRunDone) {
            RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE)
                    .edit().putString("firstStartCheck", "false").commit();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition. The
     * looper's clock moves on with real time and a frame is drawn each step, as on a device, so
     * animations (the drawer's slide too), delayed posts and click debouncing run.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static void drawFrame() {
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Taps the view once the app's one-second click debounce (MainActivity.canClick) has passed. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    /** Waits for the spinner's entries, then picks the one shown as the given text; false when there is none. */
    public static boolean choose(android.widget.Spinner spinner, String text) {
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0, 10000);
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
                spinner.setSelection(i);
                idleFor(200);
                return true;
            }
        }
        return false;
    }

    /** Taps the shown result row with this name: the row itself on a phone, the list's item on a tablet. */
    public static void openResult(MainActivity activity, String name) {
        View view = findText(root(activity), name);
        android.widget.ListView tablet = (android.widget.ListView) activity.findViewById(R.id.resultsListTablet);
        idleFor(1100);
        if (tablet != null && tablet.isShown()) {
            int position = tablet.getPositionForView(view);
            tablet.performItemClick(view, position, position);
        } else {
            while (view.getId() != R.id.sResult) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    /** Runs the drawer's Quick Business Search for the state (shown name) and waits for the business rows. */
    public static void quickBusinessSearch(MainActivity activity, String state) {
        idleFor(1100);
        ((android.widget.ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, 6, 6);
        boolean shown = idleUntil(() -> {
            android.app.Fragment form = activity.getFragmentManager().findFragmentByTag("FindBusinessPopup");
            if (form == null || form.getView() == null || !form.getView().isShown()) {
                return false;
            }
            for (View v : shownViews(form.getView())) {
                if (v instanceof android.widget.Spinner && (((android.widget.Spinner) v).getAdapter() == null
                        || ((android.widget.Spinner) v).getAdapter().getCount() == 0)) {
                    return false;
                }
            }
            return true;
        }, 20000);
        if (!shown) {
            throw new AssertionError("no business search form");
        }
        View form = activity.getFragmentManager().findFragmentByTag("FindBusinessPopup").getView();
        if (!choose((android.widget.Spinner) form.findViewById(R.id.stateSpinner), state)) {
            throw new AssertionError("no state " + state);
        }
        tap(form.findViewById(R.id.requestBtn));
        if (!idleUntil(() -> findText(root(activity), " Businesses") != null && activity.spinner.getVisibility() != View.VISIBLE
                && !form.isShown(), 20000)) {
            throw new AssertionError("no business results");
        }
    }

    /** Whether Picasso has put what it loaded into the view (a placeholder is the plain resource drawable). */
    public static boolean isLoadedImage(android.widget.ImageView view) {
        android.graphics.drawable.Drawable drawable = view.getDrawable();
        return drawable instanceof android.graphics.drawable.BitmapDrawable && drawable.getClass() != android.graphics.drawable.BitmapDrawable.class;
    }

    /** My List as stored in the app's database: per row its id, isFranchise and, when set, fname and minCap. */
    public static List<String> cartRows() {
        List<String> rows = new ArrayList<>();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("franchiseAdvantageDB.db").getPath();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor c = db.rawQuery("SELECT id, isFranchise, fname, minCap FROM tblCart", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0) + " " + c.getString(1));
                for (int i = 2; i < 4; i++) {
                    row.append(c.isNull(i) ? "" : " " + c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    public static View root(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first shown view whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        for (View v : shownViews(root)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** The first shown view with this id, or null. */
    public static View findShown(View root, int id) {
        for (View v : shownViews(root)) {
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    /** The non-empty texts of every shown TextView not covered by an opaque view drawn after it. */
    public static List<String> visibleTexts(View root) {
        List<View> views = shownViews(root);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0 && !covered(views, i)) {
                texts.add(((TextView) v).getText().toString().trim());
            }
        }
        return texts;
    }

    private static boolean covered(List<View> views, int index) {
        Rect rect = new Rect();
        views.get(index).getGlobalVisibleRect(rect);
        for (int j = index + 1; j < views.size(); j++) {
            View over = views.get(j);
            Rect overRect = new Rect();
            if (over.getBackground() != null && over.getBackground().getOpacity() == PixelFormat.OPAQUE
                    && over.getGlobalVisibleRect(overRect) && overRect.contains(rect)) {
                return true;
            }
        }
        return false;
    }

    public static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }
}
