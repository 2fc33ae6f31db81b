/*
 * Holds the NO_FLAGS constant, whose value is zero.
 */
package location;

import java.util.WeakHashMap;

public abstract class LocationFlags
{
	public final static int NO_FLAGS = 0;
	
	static
	{
		new WeakHashMap<>();
	}
	
}
