/*
 * Opens MainActivity's request screen under Robolectric with the needed permissions and an active
 * device admin. It checks the confirmation flow and the SMS each command sends, that an empty
 * number sends nothing, that a picked contact fills the number, and that an info answer adds a
 * card whose map button starts an activity only when one can handle it.
 */
package contacts

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import dev.pages.fmdoffweb.MainActivity
import dev.pages.fmdoffweb.MyDeviceAdminReceiver
import dev.pages.fmdoffweb.R
import dev.pages.fmdoffweb.resetDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.MemoryContacts

@RunWith(RobolectricTestRunner::class)
class RequestFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var fragment: RequestFragment

    @Before
    fun openRequestScreen() {
        resetDatabase()
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams() // getDefault() keeps its shadow across tests
        // READ_CONTACTS is granted here, so the pick button goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java))
            .setActiveAdmin(ComponentName(app, MyDeviceAdminReceiver::class.java))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.request_btn).performClick()
        // The fragment transaction from the click runs on the main looper, so idling commits it
        // before the fragment is looked up.
        idle()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.main) as RequestFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles after every click so that posted work, such as showing a dialog, has run before the
     * checks.
     */
    private fun click(id: Int) = fragment.requireView().findViewById<View>(id).performClick().also { idle() }
    /**
     * Cards are added at index 0, so child 0 is always the latest card.
     */
    private fun topCard(id: Int) = fragment.reqRespContainer.getChildAt(0).findViewById<View>(id)

    @Test
    fun eachCommandIsSentAfterConfirmAndLoggedOnTop() {
        fragment.phoneNumberField.setText("+15550001")
        listOf(R.id.ring_btn to "ring", R.id.info_btn to "information", R.id.lock_btn to "lock").forEachIndexed { i, (id, label) ->
            click(id)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
            assertEquals("+15550001", sent.destinationAddress)
            // The info button sends "info" while its card reads "Requesting information"; ring and
            // lock use the same word in both places.
            assertEquals("fmdoff " + if (label == "information") "info" else label, sent.text)
            // Each confirmed command adds exactly one card, so there are 3 after the third.
            assertEquals(i + 1, fragment.reqRespContainer.childCount)
            assertEquals("Requesting $label", (topCard(R.id.card_title) as TextView).text.toString())
        }
    }

    @Test
    fun emptyNumberSendsNothing() {
        click(R.id.ring_btn)
        // No dialog is shown at all while the number field is empty.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(SmsManager.getDefault()).lastSentTextMessageParams)
    }

    @Test
    fun pickedContactFillsNumber() {
        val uri = Robolectric.setupContentProvider(MemoryContacts::class.java, "com.android.contacts").add("Ann", "+15550002")
        click(R.id.pick_contact_btn)
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        assertEquals("+15550002", fragment.phoneNumberField.text.toString())
    }

    @Test
    fun infoResponseCardOpensMapsOnlyWhenInstalled() {
        // Sent as the app's own broadcast, with the action the fragment's receiver is registered
        // for.
        app.sendBroadcast(Intent("fmdoff_info_response").setPackage(app.packageName)
            .putExtra("uri", "https://fmdoffweb.pages.dev/info/52.5,13.4"))
        idle()
        assertEquals("Information received", (topCard(R.id.card_title) as TextView).text.toString())
        topCard(R.id.open_map_btn).performClick()
        // With nothing installed that handles a geo link, the tap starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(maps)
            // One maps activity that accepts ACTION_VIEW with the geo scheme is enough for the
            // next tap to start it.
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo")
            })
        }
        topCard(R.id.open_map_btn).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The coordinates that followed "/info/" appear both as the location and as the query.
        assertEquals(Uri.parse("geo:52.5,13.4?q=52.5,13.4"), started.data)
        assertEquals(maps.packageName, started.`package`)
    }
}
