/*
 * Stand-in for the ad library com.rxdroider.adpps, which is not served: it shows no ad and keeps
 * only the members the app calls. onBackActivity does what the callers rely on.
 */
package com.rxdroider.adpps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public class ADpps {

    /** No ad: the banner slot stays empty. */
    public static void banner(Activity activity, LinearLayout hueco) {
    }

    /** No ad to release. */
    public static void destroy(Activity activity) {
    }

    /** Opens the target activity and finishes the calling one; no caller passes extras. */
    public static void onBackActivity(Activity activity, Class<?> destino, Bundle extras) {
        activity.startActivity(new Intent(activity, destino));
        activity.finish();
    }
}
