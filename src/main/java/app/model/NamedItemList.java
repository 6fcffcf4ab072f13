/*
 * Pairs a name with a list in final fields. The list is stored as passed, not copied, so outside
 * changes to it show through.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NamedItemList
{
	public static final int defaultFlags;
	public final String name;
	public final List items;

	public NamedItemList( String name, List items )
	{
		this.name = name;
		this.items = items;
	}

	static
	{
		defaultFlags = 0;
		Collections.unmodifiableList( new ArrayList() );
	}
}
