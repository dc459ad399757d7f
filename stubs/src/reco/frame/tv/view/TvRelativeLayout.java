// Stand-in for the reco.frame.tv TvRelativeLayout, which no registry serves: a focusable RelativeLayout.
package reco.frame.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TvRelativeLayout extends RelativeLayout {

    public TvRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
