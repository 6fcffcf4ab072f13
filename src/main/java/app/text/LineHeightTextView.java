/*
 * A text view that also reads a line height from any text appearance applied to it and sets that
 * height. The theme flag textAppearanceLineHeightEnabled gates this extra step.
 * resolveDimensionPixelSize picks the first usable size among the candidate attributes.
 */
package app.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.j1_2;

import com.fendanex.R;

import app.theme.ThemeAttrs;
import app.style.StyleIds;

public final class LineHeightTextView extends j1_2
{
	// Returns the first of the given attributes that resolves to a dimension, following theme attribute references
	public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int ... attributeResources)
	{
		// -1 means not found. The loop stops once any attribute yields a non-negative size, and -1
		// comes back if none does.
		int i = -1;
		for (int j = 0; j < attributeResources.length && i < 0; j++)
		{
			int attributeResource = attributeResources[j];
			TypedValue typedValue = new TypedValue();
			// Type 2 is TypedValue.TYPE_ATTRIBUTE, a theme reference, so it is resolved through
			// the current theme. For example, a reference that points at 20px yields 20.
			if ( typedArray.getValue( attributeResource, typedValue ) && typedValue.type == 2 )
			{
				TypedArray themeArray = context.getTheme().obtainStyledAttributes( new int[] {typedValue.data } );
				i = themeArray.getDimensionPixelSize( 0, -1 );
				themeArray.recycle();
			}
			else
				i = typedArray.getDimensionPixelSize( attributeResource, -1 );
		}
		return i;
	}

	@Override
	public final void setTextAppearance(Context context, int resource)
	{
		super.setTextAppearance(context, resource);
		if (ThemeAttrs.getBooleanAttr(context, R.attr.textAppearanceLineHeightEnabled, true))
		{
			TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(resource, StyleIds.textAppearanceLineHeight);
			// Indices 1 and 2 of the styleable array are tried in that order. A negative result
			// leaves the current line height unchanged.
			int resolveDimensionPixelSize = resolveDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
			obtainStyledAttributes.recycle();
			if (resolveDimensionPixelSize >= 0)
				setLineHeight(resolveDimensionPixelSize);
		}
	}

	public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
