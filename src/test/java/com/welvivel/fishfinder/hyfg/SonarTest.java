/*
 * Checks the sensitivity popup of MainActivity, which changes the sonar gain kept in NDK.
 * openPopup sets the gain first, builds a new activity, opens the popup and returns it. The button
 * shows the gain plus one as a percentage, so a gain of 50 reads "51%". Step buttons change the
 * gain at once and stop at 0 and 99. A drag updates the label while it moves but writes the gain
 * only after release.
 */
package com.welvivel.fishfinder.hyfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welvivel.fishfinder.hyfg.ui.MainActivity;
import com.welvivel.fishfinder.hyfg.view.PSeekBar;
import com.welvivel.fishfinder.ndk.NDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SonarTest extends AppTest {
    private Button button;

    private PopupWindow openPopup(int gain) {
        // The gain is set before the activity is built, so the button label starts from this
        // value.
        NDK.setSonarGain(gain);
        button = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.sensitivity_btn);
        button.performClick();
        idle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View view, int action, float x) {
        // Touches are made at the bar's vertical middle with only x varying; down time, event time
        // and meta state are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void sensitivityPopupStepsAndDragsTheGain() {
        PopupWindow popup = openPopup(49);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        int[] popupAt = new int[2];
        content.getLocationOnScreen(popupAt);
        // The popup's left edge must sit 8 px to the right of the button's right edge.
        assertEquals(at[0] + button.getWidth() + 8, popupAt[0]);

        content.findViewById(R.id.sensitivity_add).performClick();
        assertEquals(50, NDK.getSonarGain());
        assertEquals("51%", button.getText().toString());

        PSeekBar bar = content.findViewById(R.id.seek_bar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f);
        // A drag to a quarter of the width shows gain 25 as "26%" at once.
        assertEquals("26%", button.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f);
        // Up to the release the stored gain is still 50; only 50 ms after the release does the
        // value from the drag reach NDK.
        assertEquals(50, NDK.getSonarGain());
        idle(50);
        assertEquals(25, NDK.getSonarGain());

        // A second click on the sensitivity button closes the popup rather than opening another
        // one.
        button.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void stepsStopAtTheBounds() {
        PopupWindow popup = openPopup(0);
        // Minus at gain 0 and plus at gain 99 leave the gain unchanged, and 99 shows as "100%".
        popup.getContentView().findViewById(R.id.sensitivity_minus).performClick();
        assertEquals(0, NDK.getSonarGain());
        popup.dismiss();
        popup = openPopup(99);
        popup.getContentView().findViewById(R.id.sensitivity_add).performClick();
        assertEquals(99, NDK.getSonarGain());
        assertEquals("100%", button.getText().toString());
    }
}
