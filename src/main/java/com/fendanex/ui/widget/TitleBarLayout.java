package com.fendanex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import viewsupport.ViewUtils;

import imaging.TaggedDelegate;

import com.google.android.material.appbar.b_2;

public class TitleBarLayout extends b_2 {
    public static final int DEFAULT_FLAGS = 0;

    public TitleBarLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        ViewUtils.setDelegate(this, new TaggedDelegate(8, this));
    }

    /**
     * Passes null attributes and installs no delegate, unlike the two-argument constructor.
     */
    public TitleBarLayout(Context ctx) {
        super(ctx, null);
    }
}
