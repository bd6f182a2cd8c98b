/*
 * Purchase button listener. With a product selected, it stores the billing info for that product's
 * id and type and starts the billing activity for a result with request code 0.
 */
package com.hg.cloudsandsheep;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingHelper;

class MainGroup$5 implements View.OnClickListener {

    final MainGroup group;

    MainGroup$5(MainGroup mainGroup) {
        this.group = mainGroup;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens until a row has been chosen in the product list, since mSelectedSku
        // starts out unset.
        if (this.group.mSelectedSku != null) {
            Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
            BillingHelper.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                    this.group.mSelectedSku.productId, this.group.mSelectedSku.type, "d3v3l0p3r");
            StartActivity.startActivityForResult(this.group, intent, 0);
        }
    }
}
