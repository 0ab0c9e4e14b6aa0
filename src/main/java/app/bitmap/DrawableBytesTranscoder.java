package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gif.GifDrawable;

import resource.Resource;

import pool.BitmapPool;

import bitmaps.BitmapResources;

import options.Options;

/**
 * An {@link ResourceEncoder} that converts {@link
 * Drawable}s into bytes by obtaining the bytes of {@link android.graphics.Bitmap} or {@link
 * GifDrawable}.
 *
 */
public final class DrawableBytesTranscoder implements ResourceEncoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;
    private final ResourceEncoder<Bitmap, byte[]> bitmapEncoder;
    private final ResourceEncoder<GifDrawable, byte[]> gifEncoder;

    @SuppressWarnings("unchecked")
    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool,
                                   @NonNull ResourceEncoder<Bitmap, byte[]> bitmapEncoder,
                                   @NonNull ResourceEncoder<GifDrawable, byte[]> gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    /**
     * Returns null for any drawable that is neither a BitmapDrawable nor a GifDrawable, so callers
     * must handle a null result.
     */
    @Nullable
    @Override
    public Resource<byte[]> encode(@NonNull Resource<Drawable> toTranscode,
                                   @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The bitmap is rewrapped with the pool into a Resource<Bitmap> of its own; the
            // original Drawable resource is not handed to the bitmap encoder.
            return this.bitmapEncoder
                    .encode(BitmapResources.obtain(bitmapDrawable.getBitmap(), this.bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return this.gifEncoder.encode(toGifResource(toTranscode), options);
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Resource<GifDrawable> toGifResource(Resource<Drawable> resource) {
        // Unchecked cast through the raw type; it is only valid because encode checks for a
        // GifDrawable first.
        return (Resource<GifDrawable>) (Resource) resource;
    }
}
