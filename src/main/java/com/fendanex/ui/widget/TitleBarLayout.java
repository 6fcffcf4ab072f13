/*
 * App bar whose attribute-based constructor installs a TaggedDelegate built with this view as its
 * window-insets listener; the context-only constructor installs none.
 */
package com.fendanex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import imaging.TaggedDelegate;

import com.google.android.material.appbar.AppBarLayout;

public class TitleBarLayout extends AppBarLayout {
    public static final int DEFAULT_FLAGS = 0;

    public TitleBarLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        ViewCompat.setOnApplyWindowInsetsListener(this, new TaggedDelegate(8, this));
    }

    public TitleBarLayout(Context ctx) {
        super(ctx, null);
    }
}
