package com.pelvinix.encarga.Text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its text in the app font assets/fonts/AvenirLTStd-Light.ttf. The typeface
 * is loaded once and shared by every instance.
 */
public class FontStylerView extends AppCompatTextView {
    private static Typeface avenirLight;

    public FontStylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (avenirLight == null) {
            avenirLight = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Light.ttf");
        }
        setTypeface(avenirLight);
    }
}
