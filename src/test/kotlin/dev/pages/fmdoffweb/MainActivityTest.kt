package dev.pages.fmdoffweb

import android.Manifest.permission.*
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import contacts.HomeFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val green = Color.rgb(0, 189, 113)

    @Before
    fun setUp() = resetDatabase()

    private fun grantTracked() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION,
            POST_NOTIFICATIONS, SEND_SMS, RECEIVE_SMS)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java))
            .setActiveAdmin(ComponentName(app, MyDeviceAdminReceiver::class.java))
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun MainActivity.line(id: Int) = findViewById<TextView>(id).currentTextColor

    private fun MainActivity.home() = supportFragmentManager.findFragmentById(R.id.main) is HomeFragment

    /** Started as the launcher starts it; prints the status screen (the README's start command). */
    @Test
    fun launchShowsTheStatusOfEachPermission() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val bare = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        for (id in intArrayOf(R.id.read_contacts_permission_tv, R.id.device_location_enabled_tv,
                R.id.location_permission_granted_tv, R.id.bg_location_granted_tv, R.id.post_notification_tv,
                R.id.send_receive_sms_tv, R.id.device_admin_tv)) {
            println(bare.findViewById<TextView>(id).text.toString() + if (bare.line(id) == green) ": granted" else ": missing")
        }
        assertEquals(Color.RED, bare.line(R.id.send_receive_sms_tv))
        assertEquals(Color.RED, bare.line(R.id.device_admin_tv))
        assertEquals(View.VISIBLE, bare.allowSendMessageBtn.visibility)
        assertFalse(bare.home())

        grantTracked()
        val granted = launch().get()
        assertEquals(green, granted.line(R.id.send_receive_sms_tv))
        assertEquals(green, granted.line(R.id.device_admin_tv))
        assertEquals(View.GONE, granted.allowAccessLocationBtn.visibility)
        assertEquals(Color.RED, granted.line(R.id.read_contacts_permission_tv))
        assertTrue(granted.home())
    }

    @Test
    fun permissionButtonsAskAndTheAnswersUpdateTheirLines() {
        val activity = launch().get()
        val shadow = shadowOf(activity)
        activity.allowSendMessageBtn.performClick()
        assertEquals(1, shadow.lastRequestedPermission.requestCode)
        assertArrayEquals(arrayOf(SEND_SMS, RECEIVE_SMS), shadow.lastRequestedPermission.requestedPermissions)
        activity.onRequestPermissionsResult(1, arrayOf(SEND_SMS, RECEIVE_SMS), intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(green, activity.line(R.id.send_receive_sms_tv))
        assertEquals(View.GONE, activity.allowSendMessageBtn.visibility)

        // Denied: the app's settings open, or a toast when a rationale is due.
        activity.onRequestPermissionsResult(3, arrayOf(POST_NOTIFICATIONS), intArrayOf(PERMISSION_DENIED))
        assertEquals(Color.RED, activity.line(R.id.post_notification_tv))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.nextStartedActivity.action)
        shadow.clearNextStartedActivities()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)
        activity.onRequestPermissionsResult(2, arrayOf(READ_CONTACTS), intArrayOf())
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast())
        assertNull(shadow.nextStartedActivity)
        // An interrupted prompt answers with both arrays empty: denied, and asked again later.
        (1..5).forEach { activity.onRequestPermissionsResult(it, arrayOf(), intArrayOf()) }
        assertEquals(Color.RED, activity.line(R.id.send_receive_sms_tv))
        assertNull(shadow.nextStartedActivity)

        activity.activateDeviceAdminBtn.performClick()
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", shadow.nextStartedActivity.action)

        // Foreground location granted: background location is asked for next (a new activity, as
        // Android answers a second request while one is open at once with empty results).
        val other = launch().get()
        other.onRequestPermissionsResult(4, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(green, other.line(R.id.location_permission_granted_tv))
        assertEquals(5, shadowOf(other).lastRequestedPermission.requestCode)
    }

    @Test
    fun startOpensHomeOnlyWithAllTrackedPermissions() {
        val controller = launch()
        val activity = controller.get()
        activity.findViewById<View>(R.id.start_service_btn).performClick()
        assertEquals("Please grant all permissions.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.home())

        grantTracked()
        controller.pause().resume()
        activity.findViewById<View>(R.id.start_service_btn).performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.home())
    }

    @Test
    fun menuOpensTheLinkOnlyWhenSomethingCanAndExits() {
        val activity = launch().get()
        val shadow = shadowOf(activity)
        shadow.clickMenuItem(R.id.learn_more)
        assertNull(shadow.nextStartedActivity)
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/learn"))
        shadowOf(app.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadow.clickMenuItem(R.id.learn_more)
        assertEquals(view.data, shadow.nextStartedActivity.data)
        shadow.clickMenuItem(R.id.exit)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newIntentStopsRingingAndRestoresTheVolumeOnlyAfterARing() {
        val audio = app.getSystemService(AudioManager::class.java)
        val prefs = app.getSharedPreferences("my_preferences", Context.MODE_PRIVATE)
        val controller = launch()
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0)
        controller.newIntent(Intent())
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_ALARM))

        val uri = Uri.parse("content://media/ringtone/1")
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, uri)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(5000, 0))
        val ringtone = RingtoneManager.getRingtone(app, uri).apply { play() }
        SmsReceiver.currentRingtone = ringtone
        app.getSystemService(NotificationManager::class.java).notify(1,
            android.app.Notification.Builder(app, "fmdoff_notification_channel").build())
        prefs.edit().putInt("prev_alarm_vol", 3).putBoolean("was_ringing", true).commit()
        controller.newIntent(Intent())
        assertFalse(ringtone.isPlaying)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM))
        assertFalse(prefs.getBoolean("was_ringing", true))
    }
}
