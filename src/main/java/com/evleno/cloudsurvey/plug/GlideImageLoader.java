/*
 * Implements the picker library's image engine with Glide, loading a Uri straight into the given
 * ImageView. Methods taking one size request a square resize and show the given placeholder while
 * loading. Methods taking two sizes request that width and height at high priority. Each call
 * starts a new Glide request on the supplied context and does not keep it.
 */
package com.evleno.cloudsurvey.plug;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageLoader implements ImageEngine {
    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .f()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .a(placeholder)
                        .f()
                )
                .into(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                                .override(resizeX, resizeY)
                                .priority(Priority.HIGH)
                                .h()
                )
                .into(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .f()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .a(placeholder)
                        .f()
                )
                .into(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .g()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .h()
                )
                .into(imageView);
    }
}
