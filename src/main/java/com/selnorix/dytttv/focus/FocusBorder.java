/*
 * Draws a stroked rounded rectangle with a shadow around the view last passed to onFocus. onFocus
 * enlarges that view by the given options and puts the previous view's saved scale back. The
 * border view sits in the host's overlay. On every global layout it resizes to the host and
 * redraws. Each onDraw measures the focused view's window position against the host's, so a redraw
 * tracks where the view now is. Builder fixes the paint's colors and widths in TypedValue units,
 * while Options carries the scale and corner radius for each focus. Nothing is drawn until onFocus
 * has been called.
 */
package com.selnorix.dytttv.focus;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A rounded border with a shadow drawn around the focused view. It lives in the overlay of its
 * host (the window's decor view, or a given group), so it draws above the host's children
 * without taking part in their layout and survives setContentView.
 */
public class FocusBorder extends View implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ViewGroup mHost;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    private final RectF mRect = new RectF();
    private final int[] mLocation = new int[2];
    private View mFocused;
    private Options mOptions;
    private float mOldScaleX;
    private float mOldScaleY;

    private FocusBorder(ViewGroup host, Builder builder) {
        super(host.getContext());
        mHost = host;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // applyDimension turns, for example, 2 dip at density 1.5 into 3 px. This pixel width
        // serves both as stroke width and as the outset in onDraw.
        mBorderWidth = TypedValue.applyDimension(builder.borderUnit, builder.borderWidth, dm);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(builder.borderColor);
        mPaint.setShadowLayer(TypedValue.applyDimension(builder.shadowUnit, builder.shadowWidth, dm),
                0, 0, builder.shadowColor);
        // Shadow layers on shapes need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Overlay children get no layout from their host, which is why onGlobalLayout sets the
        // bounds by hand.
        host.getOverlay().add(this);
        host.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Moves the border onto view and scales view by options; the previous view gets its scale
     * back.
     */
    public void onFocus(View view, Options options) {
        // The original scale is saved only when focus moves to a different view. A repeat call on
        // the same view would otherwise save its already enlarged scale as the one to restore.
        if (mFocused != view) {
            if (mFocused != null) {
                mFocused.setScaleX(mOldScaleX);
                mFocused.setScaleY(mOldScaleY);
            }
            mOldScaleX = view.getScaleX();
            mOldScaleY = view.getScaleY();
            mFocused = view;
        }
        mOptions = options;
        view.setScaleX(options.scaleX);
        view.setScaleY(options.scaleY);
        // Runs onGlobalLayout directly so the border redraws at the new scale without waiting for
        // a layout pass.
        onGlobalLayout();
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Follows the host's size, and redraws as views move. */
    @Override
    public void onGlobalLayout() {
        // The bounds must cover the host so the canvas reaches every child; an overlay view left
        // at zero size draws nothing.
        layout(0, 0, mHost.getWidth(), mHost.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view no longer in a window has no usable location, so the border is skipped.
        if (mFocused == null || !mFocused.isAttachedToWindow()) {
            return;
        }
        // The location already includes the view's own scale.
        mFocused.getLocationInWindow(mLocation);
        float left = mLocation[0];
        float top = mLocation[1];
        // Subtracting the host's location gives host-relative coordinates. A view at (300, 200) in
        // a host placed at (0, 50) is drawn at (300, 150).
        mHost.getLocationInWindow(mLocation);
        left -= mLocation[0];
        top -= mLocation[1];
        // The stroke is centred on the rectangle's edge, so moving each side out by half the width
        // keeps its inner edge on the view. A 4 px stroke moves each side 2 px.
        float half = mBorderWidth / 2;
        // Width times scaleX gives the drawn size: a 200 px wide view at scale 1.1 spans 220 px.
        mRect.set(left - half, top - half,
                left + mFocused.getWidth() * mFocused.getScaleX() + half,
                top + mFocused.getHeight() * mFocused.getScaleY() + half);
        // mOptions is set in the same onFocus call that sets mFocused, so it is non-null by the
        // time drawing gets here.
        canvas.drawRoundRect(mRect, mOptions.roundRadius, mOptions.roundRadius, mPaint);
    }

    public static class Builder {
        private int borderColor;
        private int borderUnit;
        private float borderWidth;
        private int shadowColor;
        private int shadowUnit;
        private float shadowWidth;

        public Builder asColor() {
            return this;
        }

        public Builder borderColor(int color) {
            borderColor = color;
            return this;
        }

        /** unit as in TypedValue (1 = dip). */
        public Builder borderWidth(int unit, float width) {
            borderUnit = unit;
            borderWidth = width;
            return this;
        }

        public Builder shadowColor(int color) {
            shadowColor = color;
            return this;
        }

        /** unit as in TypedValue (1 = dip). */
        public Builder shadowWidth(int unit, float width) {
            shadowUnit = unit;
            shadowWidth = width;
            return this;
        }

        public FocusBorder build(Activity activity) {
            // Building from an activity uses the decor view as host, so the border can reach the
            // whole window, including content set later.
            return build((ViewGroup) activity.getWindow().getDecorView());
        }

        public FocusBorder build(ViewGroup parent) {
            return new FocusBorder(parent, this);
        }
    }

    public static class Options {
        final float scaleX;
        final float scaleY;
        final float roundRadius;

        private Options(float scaleX, float scaleY, float roundRadius) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.roundRadius = roundRadius;
        }
    }

    public static class OptionsFactory {
        public static Options get(float scaleX, float scaleY, float roundRadius) {
            return new Options(scaleX, scaleY, roundRadius);
        }
    }
}
