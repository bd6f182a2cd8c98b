/*
 * Click listener that, on a background thread, passes the activity's auth data to the billing
 * helper's auth actions; any exception thrown there is caught and dropped, so a failed attempt has
 * no visible effect.
 */
package com.hg.cloudsandsheep;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.BillingHelper;

class MainGroup$1 implements View.OnClickListener {

    final MainGroup group;

    MainGroup$1(MainGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingHelper.doAuthActions(group.authData);
                } catch (Exception e) {
                }
            }
        });
    }
}
