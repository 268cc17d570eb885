/*
 * Drives PenSelectUI through MainActivity under Robolectric. Each test starts the activity, clicks
 * its pen button and inspects the latest dialog. The results are read from the sticky
 * UserSelectBean on the default EventBus, from the dialog's views and from SharedPreferences.
 * Every started controller is kept so that release can destroy it and unregister its picker.
 * Sticky events are then cleared, so one test's messages cannot satisfy another test's assertions.
 */
package com.tellerix.flying.stickerview.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.heima.easysp.SharedPreferencesUtils;
import com.tellerix.flying.stickerview.MainActivity;
import com.tellerix.flying.stickerview.R;
import com.tellerix.flying.stickerview.adapter.ResourceConstant;
import com.tellerix.flying.stickerview.message.UserSelectBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the picker from the app's start: MainActivity, its button, then clicks and touches. */
@RunWith(RobolectricTestRunner.class)
public class PenSelectUITest {
    /**
     * Parallel arrays: TABS[i] pairs with SWATCHES[i], and a click on tab i is expected to post
     * pen mode i + 1.
     */
    private static final int[] TABS = {R.id.ll_shui_cai, R.id.ll_you_hua, R.id.ll_shui_mo, R.id.ll_qian_bi};
    private static final int[][] SWATCHES = {ResourceConstant.shuiCainDrawable, ResourceConstant.youHuaDrawable,
            ResourceConstant.shuiMoDrawable, ResourceConstant.qianCaiDrawable};

    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void release() {
        for (ActivityController<MainActivity> controller : started) {
            controller.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Dialog openPicker(Intent intent) {
        // setup runs create, start and resume, so onCreate has already stored the Intent's mode in
        // MyApplication before the picker is built.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return pressPen(controller.get());
    }

    private static Dialog pressPen(MainActivity activity) {
        activity.findViewById(R.id.btn_pen).performClick();
        // Runs any work the click posted to the main looper before the latest dialog is read.
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static UserSelectBean sticky() {
        // Returns the last UserSelectBean posted with postSticky, or null if none has been posted
        // since the last removal.
        return EventBus.getDefault().getStickyEvent(UserSelectBean.class);
    }

    private static int[] shownSwatches(Dialog picker) {
        GridView grid = picker.findViewById(R.id.gv_color_pick);
        int[] shown = new int[grid.getCount()];
        for (int i = 0; i < shown.length; i++) {
            // Each item is a drawable id, boxed as Integer by the adapter's getItem.
            shown[i] = (Integer) grid.getItemAtPosition(i);
        }
        return shown;
    }

    private static Bitmap tapSwatch(Dialog picker, int position) {
        GridView grid = picker.findViewById(R.id.gv_color_pick);
        // getChildAt takes a child index, which matches the adapter position only while the grid
        // is scrolled to its first cell.
        grid.getChildAt(position).performClick();
        // After the tap, the latest dialog is the enlarged popup, and its iv_head holds the
        // decoded bitmap.
        ImageView enlarged = ShadowDialog.getLatestDialog().findViewById(R.id.iv_head);
        return ((BitmapDrawable) enlarged.getDrawable()).getBitmap();
    }

    @Test
    public void penTabMarksItselfClearsTheLastShowsItsSwatchesAndPostsItsMode() {
        Dialog picker = openPicker(new Intent());
        int red = picker.getContext().getColor(R.color.red);
        for (int i = 0; i < TABS.length; i++) {
            picker.findViewById(TABS[i]).performClick();

            // Each tab click replaces the sticky message, so sticky() reflects only the tab just
            // clicked.
            assertEquals("user_select_pen_mode", sticky().messageType);
            assertEquals(i + 1, sticky().penMode);
            // The clicked tab gets a red ColorDrawable background, and the tab clicked before it
            // must lose its background.
            assertEquals(red, ((ColorDrawable) picker.findViewById(TABS[i]).getBackground()).getColor());
            if (i > 0) {
                assertNull(picker.findViewById(TABS[i - 1]).getBackground());
            }
            assertArrayEquals(SWATCHES[i], shownSwatches(picker));
        }
    }

    @Test
    public void settingsTabSwapsTheGridForTheWidthBarsWithoutAPenMode() {
        Dialog picker = openPicker(new Intent());
        View grid = picker.findViewById(R.id.gv_color_pick);
        View widths = picker.findViewById(R.id.ll_width_seting);
        assertEquals(View.GONE, widths.getVisibility());
        // Clears whatever opening the picker posted, so the null check below proves that the
        // settings tab posts nothing.
        EventBus.getDefault().removeAllStickyEvents();

        picker.findViewById(R.id.ll_seting).performClick();

        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, widths.getVisibility());
        assertNull(sticky());

        // A pen tab brings the grid back, hides the width bars and removes the settings tab's
        // mark.
        picker.findViewById(R.id.ll_shui_mo).performClick();

        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, widths.getVisibility());
        assertNull(picker.findViewById(R.id.ll_seting).getBackground());
    }

    @Test
    public void movingAWidthBarPostsAndSavesAllFourWidthsThatANewPickerRestores() {
        Dialog picker = openPicker(new Intent());
        ((SeekBar) picker.findViewById(R.id.sk_you_hua_width)).setProgress(70);

        // Moving one bar posts all four widths together. The other three show 40 because nothing
        // was stored before this picker opened.
        assertEquals("pen_width_change", sticky().messageType);
        // The widths come in the order shui_cai, you_hua, shui_mo, qian_bi.
        assertArrayEquals(new int[]{40, 70, 40, 40}, sticky().penWidth);
        SharedPreferencesUtils preferences = SharedPreferencesUtils.init(picker.getContext());
        assertEquals(40, preferences.getInt(PenSelectUI.SHUI_CAI_WID_PREFRENCE));
        assertEquals(70, preferences.getInt(PenSelectUI.YOU_HUA_WID_PREFRENCE));
        assertEquals(40, preferences.getInt(PenSelectUI.SHUI_MO_WID_PREFRENCE));
        assertEquals(40, preferences.getInt(PenSelectUI.QIAN_BII_WID_PREFRENCE));

        // A stored 0 reads the same as an unset key, so the next picker must fall back to 40 for
        // that bar, while the 15 checks that a real stored value is restored.
        preferences.put(PenSelectUI.SHUI_CAI_WID_PREFRENCE, 0).put(PenSelectUI.QIAN_BII_WID_PREFRENCE, 15);
        Dialog next = openPicker(new Intent());

        assertEquals(40, ((SeekBar) next.findViewById(R.id.sk_shui_cai_width)).getProgress());
        assertEquals(70, ((SeekBar) next.findViewById(R.id.sk_you_hua_width)).getProgress());
        assertEquals(40, ((SeekBar) next.findViewById(R.id.sk_shui_mo_width)).getProgress());
        assertEquals(15, ((SeekBar) next.findViewById(R.id.sk_qian_cai_width)).getProgress());
    }

    @Test
    public void swatchClosesThePickerOpensItEnlargedAndTheNextRecyclesIt() {
        Dialog picker = openPicker(new Intent());
        // Position 1 is the second cell of the grid shown when the picker first opens.
        Bitmap first = tapSwatch(picker, 1);

        assertFalse(picker.isShowing());
        Dialog enlarged = ShadowDialog.getLatestDialog();
        assertTrue(enlarged.isShowing());
        assertEquals(Gravity.CENTER, enlarged.getWindow().getAttributes().gravity);
        // Pins the decoded corner pixel to a fixed ARGB value, so decoding the wrong drawable
        // fails.
        assertEquals(0xFF81C784, first.getPixel(0, 0));

        enlarged.dismiss();
        // Reopens the picker from the same activity. The new swatch's bitmap replaces the first
        // one, which must be recycled by then.
        tapSwatch(pressPen(started.get(0).get()), 2);

        assertTrue(first.isRecycled());
    }

    /** A tap at (12, 34) whose finger drifts driftPx to the right and comes back before it lifts. */
    private static void tap(Dialog enlarged, int driftPx) {
        View image = enlarged.findViewById(R.id.iv_head);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        // The finger moves driftPx to the right and returns on ACTION_UP; with 0 it is a still
        // tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 12 + driftPx, 34, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 34, 0));
        // Both checks run after the lift: the popup has closed and its tap message is now the
        // sticky one.
        assertFalse(enlarged.isShowing());
        assertEquals("pop_up_user_select_color", sticky().messageType);
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void tapOnTheEnlargedSwatchClosesItAndPostsThePoint() {
        Bitmap bitmap = tapSwatch(openPicker(new Intent()), 0);

        tap(ShadowDialog.getLatestDialog(), 0);

        // Matches the (12, 34) of the touch events sent by tap.
        assertEquals(12f, sticky().bitMapX, 0f);
        assertEquals(34f, sticky().bitMapY, 0f);
        // The message carries the very Bitmap shown enlarged, not a copy.
        assertSame(bitmap, sticky().colorBitmap);

        // Cleared so that the next tap's sticky check cannot pass on this message.
        EventBus.getDefault().removeAllStickyEvents();
        // 20 px is 5dp here, within the touch slop of this xxxhdpi screen.
        tapSwatch(pressPen(started.get(0).get()), 0);
        tap(ShadowDialog.getLatestDialog(), 20);

        EventBus.getDefault().removeAllStickyEvents();
        // A separate PenSelectUI from another package is built on the same activity, and its
        // enlarged popup is opened directly. It must also close on a tap that drifts 20 px.
        // Unregistering in finally keeps it from hearing later posts even if an assertion fails.
        com.garmezo.view.PenSelectUI secondCopy = new com.garmezo.view.PenSelectUI(started.get(0).get());
        try {
            secondCopy.showPopUpColorSelect();
            tap(ShadowDialog.getLatestDialog(), 20);
        } finally {
            secondCopy.unregisterEventBus();
        }
    }

    @Test
    public void appModeLeavesOnlyItsPenTabWithItsSwatches() {
        // Each pair is {app mode, index of the only tab expected to stay visible}: mode 3 keeps
        // tab 0, mode 4 keeps tab 2 and mode 5 keeps tab 1, and the grid shows that tab's
        // swatches.
        int[][] modes = {{3, 0}, {4, 2}, {5, 1}};
        for (int[] mode : modes) {
            // Each pass starts a new activity, which stores its mode in MyApplication before its
            // picker is built.
            Dialog picker = openPicker(new Intent().putExtra("mode", mode[0]));
            for (int i = 0; i < TABS.length; i++) {
                assertEquals(i == mode[1] ? View.VISIBLE : View.GONE, picker.findViewById(TABS[i]).getVisibility());
            }
            assertArrayEquals(SWATCHES[mode[1]], shownSwatches(picker));
        }
        // Without the extra, getIntExtra yields mode 0, and all four tabs stay visible.
        Dialog picker = openPicker(new Intent());
        for (int tab : TABS) {
            assertEquals(View.VISIBLE, picker.findViewById(tab).getVisibility());
        }
    }
}
