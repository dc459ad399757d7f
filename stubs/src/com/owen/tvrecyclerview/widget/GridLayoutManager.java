// Stand-in for the TvRecyclerView library's GridLayoutManager, which no registry serves: carries the grid's column count.
package com.owen.tvrecyclerview.widget;

import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class GridLayoutManager extends TwoWayLayoutManager {
    final int numColumns;

    public GridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        this.numColumns = numColumns;
    }
}
