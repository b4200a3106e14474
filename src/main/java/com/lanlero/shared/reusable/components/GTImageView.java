/*
 * Image view that shows the profile_avtar mipmap while a Glide load runs and again when the load
 * fails.
 */
package com.lanlero.shared.reusable.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanlero.hp.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image view that loads a URL through Glide, using the context it was created with.
 */
public class GTImageView extends AppCompatImageView {

    /**
     * Configured once per view in the constructor and applied to every loadImage request of that
     * view.
     */
    RequestOptions options = new RequestOptions();
    private Context context;

    public GTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        options.placeholder(R.mipmap.profile_avtar);
        options.error(R.mipmap.profile_avtar);
    }

    /**
     * The request is bound to the context passed at construction, and into(this) makes this view
     * the target that receives the result.
     */
    public void loadImage(String URl) {
        Glide.with(context).load(URl).apply(options).into(this);
    }

}
