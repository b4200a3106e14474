/*
 * Sets Roboto Regular, loaded from the app's assets, in both constructors, so the font applies
 * whether the button is built in code or inflated from XML. Each instance reads the font file
 * again through Typeface.createFromAsset.
 */
package com.lanlero.shared.customviews.buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, drawn in the bundled Roboto Regular face like ConsensusTextView.
 */
public final class ConsensusButton extends AppCompatButton {

    public ConsensusButton(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
    }

    public ConsensusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
    }
}
