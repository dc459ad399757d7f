/*
 * Creates the fragment's view from getLayoutId, then calls initView and initData in that order. It
 * takes the hosting activity's focus border before either call, so both can use it.
 */
package com.selnorix.dytttv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnorix.dytttv.focus.FocusBorder;
import com.selnorix.dytttv.focus.FocusBorderHelper;

/**
 * Inflates getLayoutId(), then runs initView and initData on the new view.
 */
public abstract class BaseFragment extends Fragment {
    /** The activity's focus border. */
    protected FocusBorder mFocusBorder;

    abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement FocusBorderHelper, or this cast throws
        // ClassCastException when the view is created.
        mFocusBorder = ((FocusBorderHelper) getActivity()).getFocusBorder();
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        initData();
        return view;
    }

    protected void onMoveFocusBorder(View view, float scale, float roundRadius) {
        // One scale value is applied to both axes.
        mFocusBorder.onFocus(view, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
    }
}
