/*
 * Builds a Drawable that plays an animated decoded image. createDrawable first turns the image
 * result into a drawing backend through the injected AnimationBackendFactory. It then layers a
 * frame cache, a FrameRenderer, frame preparation and a FrameAnimationBackend over that backend.
 * Last, it wraps the whole stack in a TimedAnimationBackend driven by the injected clock and
 * scheduled executor. The suppliers given to the constructor are read on each createDrawable call,
 * so their values at that moment decide whether buffering is used and how large the buffer may be.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.s3_2;
import androidx.emoji2.text.v;

import com.android.billingclient.api.z_2;
import com.facebook.animated.gif.GifImage;
import com.facebook.common.time.RealtimeSinceBootClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import animbackend.AnimationBackendFactory;
import animbackend.DrawableBackend;

import animdrawable.AnimatedFrameDrawable;

import animresult.AnimatedImageResult;

import backends.TimedAnimationBackend;

import bitmaps.BitmapAllocator;

import buffering.FrameBufferConfig;

import caching.NoOpFrameCache;

import drawables.DrawableCreator;

import executors.BackgroundExecutor;
import executors.MainScheduledExecutor;

import framebackend.FrameAnimationBackend;
import framebackend.FrameCache;

import framecaching.FrameCacheKey;
import framecaching.SharedFrameCache;

import images.AnimatedDecodedImage;
import images.DecodedImage;

import preparation.BufferedPreparation;
import preparation.FixedFramePreparation;
import preparation.FramePreparer;
import preparation.PreparationStrategy;

import renderers.FrameRenderer;

import rendering.PlatformBitmapSource;
import rendering.ThumbnailPresenter;

import suppliers.ConstantSupplier;

import timing.TimeSource;

public final class AnimatedDrawableFactory implements DrawableCreator {
    public final AnimationBackendFactory animationBackendFactory;
    public final ScheduledExecutorService scheduledExecutor;
    public final ExecutorService executor;
    public final TimeSource cacheKeyFactory;
    public final BitmapAllocator frameCache;
    public final PlatformBitmapSource platformBitmapFactory;
    public final ConstantSupplier enableAnimation;
    public final ConstantSupplier frameCacheSizeFrames;
    public final ConstantSupplier preferFrameCache;
    public final ConstantSupplier frameCacheSizeBytes;

    /**
     * Only stores its arguments; no backend work happens until createDrawable, and the clock ends
     * up in cacheKeyFactory.
     */
    public AnimatedDrawableFactory(AnimationBackendFactory animationBackendFactory, MainScheduledExecutor scheduledExecutor, BackgroundExecutor executor, RealtimeSinceBootClock clock, BitmapAllocator frameCache, PlatformBitmapSource platformBitmapFactory, s3_2 exceptionLogger, s3_2 eventLogger, ConstantSupplier enableAnimation, ConstantSupplier preferFrameCache, ConstantSupplier frameCacheSizeFrames, ConstantSupplier frameCacheSizeBytes) {
        this.animationBackendFactory = animationBackendFactory;
        this.scheduledExecutor = scheduledExecutor;
        this.executor = executor;
        this.cacheKeyFactory = clock;
        this.frameCache = frameCache;
        this.platformBitmapFactory = platformBitmapFactory;
        this.enableAnimation = enableAnimation;
        this.frameCacheSizeFrames = frameCacheSizeFrames;
        this.preferFrameCache = preferFrameCache;
        this.frameCacheSizeBytes = frameCacheSizeBytes;
    }

    @Override
    public final boolean canHandle(DecodedImage closeable) {
        // Only AnimatedDecodedImage instances are accepted; createDrawable repeats the same check
        // and returns null for anything else.
        return closeable instanceof AnimatedDecodedImage;
    }

    @Override
    public final Drawable createDrawable(DecodedImage closeable) {
        GifImage image;
        Bitmap.Config config;
        FixedFramePreparation animationInformation = null;
        if (!(closeable instanceof AnimatedDecodedImage)) {
            return null;
        }
        AnimatedDecodedImage animatedResult = (AnimatedDecodedImage) closeable;
        // The result is read while holding the monitor of the decoded image, and a missing result
        // leaves image null so the bitmap config falls back further down.
        synchronized (animatedResult) {
            AnimatedImageResult currentResult = animatedResult.imageResult;
            if (currentResult == null) {
                image = null;
            } else {
                image = currentResult.image;
            }
        }

        AnimatedImageResult animatedImage = animatedResult.getImageResult();
        // getClass() here only forces a NullPointerException when getImageResult returned null,
        // before any backend is built.
        animatedImage.getClass();
        if (image != null) {
            config = image.a;
        } else {
            config = null;
        }
        BitmapAllocator frameCache = this.frameCache;
        ConstantSupplier enableAnimation = this.enableAnimation;
        GifImage gifImage = animatedImage.image;
        // The backend's bounds start at (0, 0) and take their size from the GifImage of the same
        // result.
        DrawableBackend backend = this.animationBackendFactory.createAnimationBackend(animatedImage, new Rect(0, 0, gifImage.k(), gifImage.h()));

        ThumbnailPresenter x2cAnimatedDrawableBackendFrameRenderer = new ThumbnailPresenter(backend);
        // With the value fixed at 2, the switch builds a SharedFrameCache keyed by the image
        // result's hash code with the flag false.
        byte platformPolicy = (byte) 2;
        FrameCache strategy;
        switch (platformPolicy) {
            case 1:
                strategy = new SharedFrameCache(new v(new FrameCacheKey(animatedImage.hashCode(), false), this.platformBitmapFactory), true);
                break;
            case 2:
                strategy = new SharedFrameCache(new v(new FrameCacheKey(animatedImage.hashCode(), false), this.platformBitmapFactory), false);
                break;
            case 3:
                z_2 fallbackCache = new z_2();
                strategy = fallbackCache;
                fallbackCache.b = -1;
                break;
            default:
                strategy = new NoOpFrameCache(0);
                break;
        }

        FrameRenderer bitmapAnimationBackend = new FrameRenderer(strategy, backend, ((Boolean) enableAnimation.value).booleanValue());
        int preparedFrameCount = 3;
        FramePreparer framePreparer;
        // With preparedFrameCount at 3 this branch is taken: a FixedFramePreparation for 3 frames
        // is made, and a FramePreparer that runs on the background executor.
        if (preparedFrameCount > 0) {
            animationInformation = new FixedFramePreparation(preparedFrameCount, 0);
            // When the image gave no bitmap config, prepared frames use ARGB_8888.
            framePreparer = new FramePreparer(frameCache, bitmapAnimationBackend, config == null ? Bitmap.Config.ARGB_8888 : config, this.executor);
        } else {
            framePreparer = null;
        }

        PreparationStrategy fallbackBackend;
        // When animation is enabled, a BufferedPreparation is used, sized by the frame count and
        // byte limits from the suppliers and given the prefer-frame-cache flag; otherwise the
        // fixed three-frame preparation serves as the fallback.
        if ((Boolean) enableAnimation.value) {
            fallbackBackend = new BufferedPreparation(animatedImage.frameSource, x2cAnimatedDrawableBackendFrameRenderer, bitmapAnimationBackend, new FrameBufferConfig(frameCache, (Integer) this.frameCacheSizeFrames.value, (Integer) this.frameCacheSizeBytes.value), (Boolean) this.preferFrameCache.value);
        } else {
            fallbackBackend = animationInformation;
        }

        FrameAnimationBackend bitmapAnimationBackend2 = new FrameAnimationBackend(this.frameCache, strategy, x2cAnimatedDrawableBackendFrameRenderer, bitmapAnimationBackend, (Boolean) enableAnimation.value, fallbackBackend, framePreparer);

        // The same FrameAnimationBackend fills both backend arguments, and timing comes from the
        // clock stored in cacheKeyFactory.
        TimedAnimationBackend animatedDrawableBackendProvider = new TimedAnimationBackend(bitmapAnimationBackend2, bitmapAnimationBackend2, this.cacheKeyFactory, this.scheduledExecutor);
        return new AnimatedFrameDrawable(animatedDrawableBackendProvider);
    }
}
