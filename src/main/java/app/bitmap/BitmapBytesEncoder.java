/*
 * Turns a decoded Glide bitmap into compressed bytes in memory, as JPEG at quality 100 unless
 * another format and quality are given.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * An {@link ResourceTranscoder} that compresses a {@link Bitmap} into a byte array
 * using the provided format and quality parameters.
 *
 */
public class BitmapBytesEncoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    /**
     * Passed to Bitmap.compress, which takes 0 to 100; PNG ignores it.
     */
    private final int quality;

    public BitmapBytesEncoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesEncoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = resource.get();
        bitmap.compress(compressFormat, quality, os);
        // The bitmap resource is recycled once its bytes are copied out, so the caller must not
        // use it after this call.
        resource.recycle();

        return new BytesResource(os.toByteArray());
    }
}
