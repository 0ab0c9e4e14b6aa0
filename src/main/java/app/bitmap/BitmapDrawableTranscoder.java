/*
 * Wraps a Glide bitmap resource as a BitmapDrawable resource that builds the drawable against the
 * given Resources only when it is requested.
 */
package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * An {@link ResourceTranscoder} that converts a {@link Bitmap} into an {@link
 * BitmapDrawable}.
 *
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources fails here at construction rather than at transcode time.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> bitmap, Options options) {
        // No new bitmap is made; the result keeps the source resource.
        return LazyBitmapDrawableResource.obtain(resources, bitmap);
    }
}
