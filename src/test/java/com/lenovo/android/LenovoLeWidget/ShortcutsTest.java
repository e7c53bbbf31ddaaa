/*
 * Robolectric tests for the shortcut leaves of the 4x4 widget and the slot and theme storage
 * behind them. A leaf whose app is installed is expected to show that app's label and icon and to
 * launch it when tapped. A leaf whose app is missing is expected to show "add" and to open the
 * picker for its slot. A newly installed package and a failed launch both redraw the widget. The
 * last two tests cover WidgetSettings directly: default and saved targets per slot, the empty
 * marker, and refusing theme values other than 1 and 2.
 */
package com.lenovo.android.LenovoLeWidget;

import static com.lenovo.android.LenovoLeWidget.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    @Before
    public void setUp() {
        weatherApp();
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_1);
    }

    @Test
    public void aLeafShowsItsInstalledAppAndItsTapStartsIt() {
        // The odd 7 by 5 size and red fill let the test check that the leaf shows the icon
        // unscaled, with the red pixel at its centre (3, 2).
        Bitmap icon = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // Music is slot 1's default target, which is why the right-up leaf picks it up without any
        // saved choice.
        install("com.android.music", "com.android.music.MusicBrowserActivity", "Music", icon);
        View widget = place(Widget44Provider.class);

        assertEquals("Music", text(widget, R.id.lotusLeafRightUpTextView));
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.lotusLeafRightUpImageView)).getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(3, 2));

        widget.findViewById(R.id.lotusLeafRightUpButton).performClick();
        // Any work queued by the click runs before the started activity is read.
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.music.MusicBrowserActivity", started.getComponent().getClassName());
        // The launch is expected to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aLeafDrawsAnIconThatIsNotABitmap() {
        install("com.android.music", "com.android.music.MusicBrowserActivity", "Music", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLUE);
        shape.setSize(6, 6);
        // This replaces the bitmap icon with a shape that has no bitmap; the leaf is expected to
        // draw it into a bitmap at its 6-pixel intrinsic size.
        shadowOf(app().getPackageManager()).addDrawableResolution("com.android.music", 1, shape);
        View widget = place(Widget44Provider.class);

        assertEquals("Music", text(widget, R.id.lotusLeafRightUpTextView));
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.lotusLeafRightUpImageView)).getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
    }

    @Test
    public void aLeafWithoutItsAppShowsAddAndOpensThePickerForItsSlot() {
        // The left-down leaf is slot 2, and its default app is not installed in this test.
        View widget = place(Widget44Provider.class);

        assertEquals("add", text(widget, R.id.lotusLeafLeftDownTextView));
        assertEquals("add_icon", image(widget, R.id.lotusLeafLeftDownImageView));
        widget.findViewById(R.id.lotusLeafLeftDownButton).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppPicker.class.getName(), started.getComponent().getClassName());
        // The picker's action names slot 2's preference key, so the choice there is saved for this
        // leaf.
        assertEquals("PREF_DEF_PACKAGE_NAME_2", started.getAction());
    }

    @Test
    public void anInstalledPackageRedrawsTheLeaves() {
        View widget = place(Widget44Provider.class);
        install("com.android.settings", "com.android.settings.Settings", "Settings", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        // Robolectric registers a manifest receiver's actions without their data scheme, so the
        // package URI that a device adds would not reach it here.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // The settings app is slot 2's default target, so the left-down leaf changing from "add"
        // to Settings shows the redraw.
        assertEquals("Settings", text(widget, R.id.lotusLeafLeftDownTextView));
    }

    @Test
    public void aLaunchThatFailsToastsAndRedrawsTheWidget() {
        View widget = place(Widget44Provider.class);
        // The weather row is written after placing, so the city name appears only if the failed
        // launch redraws the widget.
        weather(0, today(), "Hangzhou", "Sunny", "", "20", 2);
        // checkActivities(true) makes startActivity throw for an intent that nothing resolves;
        // slot 0's default app is not installed, so the launch fails.
        shadowOf(app()).checkActivities(true);

        broadcast(new Intent("com.lenovo.android.LenovoLeWidget.startActivity").putExtra("KEY_LOTUS_INDEX", 0));
        assertEquals(app().getString(R.string.startActivityError), ShadowToast.getTextOfLatestToast());
        assertEquals("Hangzhou", text(widget, R.id.widgetCityNameText));
    }

    @Test
    public void shortcutSlotsHoldDefaultsSavedTargetsAndEmptyMarks() {
        ShortcutTarget slot3 = WidgetSettings.loadShortcut(app(), 3);
        // Nothing is saved for slot 3 yet, so the load returns the slot's default target.
        assertEquals("com.sina.weibo", slot3.packageName);
        assertEquals("com.sina.weibo.SplashActivity", slot3.className);

        WidgetSettings.saveShortcut(app(), new ShortcutTarget("a.app", "a.app.Main"), 3);
        assertEquals("a.app", PreferenceManager.getDefaultSharedPreferences(app()).getString("PREF_DEF_PACKAGE_NAME_3", null));
        assertEquals("a.app.Main", WidgetSettings.loadShortcut(app(), 3).className);
        // Saving slot 3 leaves slot 0 on its own default.
        assertEquals("com.tencent.qq", WidgetSettings.loadShortcut(app(), 0).packageName);

        // A class name of "--" is stored as the empty mark; loading it yields null for both
        // package and class.
        WidgetSettings.saveShortcut(app(), new ShortcutTarget("a.app", "--"), 3);
        assertNull(WidgetSettings.loadShortcut(app(), 3).packageName);
        assertNull(WidgetSettings.loadShortcut(app(), 3).className);
    }

    @Test
    public void themeValuesOtherThan1And2AreRefused() {
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_2);
        // Broadcasts sent by the switch to theme 2 are cleared, so the empty check below sees only
        // what the refused call sent.
        shadowOf(app()).clearBroadcastIntents();

        WidgetSettings.setThemeIndex(app(), 3);
        assertEquals(WidgetSettings.THEME_2, WidgetSettings.getThemeIndex(app()));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app()).getInt("PREF_CUR_THEME_INDEX", 0));
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
    }
}
