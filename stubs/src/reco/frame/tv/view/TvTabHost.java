// Stand-in for the reco.frame.tv TvTabHost, which no registry serves: a row of page titles over the current page's fragment.
package reco.frame.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TvTabHost extends LinearLayout {

    public interface ScrollPageChangerListener {
        void onPageSelected(int pageCurrent);
    }

    private final LinearLayout titleRow;
    private final FrameLayout content;
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private FragmentManager fragmentManager;
    private ScrollPageChangerListener listener;

    public TvTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        content.setId(generateViewId());
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void addPage(FragmentManager fm, Fragment fragment, String title) {
        fragmentManager = fm;
        pages.add(fragment);
        titles.add(title);
    }

    /** Adds a title per page and every page's fragment to the content area, all but the first hidden. */
    public void buildLayout() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            final int page = i;
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setTextSize(20);
            title.setGravity(Gravity.CENTER);
            title.setPadding(30, 12, 30, 12);
            title.setFocusable(true);
            title.setClickable(true);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPage(page);
                }
            });
            title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        setCurrentPage(page);
                    }
                }
            });
            titleRow.addView(title);
            ft.add(content.getId(), pages.get(i));
            if (i != 0) {
                ft.hide(pages.get(i));
            }
        }
        ft.commitAllowingStateLoss();
        styleTitles(0);
    }

    public void setOnPageChangeListener(ScrollPageChangerListener listener) {
        this.listener = listener;
    }

    /** Shows the page's fragment, hides the others, highlights its title and tells the listener. */
    public void setCurrentPage(int page) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == page) {
                ft.show(pages.get(i));
            } else {
                ft.hide(pages.get(i));
            }
        }
        ft.commitAllowingStateLoss();
        styleTitles(page);
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }

    private void styleTitles(int selected) {
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            TextView title = (TextView) titleRow.getChildAt(i);
            title.setTextColor(i == selected ? Color.BLACK : Color.WHITE);
            title.setBackgroundColor(i == selected ? Color.WHITE : Color.DKGRAY);
        }
    }
}
