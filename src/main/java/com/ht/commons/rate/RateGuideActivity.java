/*
 * Asks the user for a rating with three buttons, passed on from the launching intent's extras.
 * Every click logs "Guide_Rate_Dialog_Clicked" with a "type" and then finishes. The bad button
 * opens a feedback email built from the extras, the good button starts FinalRateActivity, and OK
 * only logs.
 */
package com.ht.commons.rate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.crash.report.CrashReporter;
import com.ht.commons.Analytics;
import com.ht.commons.Resources;

import java.util.HashMap;
import java.util.Map;

public class RateGuideActivity extends Activity
        implements
            OnClickListener {

    /**
     * Filled from the intent extras in onCreate and used only by the feedback button; each stays
     * null when the extra or the whole bundle is missing.
     */
    private String email;
    private String subject;
    private String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(Resources.Layout.activity_rate_guide);
            findViewById(Resources.Id.guide_rate_bad_button).setOnClickListener(this);
            findViewById(Resources.Id.guide_rate_ok_button).setOnClickListener(this);
            findViewById(Resources.Id.guide_rate_good_button).setOnClickListener(this);


            Bundle bundle = getIntent().getExtras();
            // The listeners are already set, so with no extras the screen still works and a
            // Feedback click passes three nulls to sendFeedbackEmail.
            if(bundle == null) return;
            email   = bundle.getString("EXTRA_EMAIL");
            subject = bundle.getString("EXTRA_SUBJECT");
            body    = bundle.getString("EXTRA_BODY");
        } catch (Exception e) {
            CrashReporter.logException(e);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        Map<String, String> map = new HashMap<String, String>();
        int id = v.getId();
        if (id == Resources.Id.guide_rate_bad_button) {
            map.put("type", "Feedback");
            Analytics.logEvent("Guide_Rate_Dialog_Clicked", map);
            Analytics.sendFeedbackEmail(RateGuideActivity.this, email, subject, body);
        } else if (id == Resources.Id.guide_rate_ok_button) {
            map.put("type", "OK");
            Analytics.logEvent("Guide_Rate_Dialog_Clicked", map);
        } else if (id == Resources.Id.guide_rate_good_button) {
            map.put("type", "Rate for us");
            Analytics.logEvent("Guide_Rate_Dialog_Clicked", map);
            // FinalRateActivity is started before this one finishes, so the user moves straight to
            // it and back does not return here.
            Intent i = new Intent(RateGuideActivity.this, FinalRateActivity.class);
            startActivity(i);
        }
        // Finishes after any click, whichever branch ran.
        finish();

    }
}
