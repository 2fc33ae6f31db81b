package location

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Message
import app.handler.MainHandlers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.dialog.DialogBuilder
import ui.dialog.LruMap
import location.LocationAccuracy as A

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun lruMapDropsLeastRecentlyUsed() {
        val map = LruMap(DialogBuilder(2, null), 2)
        map["a"] = 1; map["b"] = 2; map["a"]; map["c"] = 3
        assertEquals(listOf("a", "c"), map.keys.toList())
    }

    @Test
    fun locationAccuracySetsAndReads() {
        val loc = Location("gps")
        assertFalse(A.hasBearingAccuracy(loc) || A.hasSpeedAccuracy(loc) || A.hasVerticalAccuracy(loc))
        A.setBearingAccuracy(loc, 1f); A.setSpeedAccuracy(loc, 2f); A.setVerticalAccuracy(loc, 3f)
        assertTrue(A.hasBearingAccuracy(loc) && A.hasSpeedAccuracy(loc) && A.hasVerticalAccuracy(loc))
        assertEquals(listOf(1f, 2f, 3f), listOf(A.getBearingAccuracy(loc), A.getSpeedAccuracy(loc), A.getVerticalAccuracy(loc)))
    }

    @Test
    fun locationManagerUtilReadsGnssAndEnabled() {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(lm).apply { setGnssHardwareModelName("M1"); setGnssYearOfHardware(2020); setLocationEnabled(false) }
        assertEquals("M1", LocationManagerUtil.getGnssHardwareModel(lm))
        assertEquals(2020, LocationManagerUtil.getGnssHardwareYear(lm))
        assertFalse(LocationManagerUtil.isLocationServiceEnabled(lm))
    }

    @Test
    fun mainHandlerIsAsyncOnLooper() {
        val h = MainHandlers.createMainHandler(Looper.getMainLooper())
        assertSame(Looper.getMainLooper(), h.looper)
        val m = Message.obtain()
        h.sendMessage(m)
        assertTrue(m.isAsynchronous)
    }
}
