/*
 * Robolectric tests for the activity that lists launcher apps for one shortcut slot, and for the
 * icon resizer it uses. Setup installs three launcher apps out of name order. It also captures
 * each task that AppLoadTask submits in a list instead of running it. A test can therefore see the
 * progress dialog while loading is pending, then drain the queue with load() and read the rows.
 * The picker is opened with an intent whose action is the preference key of the slot. Picking a
 * row is expected to save the package and class, redraw the widget and finish.
 */
package com.lenovo.android.LenovoLeWidget;

import static com.lenovo.android.LenovoLeWidget.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {
    /** AppLoadTask's background work, run when the test says. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // Registers the weather provider so that any widget placed later can query it.
        weatherApp();
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_1);
        // Each submitted task lands in the background list and runs only when load() drains it;
        // tearDown resets the executor so later tests are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Install order is Zeta, Music, Alpha, so the expected order Alpha, Music, Zeta shows that
        // the list is sorted by label.
        install("z.app", "z.app.Main", "Zeta", icon(8));
        install("com.android.music", "com.android.music.MusicBrowserActivity", "Music", icon(8));
        install("a.app", "a.app.Main", "Alpha", icon(8));
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static Bitmap icon(int size) {
        // A blank square bitmap; 8 pixels is enough, since the icon's content is never checked
        // here.
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    private AppPicker open(int slot) {
        // The trailing digit of the action is the slot, so open(3) targets slot 3; setup() drives
        // the activity to resumed, which shows the dialog and queues the load.
        return Robolectric.buildActivity(AppPicker.class, new Intent("PREF_DEF_PACKAGE_NAME_" + slot)).setup().get();
    }

    private void load() {
        // The loop checks for emptiness again after each run, so a task queued by an earlier one
        // is drained too, in FIFO order.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Main-looper work posted by the finished tasks runs here, so their results reach the
        // dialog and the list.
        idle();
    }

    private static List<String> rows(AppPicker picker) {
        // populateItems lays out the adapter's rows so that getChildCount and getChildAt see them;
        // each row becomes its label plus " ticked" when the tick icon is visible, for example
        // "Music ticked".
        shadowOf(picker.appList).populateItems();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < picker.appList.getChildCount(); i++) {
            View row = picker.appList.getChildAt(i);
            boolean ticked = row.findViewById(R.id.piSelIcon).getVisibility() == View.VISIBLE;
            labels.add(((TextView) row.findViewById(R.id.piTextView)).getText() + (ticked ? " ticked" : ""));
        }
        return labels;
    }

    @Test
    public void pickerListsAppsByNameTicksTheSavedOneAndSavesAnother() {
        // The widget is placed first so that the pick can be seen reaching slot 1's right-up leaf.
        View widget = place(Widget44Provider.class);
        AppPicker picker = open(1);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.waitting), shadowOf(dialog).getMessage().toString());

        load();
        assertFalse(dialog.isShowing());
        // Slot 1 has no saved app yet, so the tick on Music shows that the slot's default target
        // counts as selected.
        assertEquals(List.of("Alpha", "Music ticked", "Zeta"), rows(picker));
        TextView label = picker.appList.getChildAt(0).findViewById(R.id.piTextView);
        assertNotNull(label.getCompoundDrawables()[0]);

        // Row 0 is Alpha once sorted, so this picks a.app.
        shadowOf(picker.appList).performItemClick(0);
        idle();
        assertEquals("a.app", PreferenceManager.getDefaultSharedPreferences(app()).getString("PREF_DEF_PACKAGE_NAME_1", null));
        assertEquals("a.app.Main", PreferenceManager.getDefaultSharedPreferences(app()).getString("PREF_DEF_CLASS_NAME_1", null));
        assertEquals("Alpha", text(widget, R.id.lotusLeafRightUpTextView));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tappingTheTickedRowDoesNothingAndCancellingCloses() {
        AppPicker picker = open(1);
        load();

        shadowOf(picker.appList).performItemClick(1);
        assertFalse(picker.isFinishing());
        assertEquals("com.android.music", WidgetSettings.loadShortcut(app(), 1).packageName);

        // Loading has already dismissed the dialog, so closing here must come from the dialog's
        // cancel callback, which idle() delivers.
        picker.progressDialog.cancel();
        idle();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void anAddedPackageReloadsTheListAndTicksTheSavedAppOnceThere() {
        AppPicker picker = open(3);
        load();
        assertEquals(List.of("Alpha", "Music", "Zeta"), rows(picker));

        // Slot 3's default target is Weibo, which is not installed at first, so no row was ticked
        // above.
        install("com.sina.weibo", "com.sina.weibo.SplashActivity", "Weibo", icon(8));
        // The added-package broadcast queues a fresh load task, which the second load() runs;
        // Weibo then sorts between Music and Zeta and is ticked.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.sina.weibo")));
        load();
        assertEquals(List.of("Alpha", "Music", "Weibo ticked", "Zeta"), rows(picker));
    }

    @Test
    public void aFailedLoadClosesTheDialogOnAnEmptyList() {
        // The entry's ActivityInfo has only a class name, with no package or application info; the
        // test expects the failed load to end with the dialog closed and no rows rather than a
        // crash.
        ResolveInfo broken = new ResolveInfo();
        broken.activityInfo = new ActivityInfo();
        broken.activityInfo.name = "b.app.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), broken);
        AppPicker picker = open(1);

        load();
        assertFalse(picker.progressDialog.isShowing());
        assertEquals(List.of(), rows(picker));
    }

    @Test
    public void iconResizerFitsIconsToTheTargetSize() {
        // With a 48 by 48 target: null gives a 48-wide placeholder, a 96 by 64 icon becomes
        // exactly 48 by 48, and a 20-pixel icon is scaled up to 48.
        IconResizer resizer = new IconResizer(48, 48, app().getResources().getDisplayMetrics());

        Drawable placeholder = resizer.resize(null);
        assertEquals(48, placeholder.getIntrinsicWidth());

        Drawable wide = resizer.resize(new BitmapDrawable(app().getResources(), Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888)));
        assertEquals(48, ((BitmapDrawable) wide).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) wide).getBitmap().getHeight());

        Drawable small = resizer.resize(new BitmapDrawable(app().getResources(), icon(20)));
        assertEquals(48, ((BitmapDrawable) small).getBitmap().getWidth());

        Drawable fitting = new BitmapDrawable(app().getResources(), icon(48));
        assertSame(fitting, resizer.resize(fitting));
        // A ColorDrawable reports no intrinsic size, so, like the icon already at 48 pixels, the
        // same instance is returned.
        Drawable sizeless = new ColorDrawable();
        assertSame(sizeless, resizer.resize(sizeless));
    }
}
