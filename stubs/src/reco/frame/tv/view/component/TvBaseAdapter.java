// Stand-in for the reco.frame.tv TvBaseAdapter, which no registry serves: the base of the app's TV list adapters.
package reco.frame.tv.view.component;

import android.widget.BaseAdapter;

public abstract class TvBaseAdapter extends BaseAdapter {
}
