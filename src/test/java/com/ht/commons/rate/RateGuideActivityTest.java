/*
 * Checks the three buttons of RateGuideActivity under Robolectric. Each click must log a
 * Guide_Rate_Dialog_Clicked event with its type and finish the screen. The bad, good and ok
 * buttons lead to a feedback email, the final rating screen and nothing, in that order. The
 * email's recipient, subject and body come from the EXTRA_EMAIL, EXTRA_SUBJECT and EXTRA_BODY
 * extras of the starting intent, so the tests run both with and without them.
 */
package com.ht.commons.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ht.commons.Logger;
import com.ht.commons.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RateGuideActivityTest {

    private static RateGuideActivity start(Intent intent) {
        // A null intent is passed straight to buildActivity. The no-extras test then relies on the
        // activity finding no recipient, subject or body.
        return Robolectric.buildActivity(RateGuideActivity.class, intent).setup().get();
    }

    private static RateGuideActivity click(Intent intent, int buttonId) {
        RateGuideActivity activity = start(intent);
        activity.findViewById(buttonId).performClick();
        // Every button must close the guide, whatever else it starts.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Searches every message under the tag rather than comparing a whole list, so other events the
     * screen logs, and their order, don't affect the result.
     */
    private static void assertLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
            if (item.msg.equals(message))
                return;
        throw new AssertionError("not logged: " + message);
    }

    private static Intent withExtras() {
        return new Intent()
                .putExtra("EXTRA_EMAIL", "help@example.com")
                .putExtra("EXTRA_SUBJECT", "About the app")
                .putExtra("EXTRA_BODY", "Hello");
    }

    @Test
    public void feedbackOpensEmailFromExtras() {
        RateGuideActivity activity = click(withExtras(), Resources.Id.guide_rate_bad_button);

        assertLogged("Event Guide_Rate_Dialog_Clicked {type=Feedback}");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // sendFeedbackEmail encodes the address but leaves @ unescaped, so a plain address reads
        // back exactly as given.
        assertEquals("mailto:help@example.com", email.getDataString());
        assertEquals("About the app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithoutExtrasHasNoRecipient() {
        RateGuideActivity activity = click(null, Resources.Id.guide_rate_bad_button);

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // A missing address goes through the null branch of sendFeedbackEmail, which leaves
        // nothing after "mailto:".
        assertEquals("mailto:", email.getDataString());
        assertNull(email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateForUsStartsFinalRateScreen() {
        RateGuideActivity activity = click(withExtras(), Resources.Id.guide_rate_good_button);

        assertLogged("Event Guide_Rate_Dialog_Clicked {type=Rate for us}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the target class is checked here; the intent's extras are not.
        assertEquals(FinalRateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void okOnlyClosesScreen() {
        RateGuideActivity activity = click(withExtras(), Resources.Id.guide_rate_ok_button);

        assertLogged("Event Guide_Rate_Dialog_Clicked {type=OK}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
