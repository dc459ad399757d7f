// Stand-in for the reco.frame.tv TvButton, which no registry serves: a plain Button.
package reco.frame.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TvButton extends Button {

    public TvButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
