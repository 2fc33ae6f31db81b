/*
 * Reads non-public members of Location by reflection: the field that records which values are
 * present, and the static bit masks for three accuracy values, each looked up by name and made
 * accessible first.
 */
package common;

import android.location.Location;

import java.lang.reflect.Field;

/**
 * Location's hidden fields mask and its accuracy bits, by reflection.
 */
public final class HiddenApi {
	
	public static Field locationFlagsField() throws NoSuchFieldException {
		Field field = Location.class.getDeclaredField("mFieldsMask");
		field.setAccessible(true);
		return field;
	}
	
	public static int bearingAccuracyMask() throws NoSuchFieldException, IllegalAccessException {
		return mask("HAS_BEARING_ACCURACY_MASK");
	}
	
	public static int speedAccuracyMask() throws NoSuchFieldException, IllegalAccessException {
		return mask("HAS_SPEED_ACCURACY_MASK");
	}
	
	public static int verticalAccuracyMask() throws NoSuchFieldException, IllegalAccessException {
		return mask("HAS_VERTICAL_ACCURACY_MASK");
	}
	
	private static int mask(String name) throws NoSuchFieldException, IllegalAccessException {
		Field field = Location.class.getDeclaredField(name);
		field.setAccessible(true);
		// The masks are static, so getInt takes null for the instance; a name that does not exist
		// throws NoSuchFieldException before this line.
		return field.getInt(null);
	}
}
