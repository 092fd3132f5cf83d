/*
 * Shows the last rating prompt and logs that it appeared. Each way of leaving, the Later button,
 * the rate button or the back key, logs a "Final_Rate_Dialog_Dismissed" event whose "type" tells
 * which one it was. Only the rate button goes on to call Analytics.rateApp.
 */
package com.ht.commons.rate;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ht.commons.Analytics;
import com.ht.commons.Resources;

import java.util.HashMap;
import java.util.Map;

public class FinalRateActivity extends Activity
        implements
            OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources.Layout.activity_final_rate);
        findViewById(Resources.Id.final_rate_later_button).setOnClickListener(this);
        findViewById(Resources.Id.final_rate_ok_button).setOnClickListener(this);

        // Logged on every onCreate call, with an empty parameter array.
        Analytics.logEventParams("Final_Rate_Alert_View_Shown", new String[0]);
    }

    @Override
    public void onClick(View v) {

        Map<String, String> map = new HashMap<String, String>();
        int id = v.getId();
        if (id == Resources.Id.final_rate_later_button) {
            map.put("type", "Later");
            Analytics.logEvent("Final_Rate_Dialog_Dismissed", map);
        } else if (id == Resources.Id.final_rate_ok_button) {
            map.put("type", "DoRate");
            Analytics.logEvent("Final_Rate_Dialog_Dismissed", map);
            // The dismiss event is logged before rateApp is called, so it is recorded even if
            // opening the rating flow fails.
            Analytics.rateApp(FinalRateActivity.this);
        }
        // Runs for any click, including one from a view whose id matches neither button.
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "BackPress");
            Analytics.logEvent("Final_Rate_Dialog_Dismissed", map);
        }
        // Only logs; the default key handling still decides what the back key does, so the event
        // is written before the activity closes.
        return super.onKeyDown(keyCode, event);
    }
}
