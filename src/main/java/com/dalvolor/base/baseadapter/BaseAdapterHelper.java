/*
 * Caches an item view's child views by id so each id is looked up with findViewById only once per
 * view. The helper is stored as the view's tag, so a recycled view returns the same helper and its
 * cache. Setters return the helper so calls can be chained.
 */
package com.dalvolor.base.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Looks up an item view's children once and caches them; the helper lives in the item view's tag.
 */
public class BaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;

    private BaseAdapterHelper(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    static BaseAdapterHelper get(View itemView) {
        Object tag = itemView.getTag();
        // A view whose tag holds anything else gets a new helper, and the constructor overwrites
        // that tag.
        return tag instanceof BaseAdapterHelper ? (BaseAdapterHelper) tag : new BaseAdapterHelper(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        getTextView(viewId).setText(value);
        return this;
    }

    public BaseAdapterHelper setProgress(int viewId, int progress) {
        ((ProgressBar) getView(viewId)).setProgress(progress);
        return this;
    }
}
