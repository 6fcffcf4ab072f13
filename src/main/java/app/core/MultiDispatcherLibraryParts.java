package app.core;

/**
 * Members of library classes (Fresco producers and caches, appcompat menu callbacks, emoji2,
 * datatransport, RxJava, Kotlin helpers) that were merged into MultiDispatcher. Nothing in the
 * app calls them; they are kept here, out of the build (see pom.xml and README).
 */
final class MultiDispatcherLibraryParts {
    // --- from MultiDispatcher.java
    // LinkedHashMap constructor
    public MultiDispatcher() {
        this.kind = 22;
        // Access order (true) makes iteration run from least to most recently accessed, and each
        // get moves its entry to the end.
        this.target = new LinkedHashMap(0, 0.75f, true);
    }

    // --- from MultiDispatcher.java
    public void setRegistered(Object instance, boolean status) {
        androidx.emoji2.text.v holder = (androidx.emoji2.text.v) target;
        registry.Registrant user = (registry.Registrant) instance;
        // Adds and removes are made under holder's lock. The LinkedHashSet ignores duplicate adds
        // and keeps insertion order.
        synchronized (holder) {
            if (status) {
                ((LinkedHashSet) holder.e).add(user);
            } else {
                ((LinkedHashSet) holder.e).remove(user);
            }
        }
    }

    public void onBitmap(Bitmap bitmap) {
    }

    // --- from MultiDispatcher.java
    public Object apply(Object instance) {
        switch (kind) {
            case 9:
                // Class.cast throws ClassCastException for a value of another type and returns
                // null for null.
                return ((Class) target).cast(instance);
            default:
                Object objectConstruct = ((functions.Mapper) target).apply(instance);
                // The mapper must return a non-null Iterable, or this check fails before wrapping.
                checks.ObjectsHelper.checkNotNullResult("The mapper returned a null Iterable", objectConstruct);
                return new IterableSource(2, (Iterable) objectConstruct);
        }
    }

    @Override
    public void release() {
        ((leaks.LeakTracker) target).getClass();
    }

    @Override
    public contentcompat.ContentPayload build() {
        return new contentcompat.ContentPayload(new shared.ContentInfoWrapper(((ContentInfo.Builder) target).build()));
    }


