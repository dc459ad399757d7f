/*
 * Base activity that builds one colour focus border in onCreate, with a 2dp outline and an 18dp
 * shadow, and hands it out through getFocusBorder so subclasses share the same border.
 */
package com.selnorix.dytttv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import com.selnorix.dytttv.focus.FocusBorder;
import com.selnorix.dytttv.focus.FocusBorderHelper;

public class BaseFocusBordeActivity extends BaseActivity implements FocusBorderHelper {
    protected FocusBorder mFocusBorder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The border is built only after super.onCreate, so getFocusBorder returns null until this
        // activity's onCreate has run.
        mFocusBorder = new FocusBorder.Builder().asColor()
                .borderColor(getResources().getColor(R.color.actionbar_color)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(R.color.green_bright)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18)
                .build(this);
    }

    @Override
    public FocusBorder getFocusBorder() {
        return mFocusBorder;
    }
}
