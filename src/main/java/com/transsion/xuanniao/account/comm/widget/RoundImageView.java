/*
 * Clips the image's drawing to the largest circle centred in the view.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view drawn inside a circle (the avatar).
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clipPath.reset();
        // The radius is half the shorter side: a 100×60 view gets a circle of radius 30 centred at
        // (50, 30).
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip for anything drawn afterwards.
        canvas.restoreToCount(save);
    }
}
