// Stand-in for the TvRecyclerView library's SimpleOnItemListener, which no registry serves: no-op item callbacks.
package com.owen.tvrecyclerview.widget;

import android.view.View;

public class SimpleOnItemListener {

    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
