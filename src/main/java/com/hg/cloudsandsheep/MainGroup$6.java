/*
 * Consume button listener. With a product selected, it asks the activity on a background thread to
 * consume that purchase by title and product id for a fixed package name and refresh the given
 * list.
 */
package com.hg.cloudsandsheep;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class MainGroup$6 implements View.OnClickListener {

    final MainGroup group;

    final ListView listView;

    MainGroup$6(MainGroup mainGroup, ListView listView) {
        this.group = mainGroup;
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        // Clicks before any row is chosen are ignored.
        if (this.group.mSelectedSku != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    group.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", group.mSelectedSku.title, group.mSelectedSku.productId, listView);
                }
            });
        }
    }
}
