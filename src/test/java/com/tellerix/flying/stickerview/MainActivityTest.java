/*
 * Runs Robolectric checks on the app's entry point. One test launches whatever activity the
 * manifest marks as launcher and checks that its pen button opens a dialog that holds the colour
 * grid. The other checks that, once MainActivity is destroyed, a swatch message posted on the
 * default EventBus no longer makes any dialog appear.
 */
package com.tellerix.flying.stickerview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Button;

import com.tellerix.flying.stickerview.message.UserSelectBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<? extends Activity> controller;

    @After
    public void release() {
        // Only the first test assigns controller, so it is still null after the second.
        if (controller != null) {
            controller.destroy();
        }
        // Sticky events live on the process-wide default EventBus and would otherwise carry over
        // into the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the manifest's launcher activity as a device would, and opens the picker from its button. */
    @Test
    public void launcherOpensThePickerFromItsButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolved from the launch intent's component name, and asSubclass throws if that class is
        // not an Activity, so the test follows the manifest instead of assuming MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        Button button = controller.get().findViewById(R.id.btn_pen);
        assertFalse(button.getText().toString().isEmpty());

        button.performClick();

        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertNotNull(picker.findViewById(R.id.gv_color_pick));
    }

    @Test
    public void afterTheActivityEndsThePickerHearsNothing() {
        ActivityController<MainActivity> ended = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroy runs onDestroy, which unregisters the picker from the EventBus before the post
        // below.
        ended.destroy();

        UserSelectBean swatch = new UserSelectBean();
        swatch.messageType = "user_select_bitmap_color";
        swatch.colorBitmap = BitmapFactory.decodeResource(ended.get().getResources(), R.drawable.shui_cai_1);
        EventBus.getDefault().post(swatch);

        // A still-subscribed picker would open its enlarged swatch popup for this message, and
        // that dialog would appear in the shown list.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
