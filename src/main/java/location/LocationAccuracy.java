/*
 * Static helpers over android.location.Location accuracy values. The get, has and set methods call
 * the platform accessors directly. Each clear method removes one bit from a hidden flags byte
 * reached by reflection through HiddenApi. Clearing reads the byte, ANDs it with the inverted mask
 * and writes it back, so the other flag bits stay as they were. Reflection failures are rethrown
 * as linkage errors with the caught exception as cause.
 */
package location;

import android.location.Location;

import common.HiddenApi;

public abstract class LocationAccuracy
{
	
	public static float getBearingAccuracy(Location loc)
	{
		return loc.getBearingAccuracyDegrees();
	}
	
	public static float getSpeedAccuracy(Location loc)
	{
		return loc.getSpeedAccuracyMetersPerSecond();
	}
	
	public static float getVerticalAccuracy(Location loc)
	{
		return loc.getVerticalAccuracyMeters();
	}
	
	public static boolean hasBearingAccuracy(Location loc)
	{
		return loc.hasBearingAccuracy();
	}
	
	public static boolean hasSpeedAccuracy(Location loc)
	{
		return loc.hasSpeedAccuracy();
	}
	
	public static boolean hasVerticalAccuracy(Location loc)
	{
		return loc.hasVerticalAccuracy();
	}
	
	// Clears the bearing-accuracy bit in the location's hidden flags field via reflection.
	public static void clearBearingAccuracy(Location loc)
	{
		try
		{
			// If the flags byte were 0b0111 and the mask 0b0010, the AND with ~mask would give
			// 0b0101 and leave the other two bits set.
			byte accuracy = (byte) (HiddenApi.locationFlagsField().getByte(loc) & ~HiddenApi.bearingAccuracyMask());
			HiddenApi.locationFlagsField().setByte(loc, accuracy);
			
		} catch (NoSuchFieldException e)
		{
			// A checked missing-field exception becomes an unchecked NoSuchFieldError, so callers
			// need no try block.
			final NoSuchFieldError noSuchFieldError = new NoSuchFieldError();
			noSuchFieldError.initCause(e);
			throw noSuchFieldError;
		} catch (IllegalAccessException e)
		{
			final IllegalAccessError illegalAccessError = new IllegalAccessError();
			illegalAccessError.initCause(e);
			throw illegalAccessError;
		}
	}
	
	// Clears the speed-accuracy bit in the location's hidden flags field via reflection.
	public static void clearSpeedAccuracy(Location loc)
	{
		try
		{
			byte accuracy = (byte) (HiddenApi.locationFlagsField().getByte(loc) & ~HiddenApi.speedAccuracyMask());
			HiddenApi.locationFlagsField().setByte(loc, accuracy);
		} catch (NoSuchFieldException e)
		{
			final NoSuchFieldError noSuchFieldError = new NoSuchFieldError();
			noSuchFieldError.initCause(e);
			throw noSuchFieldError;
		} catch (IllegalAccessException e)
		{
			final IllegalAccessError illegalAccessError = new IllegalAccessError();
			illegalAccessError.initCause(e);
			throw illegalAccessError;
		}
	}
	
	// Clears the vertical-accuracy bit in the location's hidden flags field via reflection.
	public static void clearVerticalAccuracy(Location loc)
	{
		try
		{
			byte accuracy = (byte) (HiddenApi.locationFlagsField().getByte(loc) & ~HiddenApi.verticalAccuracyMask());
			HiddenApi.locationFlagsField().setByte(loc, accuracy);
		} catch (NoSuchFieldException | IllegalAccessException e)
		{
			// Both reflection failures become IllegalAccessError here, whereas the two clear
			// methods above map a missing field to NoSuchFieldError.
			final IllegalAccessError illegalAccessError = new IllegalAccessError();
			illegalAccessError.initCause(e);
			throw illegalAccessError;
		}
	}
	
	public static void setBearingAccuracy(Location loc, float bearingAccuracyDegrees)
	{
		loc.setBearingAccuracyDegrees(bearingAccuracyDegrees);
	}
	
	public static void setSpeedAccuracy(Location loc, float speedAccuracyMetersPerSecond)
	{
		loc.setSpeedAccuracyMetersPerSecond(speedAccuracyMetersPerSecond);
		
	}
	
	public static void setVerticalAccuracy(Location loc, float verticalAccuracyMeters)
	{
		loc.setVerticalAccuracyMeters(verticalAccuracyMeters);
		
	}
}
