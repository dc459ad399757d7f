// Stand-in for the reco.frame.tv TvListView, which no registry serves: a ListView with a (view, position) click listener.
package reco.frame.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class TvListView extends ListView {

    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
