// Stand-in for the reco.frame.tv TvGridView, which no registry serves: a GridView with fixed item sizes.
package reco.frame.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

public class TvGridView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }

    private int itemHeight;

    public TvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumns(int columns) {
        setNumColumns(columns);
    }

    public void setItemWidth(int width) {
        setColumnWidth(width);
    }

    /** Height given to every item view (the app's adapters inflate items without layout params). */
    public void setItemHeight(int height) {
        itemHeight = height;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        if (itemHeight <= 0) {
            return super.generateDefaultLayoutParams();
        }
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 0);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(view, position);
            }
        });
    }
}
