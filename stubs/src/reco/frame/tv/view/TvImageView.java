// Stand-in for the reco.frame.tv TvImageView, which no registry serves: an ImageView that loads its image from a URL.
package reco.frame.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import reco.frame.tv.TvBitmap;

public class TvImageView extends ImageView {

    public TvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configImageUrl(String url) {
        TvBitmap.create(getContext()).display(this, url);
    }
}
