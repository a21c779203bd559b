/*
 * Clips each drawing of the image to a circle. The path is rebuilt from the current size on every
 * onDraw, so it follows resizes.
 */
package com.pelvinix.encarga.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws its image clipped to the largest circle centred in the view.
 */
public class CircleImageView extends AppCompatImageView {
    private final Path circulo = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ancho = getWidth();
        float alto = getHeight();
        circulo.reset();
        // A 200×100 view gets radius 50 centred at (100, 50).
        circulo.addCircle(ancho / 2f, alto / 2f, Math.min(ancho, alto) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circulo);
        super.onDraw(canvas);
        canvas.restore();
    }
}
