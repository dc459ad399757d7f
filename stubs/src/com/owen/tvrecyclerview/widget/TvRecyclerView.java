// Stand-in for the TvRecyclerView library's TvRecyclerView, which no registry serves: a GridView with item select/click callbacks.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Unlike the library's TvRecyclerView, which is a RecyclerView, this stub is a GridView:
 * getAdapter gives a BaseAdapter, and a GridLayoutManager sets only the column count, ignoring
 * orientation and rows.
 */
public class TvRecyclerView extends GridView {

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        setNumColumns(layoutManager.numColumns);
    }

    public void setSpacingWithMargins(int verticalSpacing, int horizontalSpacing) {
        setVerticalSpacing(verticalSpacing);
        setHorizontalSpacing(horizontalSpacing);
    }

    @Override
    public BaseAdapter getAdapter() {
        return (BaseAdapter) super.getAdapter();
    }

    public void setOnItemListener(final SimpleOnItemListener listener) {
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(TvRecyclerView.this, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TvRecyclerView.this, view, position);
            }
        });
    }

    /** Takes focus and selects the first item, if any. */
    public void requestDefaultFocus() {
        requestFocus();
        if (getCount() > 0) {
            setSelection(0);
        }
    }
}
