/*
 * Click listener that forwards each click directly to the activity's manageSubs.
 */
package com.hg.cloudsandsheep;

import android.view.View;

class MainGroup$7 implements View.OnClickListener {
    final MainGroup group;
    MainGroup$7(MainGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View view) {
		group.manageSubs();
    }
}
