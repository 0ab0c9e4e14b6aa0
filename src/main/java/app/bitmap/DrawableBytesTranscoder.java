/*
 * Converts a Glide drawable resource into bytes by handing it to one of two encoders, chosen by
 * its runtime type. A BitmapDrawable's bitmap is rewrapped as a pooled bitmap resource for
 * bitmapEncoder, while a GifDrawable resource goes unchanged to gifEncoder. Any other drawable
 * yields null.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * Drawable}s into bytes by obtaining the bytes of {@link android.graphics.Bitmap} or {@link
 * GifDrawable}.
 *
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    /**
     * Pool attached to the BitmapResource built around a BitmapDrawable's bitmap.
     */
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapEncoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifEncoder;

    @SuppressWarnings("unchecked")
    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool,
                                   @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapEncoder,
                                   @NonNull ResourceTranscoder<GifDrawable, byte[]> gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
                                   @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // Only the bitmap is encoded; no other state of the drawable plays a part.
            return this.bitmapEncoder
                    .transcode(BitmapResource.obtain(bitmapDrawable.getBitmap(), this.bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return this.gifEncoder.transcode(toGifResource(toTranscode), options);
        } else {
            // A null result means no bytes are produced for this drawable, for instance a vector
            // or color drawable.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Resource<GifDrawable> toGifResource(Resource<Drawable> resource) {
        // The unchecked cast is used only after the instanceof GifDrawable test, so get() on the
        // result returns a GifDrawable.
        return (Resource<GifDrawable>) (Resource) resource;
    }
}
