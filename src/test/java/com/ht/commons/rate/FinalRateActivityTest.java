/*
 * Drives FinalRateActivity under Robolectric for each way of leaving it: the later button, the
 * rate button and the back key. For each one it checks which events reach the log under
 * Logger.TAG, which activity is started next and that the screen finishes. events() returns the
 * messages in the order they were logged, so the exact list in the first test also proves the
 * shown event comes first.
 */
package com.ht.commons.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ht.commons.Logger;
import com.ht.commons.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinalRateActivityTest {

    /**
     * Collects what ShadowLog captured for the library's tag. Analytics formats each message as
     * "Event name {params}", with {} when there are no parameters.
     */
    private static List<String> events() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
            messages.add(item.msg);
        return messages;
    }

    private static FinalRateActivity start() {
        // setup() takes the activity through create, start and resume, so the shown event is
        // already logged before any click.
        return Robolectric.buildActivity(FinalRateActivity.class).setup().get();
    }

    @Test
    public void laterLogsAndCloses() {
        FinalRateActivity activity = start();
        activity.findViewById(Resources.Id.final_rate_later_button).performClick();

        assertEquals(List.of("Event Final_Rate_Alert_View_Shown {}",
                "Event Final_Rate_Dialog_Dismissed {type=Later}"), events());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageOfApp() {
        FinalRateActivity activity = start();
        activity.findViewById(Resources.Id.final_rate_ok_button).performClick();

        assertTrue(events().contains("Event Final_Rate_Dialog_Dismissed {type=DoRate}"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package is the test app's own, com.ht.commons, because rateApp builds the store URI
        // from getPackageName().
        assertEquals("market://details?id=com.ht.commons", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressLogsAndCloses() {
        FinalRateActivity activity = start();
        // Both the down and the up event are sent, so the activity receives a complete back key
        // press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(events().contains("Event Final_Rate_Dialog_Dismissed {type=BackPress}"));
        assertTrue(activity.isFinishing());
    }
}
