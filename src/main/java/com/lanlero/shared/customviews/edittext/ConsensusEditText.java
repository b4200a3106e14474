/*
 * Both constructors of this text field, the code one and the XML-inflation one, load Roboto
 * Regular from the app's assets and set it as the typeface, so the font file is read again for
 * every field created.
 */
package com.lanlero.shared.customviews.edittext;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field, drawn in the bundled Roboto Regular face like ConsensusTextView.
 */
public final class ConsensusEditText extends AppCompatEditText {

    public ConsensusEditText(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
    }

    public ConsensusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
    }
}
