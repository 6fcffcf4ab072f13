/*
 * Adapts an AnimatedFactoryV2Impl to two roles: decoding encoded GIF data into a decoded image,
 * and creating drawing backends for animated results. Each method lazily creates a helper the
 * first time it runs and stores it on the shared impl, so later calls reuse that helper.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.facebook.animated.gif.GifImage;
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;

import animbackend.AnimationBackendFactory;
import animbackend.DrawableBackend;

import animfactory.AnimatedImageBuilder;

import animresult.AnimatedImageResult;

import animutil.AnimationUtil;

import buffers.ByteBufferSource;

import decoding.EncodedImageDecoder;

import images.DecodedImage;
import images.EncodedImageData;
import images.QualityData;

import options.DecodeSettings;

import refs.SharedRef;

public final class GifDecoderFactory implements EncodedImageDecoder, AnimationBackendFactory {
    public final AnimatedFactoryV2Impl factory;

    public GifDecoderFactory(AnimatedFactoryV2Impl impl) {
        this.factory = impl;
    }

    @Override
    public DrawableBackend createAnimationBackend(AnimatedImageResult drawable, Rect bounds) {
        AnimatedFactoryV2Impl impl = this.factory;
        // The AnimationUtil is built once and kept on the impl; each DrawableBackend also receives
        // a flag read from the impl.
        if (impl.g == null) {
            impl.g = new AnimationUtil();
        }
        AnimationUtil callback = impl.g;
        boolean dither = impl.d;
        DrawableBackend backend = new DrawableBackend(callback, drawable, bounds, dither);
        return backend;
    }

    @Override
    public DecodedImage decode(EncodedImageData image, int length, QualityData human, DecodeSettings config) {
        AnimatedImageBuilder imageBuilder;
        AnimatedFactoryV2Impl impl = this.factory;
        if (impl.e == null) {
            // The builder gets its own GifDecoderFactory over the same impl.
            GifDecoderFactory frameDecoder = new GifDecoderFactory(impl);
            impl.e = new AnimatedImageBuilder(frameDecoder, impl.a, impl.k);
        }
        imageBuilder = impl.e;
        Bitmap.Config bitmapConfig = config.bitmapConfig;
        imageBuilder.getClass();
        // Without GIF support registered on AnimatedImageBuilder, decoding stops here before any
        // bytes are touched.
        if (AnimatedImageBuilder.gifSupport == null) {
            throw new UnsupportedOperationException("To encode animated gif please add the dependency to the animated-gif module");
        }
        SharedRef bitmapRef = SharedRef.copyOf(image.bytesRef);
        bitmapRef.getClass();
        try {
            ByteBufferSource bitmap = (ByteBufferSource) bitmapRef.get();

            GifImage gifImage;
            // The GifImage is made from the byte buffer when the source has one, or else from its
            // native pointer and size.
            if (bitmap.byteBuffer() != null) {
                gifImage = GifImage.a(bitmap.byteBuffer(), config);
            } else {
                gifImage = GifImage.b(bitmap.nativePointer(), bitmap.size(), config);
            }

            return AnimatedImageBuilder.build(image.source, config, gifImage);
        } finally {
            // The copied reference is closed in finally, whether building returns or throws.
            bitmapRef.close();
        }
    }
}
