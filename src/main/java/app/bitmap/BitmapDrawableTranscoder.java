package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import util.ResourceChecks;

import options.Options;

import resource.Resource;

import bitmaps.BitmapDrawableResources;

/**
 * An {@link ResourceEncoder} that converts a {@link Bitmap} into an {@link
 * BitmapDrawable}.
 *
 */
public class BitmapDrawableTranscoder implements ResourceEncoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    /**
     * These Resources are passed to every drawable this transcoder builds.
     */
    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = ResourceChecks.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> encode(Resource<Bitmap> bitmap, Options options) {
        // Wraps the incoming bitmap resource directly; nothing is compressed here.
        return BitmapDrawableResources.obtain(resources, bitmap);
    }
}
