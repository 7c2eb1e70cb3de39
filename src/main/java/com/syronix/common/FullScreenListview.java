/*
 * Sets a ListView's height to the measured height of all its rows plus the dividers, so that
 * inside a scroll view it shows every row without scrolling on its own.
 */
package com.syronix.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Makes a list that sits inside a scroll view as tall as all its rows together.
 */
public class FullScreenListview {

    public static void getListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter the height stays as it was.
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 50 px with 2 px dividers give 150 + 2 × 2 = 154; an empty list gets 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
