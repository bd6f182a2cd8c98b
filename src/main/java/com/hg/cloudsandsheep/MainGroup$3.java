/*
 * Button listener that asks the activity, from a pooled AsyncTask background thread, to fetch
 * product details for a fixed package name and show them in the given list view. The fetch runs
 * off the UI thread.
 */
package com.hg.cloudsandsheep;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class MainGroup$3 implements View.OnClickListener {

    final MainGroup group;

    final ListView listView;

    MainGroup$3(MainGroup mainGroup, ListView listView) {
        this.group = mainGroup;
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                group.retriveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }
}
