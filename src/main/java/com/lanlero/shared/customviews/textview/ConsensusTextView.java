/*
 * A text view that swaps its typeface for a Roboto Regular font loaded from the app's assets.
 * Every constructor stores the context first and then applies that font, so the font is set once,
 * when the view is created.
 */
package com.lanlero.shared.customviews.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;
public final class ConsensusTextView extends AppCompatTextView {
    /**
     * Held so applyCustomFont can reach the assets, and assigned before that call in each
     * constructor.
     */
    private Context context;

    public ConsensusTextView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        applyCustomFont();
    }

    public ConsensusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Unlike the one-argument form, the XML-inflation constructors reject a null attribute
        // set.
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.context = context;
        applyCustomFont();
    }

    public ConsensusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.context = context;
        applyCustomFont();
    }

    private final void applyCustomFont() {
        Context fontContext = this.context;
        if (fontContext == null) {
            Intrinsics.throwNpe();
        }
        // A new Typeface is created from the asset path on each call, so each instance loads the
        // font file itself.
        setTypeface(Typeface.createFromAsset(fontContext.getAssets(), "fonts/Roboto-Regular.ttf"));
    }
}
