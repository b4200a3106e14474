package com.lanlero.shared.reusable.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanlero.hp.R;

import common.ImageLoader;
import common.ImageOptions;

/**
 * Image view that loads a URL through ImageLoader, using the context it was created with.
 */
public class GTImageView extends AppCompatImageView {

    ImageOptions options = new ImageOptions();
    private Context context;

    public GTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Placeholder and error image both use the profile avatar.
        options.placeholder(R.mipmap.profile_avtar);
        options.error(R.mipmap.profile_avtar);
    }

    public void loadImage(String URl) {
        ImageLoader.with(context).load(URl).into(this);
    }

}
