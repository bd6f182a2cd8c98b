package com.hg.cloudsandsheep;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Runnable that holds a list view and a list of items and, when run, passes both to the activity's
 * showResults on the thread it is run on.
 */
class MainGroup$9 implements Runnable {

    final ListView listView;

    final ArrayList items;

    final MainGroup group;

    MainGroup$9(MainGroup mainGroup, ListView listView, ArrayList arrayList) {
        this.group = mainGroup;
        this.listView = listView;
        this.items = arrayList;
    }

    @Override
    public void run() {
        this.group.showResults(this.listView, this.items);
    }
}
