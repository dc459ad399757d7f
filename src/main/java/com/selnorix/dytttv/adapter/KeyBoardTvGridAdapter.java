/*
 * Shows the search keyboard's keys in a TV grid, one string per cell; item ids are positions.
 */
package com.selnorix.dytttv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnorix.dytttv.R;

import java.util.List;

import reco.frame.tv.view.component.TvBaseAdapter;

/**
 * Shows each key of the search keyboard in the TextView of R.layout.item_keyboard.
 */
public class KeyBoardTvGridAdapter extends TvBaseAdapter {
    private LayoutInflater inflater;
    private List<String> keys;

    public KeyBoardTvGridAdapter(Context context, List<String> keys) {
        inflater = LayoutInflater.from(context);
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the layout's root layout parameters are not applied when
            // inflating.
            convertView = inflater.inflate(R.layout.item_keyboard, null);
            // The TextView is found once and kept as the tag. Recycled cells skip the lookup and
            // only get new text.
            convertView.setTag(convertView.findViewById(R.id.item_keyboard_tv));
        }
        ((TextView) convertView.getTag()).setText(keys.get(position));
        return convertView;
    }
}
