/*
 * Button listener that asks the activity, from a pooled AsyncTask background thread, to retrieve
 * purchases for a fixed package name and list them in the given view. The UI thread stays free
 * meanwhile.
 */
package com.hg.cloudsandsheep;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class MainGroup$4 implements View.OnClickListener {

    final MainGroup group;

    final ListView listView;

    MainGroup$4(MainGroup mainGroup, ListView listView) {
        this.group = mainGroup;
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                group.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }
}
