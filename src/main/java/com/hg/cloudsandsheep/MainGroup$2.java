/*
 * Item click listener for a list of billing products. The tapped row is marked selected, and its
 * item, cast to SkuDetail, becomes the activity's mSelectedSku, which the purchase and consume
 * buttons read.
 */
package com.hg.cloudsandsheep;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class MainGroup$2 implements AdapterView.OnItemClickListener {

    final MainGroup group;

    MainGroup$2(MainGroup mainGroup) {
        this.group = mainGroup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        view.setSelected(true);
        this.group.mSelectedSku = (SkuDetail) adapterView.getItemAtPosition(i);
    }
}
