/*
 * Stand-in for the ad library's base Activity (com.rxdroider.adpps): it hands the banner slot to
 * the ADpps stand-in, which shows no ad, and releases it on destroy.
 */
package com.rxdroider.adpps;

import android.app.Activity;
import android.widget.LinearLayout;

public class ActivityADpps extends Activity {

    public void setBanner(int id) {
        ADpps.banner(this, (LinearLayout) findViewById(id));
    }

    @Override
    protected void onDestroy() {
        ADpps.destroy(this);
        super.onDestroy();
    }
}
