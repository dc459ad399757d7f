// Stand-in for the TvRecyclerView library's TwoWayLayoutManager, which no registry serves: only its orientation enum.
package com.owen.tvrecyclerview;

public abstract class TwoWayLayoutManager {

    public enum Orientation {
        VERTICAL
    }
}