    /**
     * The type parameter lets a checked Throwable be thrown without a throws clause. The
     * RuntimeException return type only lets callers write "throw rethrowUnchecked(...)", because
     * this method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }



    @Override
    public void c(images.EncodedImage encodedImage, int status) {
        try {
            t0_2 task = (t0_2) target;
            com.facebook.imagepipeline.producers.c_2 consumer = task.b;
            maps.ExtraMap extraMap = null;
            if (encodedImage != null) {
                transcoding.TranscoderFactory transcoderFactory = task.d;
                encodedImage.ensureValid();
                formats.ImageFormat inputFormat = encodedImage.format;
                transcoding.Transcoder transcoder = transcoderFactory.createImageTranscoder(inputFormat, task.c);
                transcoder.getClass();
                com.facebook.imagepipeline.producers.d_2 resizeAndRotateProducer = task.e_2;
                s0_2 producerListener = resizeAndRotateProducer.c;
                producerListener.d(resizeAndRotateProducer, "ResizeAndRotateProducer");
                requests.ImageRequest producerContext = resizeAndRotateProducer.a;
                pools.PoolHolder poolHolder = task.h.b;
                poolHolder.getClass();
                memory.BufferPool pool = (memory.BufferPool) poolHolder.pool;
                memory.PooledOutputStream outputStream = new memory.PooledOutputStream(pool, pool.bucketSizes[0]);
                try {
                    try {
                        decodeoptions.ResizeOptions resizeOptions = producerContext.resizeOptions;
                        decodeoptions.RotationOptions rotationOptions = producerContext.rotationOptions;
                        encodedImage.ensureValid();
                        transcoderesults.TranscodeResult result = transcoder.transcode(encodedImage, outputStream, resizeOptions, rotationOptions, encodedImage.colorSpace);
                        int i = result.status;

                        // A result status of 2 becomes a RuntimeException. The Exception handler
                        // below catches it, so the listener still gets the failure report.
                        if (i == 2) {
                            throw new RuntimeException("Error while transcoding the image");
                        }
                        // extraMap stays null if anything throws before this line, so the failure
                        // report can carry a null map.
                        extraMap = task.m(encodedImage, producerContext.rotationOptions, result, transcoder.getId());
                        references.SharedRef bufferRef = references.SharedRef.of(outputStream.toBuffer());
                        try {
                            // The transcoded output is handed on as a JPEG image
                            images.EncodedImage newEnc = new images.EncodedImage(bufferRef);
                            newEnc.format = formats.KnownFormats.JPEG;
                            try {
                                newEnc.parseMetadata();
                                producerListener.j(resizeAndRotateProducer, "ResizeAndRotateProducer", extraMap);
                                // Any result status other than 1 adds flag 16 to the status passed
                                // on. The incoming status is kept otherwise.
                                if (i != 1) {
                                    status |= 16;
                                }
                                consumer.g(status, newEnc);
                            } finally {
                                newEnc.close();
                            }
                        } catch (Throwable th) {
                            references.SharedRef.closeSafely(bufferRef);
                            throw th;
                        }
                        bufferRef.close();
                    } catch (Exception e) {
                        producerListener.h(resizeAndRotateProducer, "ResizeAndRotateProducer", e, extraMap);
                        if (com.facebook.imagepipeline.producers.c_2.a(status)) {
                            consumer.e(e);
                        }
                    }
                } finally {
                    // The pooled stream is closed on every path, including failed transcodes.
                    outputStream.close();
                }
            } else {
                // A null image is still forwarded, with its status unchanged.
                consumer.g(status, null);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public int d() {
        androidx.recyclerview.widget.s0_2 layoutManager = (androidx.recyclerview.widget.s0_2) target;
        return layoutManager.m - layoutManager.B();
    }

    @Override
    public void e(menus.MenuModel menu, MenuItem item) {
        menus.CascadingPopup popup = (menus.CascadingPopup) target;
        // This removes only the hover actions that l() posted with this menu as their token.
        popup.handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public images.DecodedImage decodeImage(images.EncodedImage encodedImage, int length, images.QualityInfo qualityInfo, decodeoptions.DecodeOptions options) {
        Boolean valCheck = Boolean.FALSE;
        encodedImage.ensureValid();
        formats.ImageFormat format = encodedImage.format;
        androidx.emoji2.text.v parent = (androidx.emoji2.text.v) target;
        ColorSpace colorSpace = null;
        // valCheck is always FALSE, so colorSpace stays null here.
        if (valCheck) {
            options.getClass();
            encodedImage.ensureValid();
            colorSpace = encodedImage.colorSpace;
        } else {
            options.getClass();
        }

        if (format == formats.KnownFormats.JPEG) {
            references.SharedRef bitmapRef = ((platform.PlatformDecoder) parent.d).decodeBitmap(encodedImage, options.bitmapConfig, length, colorSpace);
            images.StaticBitmapImage image;
            try {
                bitmapRef.getClass();
                encodedImage.ensureValid();
                int rotation = encodedImage.rotation;
                encodedImage.ensureValid();
                int mode = images.StaticBitmapImage.defaultMode;
                image = new images.StaticBitmapImage(bitmapRef, qualityInfo, rotation, encodedImage.orientation);
                // "is_rounded" is stored only if BaseImage.EXTRA_KEYS lists it.
                if (images.BaseImage.EXTRA_KEYS.contains("is_rounded"))
                    image.extras.put("is_rounded", valCheck);
            } catch (Throwable th) {
                // If building the image fails, the bitmap reference is closed and the Throwable is
                // rethrown. Otherwise it is closed once the image is built.
                references.SharedRef.closeSafely(bitmapRef);
                throw th;
            }
            bitmapRef.close();
            return image;
        }
        if (format == formats.KnownFormats.GIF) {
            encodedImage.ensureValid();
            // A GIF must report both width and height, neither of them -1. Otherwise it is
            // rejected before any decoder runs.
            if (encodedImage.width != -1) {
                encodedImage.ensureValid();
                if (encodedImage.height != -1) {
                    options.getClass();
                    decoding.Decoder decoder = (decoding.Decoder) parent.b;
                    // When no dedicated decoder is set, decoding falls back to parent.b.
                    if (decoder != null)
                        return decoder.decodeImage(encodedImage, length, qualityInfo, options);
                    return parent.b(encodedImage, options);
                }
            }
            throw new decoding.DecodeException("image width or height is incorrect", encodedImage);
        }
        if (format == formats.KnownFormats.ANIMATED_WEBP) {
            options.getClass();
            decoding.Decoder decoder = (decoding.Decoder) parent.c;
            if (decoder != null)
                return decoder.decodeImage(encodedImage, length, qualityInfo, options);
            return parent.b(encodedImage, options);
        }
        // IGNORED formats produce no image at all. UNKNOWN formats throw.
        if (format == formats.KnownFormats.IGNORED)
            return null;
        if (format == formats.ImageFormat.UNKNOWN)
            throw new decoding.DecodeException("unknown image format", encodedImage);
        return parent.b(encodedImage, options);
    }

    @Override
    public void onAttach(Object object) {
        registry.Registrant user = (registry.Registrant)object;
        shared.EntryTracker delegate = (shared.EntryTracker)target;
        delegate.getClass();
    }

    @Override
    public Object get() {
        Context context = (Context)((providers.Provider)target).get();
        int version = eventstore.EventStoreHelper.SCHEMA_VERSION;
        // Each call builds a new helper with the current schema version.
        return new eventstore.EventStoreHelper(version, context, "com.google.android.datatransport.events");
    }

    @Override
    public int h(View child) {
        ViewGroup.MarginLayoutParams lp = (androidx.recyclerview.widget.t0_2) child.getLayoutParams();
        // Example: left 100, b.left 8 and leftMargin 4 give 88.
        return (child.getLeft() - ((androidx.recyclerview.widget.t0_2) child.getLayoutParams()).b.left) - lp.leftMargin;
    }

    @Override
    public int getSize(Object key) {
        shared.CacheEntry entry = (shared.CacheEntry)key;
        // The size is estimated from the value the entry holds, not from the entry itself.
        return ((shared.SizeEstimator)target).getSize(entry.valueRef.get());
    }

    @Override
    // --- from MultiDispatcher.java
    }

    @Override
    public void onPanelClosed(menus.MenuModel menu) {
        androidx.appcompat.app.s0_2 bar = (androidx.appcompat.app.s0_2) target;
        // When p() is true, panel 108 is reported closed. Otherwise panel 0 is prepared, and 108
        // is reported opened only if preparation succeeds.
        if (bar.a.a.p()) {
            bar.b.onPanelClosed(108, menu);
            return;
        }
        Window.Callback b = bar.b;
        if (b.onPreparePanel(0, null, menu)) {
            b.onMenuOpened(108, menu);
        }
    }

    @Override
    public void l(menus.MenuModel menu, menus.MenuEntry entry) {
        menus.CascadingPopup popup = (menus.CascadingPopup) target;
        Handler handler = popup.handler;
        // A null token clears every pending callback and message, not only those posted for one
        // menu.
        handler.removeCallbacksAndMessages(null);
        ArrayList showing = popup.showingMenus;
        int size = showing.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menu == ((menus.MenuInfo) showing.get(index)).menu) {
                break;
            }
            index++;
        }
        // Nothing is scheduled for a menu that is not in showingMenus.
        if (index == -1) {
            return;
        }
        index++;
        // The menu shown after the hovered one, if any
        menus.MenuInfo next = index < showing.size() ? (menus.MenuInfo) showing.get(index) : null;
        // The menu is used as the token, so e() can cancel this pending hover by that menu.
        // Example: with showing A, B, C, hovering B passes C as next, and hovering C passes null.
        handler.postAtTime(new menus.HoverAction(this, next, entry, menu), menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public void onFinalized(references.ManagedRef ref, Throwable e) {
        ((leaks.LeakTracker) target).getClass();
        ref.getClass();
        Object value = ref.getValue();
        String name = value != null ? value.getClass().getName() : "<value is null>";
        // Identity hashes are printed in hex. A null value prints a placeholder, and a missing
        // Throwable prints an empty stack.
        logging.LogUtil.log("Fresco", "Finalized without closing: %x %x (type = %s).\nStack:\n%s", System.identityHashCode(this), System.identityHashCode(ref), name, e == null ? "" : Log.getStackTraceString(e));
    }

    @Override
    public boolean onMenuItemSelected(menus.MenuModel menu, MenuItem item) {
        return false;
    }

    @Override
    public void onDetach(Object object) {
        registry.Registrant user = (registry.Registrant)object;
        shared.EntryTracker delegate = (shared.EntryTracker)target;
        delegate.getClass();
    }

    @Override
    public void onResult(int resultCode, Object obj) {
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Throwable th = (Throwable) obj;
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    // --- from MultiDispatcher.java
    public View p(int index) {
        return ((androidx.recyclerview.widget.s0_2) target).t(index);
    }

    @Override
    public int q() {
        return ((androidx.recyclerview.widget.s0_2) target).A();
    }

    @Override
    public void setImageUri(Uri imageUri) {
        contentcompat.ContentInfoHelper.setLinkUri((ContentInfo.Builder)target, imageUri);
    }

    @Override
    // --- from MultiDispatcher.java
    }

    @Override
    public void setExtras(Bundle bundle) {
        contentcompat.ContentInfoHelper.setExtras((ContentInfo.Builder)target, bundle);
    }

    @Override
    public void onRelease(Object recipe) {
        registry.Registrant user = (registry.Registrant)recipe;
        shared.EntryTracker delegate = (shared.EntryTracker)target;
        delegate.getClass();
    }

    @Override
    public String toString() {
        switch (kind) {
            case 29:
                 // Example: target "abc" gives "<abc>".
                 return '<' + ((String) target) + '>';
            default:
                return super.toString();
        }
    }

    @Override
    public int u(View child) {
        ViewGroup.MarginLayoutParams lp = (androidx.recyclerview.widget.t0_2) child.getLayoutParams();
        // Example: right 200, b.right 8 and rightMargin 4 give 212.
        return (child.getRight() + ((androidx.recyclerview.widget.t0_2) child.getLayoutParams()).b.right) + lp.rightMargin;
    }

    @Override
    public Object newInstance() {
        Constructor constructor = (Constructor) target;
        try {
            // The null argument array counts as no arguments, so only a no-arg constructor works.
            return constructor.newInstance(null);
        }
        catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        }
        catch (InvocationTargetException e) {
            // Only the constructor's own exception is passed on. If s3_2.m returns, null is
            // returned.
            s3_2.m("Failed to invoke " + constructor + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Override
    public void setFlags(int flag) {
        contentcompat.ContentInfoHelper.setFlags((ContentInfo.Builder)target, flag);
    // --- from MultiDispatcher.java

    
    public MultiDispatcher(EditText editText) {
        this.kind = 13;
        this.target = new androidx.appcompat.app.t_2(editText);
    }

    public MultiDispatcher(ClipData clipData, int i) {
        this.kind = 6;
        this.target = contentcompat.ContentInfoHelper.createBuilder(clipData, i);
    }
}
}
