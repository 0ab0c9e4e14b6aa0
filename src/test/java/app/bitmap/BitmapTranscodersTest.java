/*
 * Checks three Glide transcoders on a small solid red bitmap: encoding it to bytes, wrapping it in
 * a BitmapDrawable, and turning drawables into bytes. Encoded bytes are decoded again with
 * BitmapFactory, so the checks read size and pixels instead of comparing raw bytes.
 */
package app.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives bitmaps real pixel storage, so compressing and decoding produce
 * images whose size and colours can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTranscodersTest {

    private static Bitmap red() {
        // 4 wide and 3 high, so the width and height checks can tell the two sides apart.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void bitmapBytesEncoderCompressesTheBitmap() {
        // PNG is lossless, so pixel (1, 1) decodes back to exactly Color.RED; a lossy format could
        // shift the colour.
        byte[] png = new BitmapBytesEncoder(Bitmap.CompressFormat.PNG, 100)
                .transcode(BitmapResource.obtain(red(), new BitmapPoolAdapter()), new Options()).get();
        Bitmap back = decode(png);
        assertEquals(4, back.getWidth());
        assertEquals(Color.RED, back.getPixel(1, 1));
    }

    @Test
    public void bitmapDrawableTranscoderWrapsTheSameBitmap() {
        Bitmap bitmap = red();
        BitmapDrawable drawable = new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources())
                .transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options()).get();
        // assertSame: the drawable must hold the very bitmap it was given, not a copy.
        assertSame(bitmap, drawable.getBitmap());
    }

    @Test
    public void drawableBytesTranscoderEncodesBitmapDrawablesOnly() {
        DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(new BitmapPoolAdapter(),
                new BitmapBytesEncoder(Bitmap.CompressFormat.PNG, 100), (gif, options) -> null);
        Drawable bitmapDrawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), red());
        byte[] bytes = transcoder.transcode(new SimpleResource<>(bitmapDrawable), new Options()).get();
        // A height of 3 shows that the bytes are the 4×3 bitmap from the BitmapDrawable.
        assertEquals(3, decode(bytes).getHeight());
        // A ColorDrawable has no bitmap to encode, so the transcoder is expected to return null
        // for it instead of a resource.
        assertNull(transcoder.transcode(new SimpleResource<Drawable>(new ColorDrawable(Color.BLUE)), new Options()));
    }
}
