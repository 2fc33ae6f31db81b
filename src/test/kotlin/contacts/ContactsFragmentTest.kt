/*
 * Drives the trusted-contacts screen through MainActivity under Robolectric. Each test resets the
 * database, seeds contacts from a background thread, opens the screen from the home button and
 * waits for the loaded count. It then checks the screen, the toasts and the rows Room holds,
 * covering saving, the five-contact cap, the picker with its permission request, long-press
 * removal, and a PIN set here that lets an SMS ring the phone.
 */
package contacts

import android.Manifest.permission.*
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import dev.pages.fmdoffweb.*
import dev.pages.fmdoffweb.database.TrustedContact
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import stubs.*
import storage.DatabaseProvider

@RunWith(RobolectricTestRunner::class)
class ContactsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * A getter, so each use asks DatabaseProvider for the one shared database.
     */
    private val dao get() = DatabaseProvider.getInstance(app).getDatabase().contactDao()

    /**
     * Room refuses main-thread queries, so the block runs on a new thread; join makes its result
     * visible here, and if the block throws, result stays unset and reading it throws.
     */
    private fun <T : Any> offMain(block: () -> T): T {
        lateinit var result: T
        Thread { result = block() }.apply { start(); join() }
        return result
    }

    private fun openContacts(vararg seed: TrustedContact) {
        // Seeds go in before the activity exists, so the screen's first load already sees them.
        offMain { seed.forEach { dao.insert(it) } }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.trusted_contacts_btn).performClick()
        // The count ends in "n/5" once loading is done, for example "2/5" after two seeds.
        waitUntil { count().endsWith("${seed.size}/5") }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Before the fragment's view exists the lookup returns null, and null?.text.toString() gives
     * "null", so waitUntil keeps waiting instead of failing.
     */
    private fun count() = activity.findViewById<TextView>(R.id.trusted_count_tv)?.text.toString()
    private fun text(id: Int) = view<EditText>(id).text.toString()
    private fun type(id: Int, s: String) = view<EditText>(id).setText(s)
    private fun click(id: Int) = view<View>(id).performClick()

    @Before
    fun setUp() {
        resetDatabase()
        MemoryKeyStore.install()
        // READ_CONTACTS is left out, so the picker test sees the permission request.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION,
            POST_NOTIFICATIONS, SEND_SMS, RECEIVE_SMS)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java))
            .setActiveAdmin(ComponentName(app, MyDeviceAdminReceiver::class.java))
    }

    @After
    fun tearDown() = MemoryKeyStore.uninstall()

    @Test
    fun savedContactsLoadAndANewOneIsSaved() {
        openContacts(TrustedContact("Ann", "+15550001"), TrustedContact("Bob", "+15550002"))
        assertEquals("Trusted contacts 2/5", count())
        type(R.id.contact_name_field, "Cid")
        type(R.id.contact_number_field, "+15550003")
        click(R.id.save_btn)
        waitUntil { count().endsWith("3/5") }
        assertEquals("Trusted contacts 3/5", count())
        assertEquals(3, view<ListView>(R.id.contacts_list).adapter.count)
        assertEquals("", text(R.id.contact_name_field))
        assertEquals("", text(R.id.contact_number_field))
        // The new row comes after the seeded ones.
        assertEquals(listOf("Ann", "Bob", "Cid"), offMain { dao.getAll() }.map { it.name })

        // Only a name is typed, because the number field was cleared by the save above.
        type(R.id.contact_name_field, "Dan")
        click(R.id.save_btn)
        assertEquals("Please enter a name and a number.", ShadowToast.getTextOfLatestToast())
        assertEquals("Trusted contacts 3/5", count())
        assertEquals(3, offMain { dao.getAll() }.size)
    }

    @Test
    fun pickerAsksForPermissionThenFillsTheFields() {
        val contacts = Robolectric.setupContentProvider(MemoryContacts::class.java, "com.android.contacts")
        openContacts()
        // The first tap finds READ_CONTACTS missing and only requests it; the granted result
        // handed back below is what lets the picker start.
        click(R.id.pick_contact_btn_contacts)
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(READ_CONTACTS), asked.requestedPermissions)
        shadowOf(app).grantPermissions(READ_CONTACTS)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PERMISSION_GRANTED))

        fun pick(uri: Uri) {
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
            waitUntil { true }
        }
        pick(contacts.add("Eve", "+15550005"))
        assertEquals("Eve", text(R.id.contact_name_field))
        assertEquals("+15550005", text(R.id.contact_number_field))

        click(R.id.pick_contact_btn_contacts)
        // A contact whose name is its own number is expected to put "Unknown" in the name field.
        pick(contacts.add("+15550006", "+15550006"))
        assertEquals("Unknown", text(R.id.contact_name_field))

        click(R.id.pick_contact_btn_contacts)
        // A contact with no phone number is expected to give a toast, and the number field keeps
        // the previous pick.
        pick(contacts.add("Fay"))
        assertEquals("Contact: Fay has no phone number", ShadowToast.getTextOfLatestToast())
        assertEquals("+15550006", text(R.id.contact_number_field))
    }

    @Test
    fun pinSetHereLetsAnUnknownNumberRing() {
        val ringtone = Uri.parse("content://media/internal/audio/media/1")
        // Gives the default ringtone a 5000 ms media entry, so the shadowed player can prepare and
        // play it.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, ringtone)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), ShadowMediaPlayer.MediaInfo(5000, 0))
        openContacts()
        click(R.id.set_pin_btn)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's only EditText is the PIN field.
        dialog.window!!.decorView.getFocusables(View.FOCUS_DOWN)
            .filterIsInstance<EditText>().single().setText("4321")
        dialog.getButton(BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertEquals("PIN saved", ShadowToast.getTextOfLatestToast())

        // No contact is seeded, so the ring command from this number can only be accepted through
        // the PIN just saved.
        SmsReceiver().onReceive(app, smsIntent("+15559999", "fmdoff ring 4321"))
        assertTrue(app.getSharedPreferences("my_preferences", 0).getBoolean("was_ringing", false))
        assertTrue(SmsReceiver.currentRingtone!!.isPlaying)

        click(R.id.delete_pin_btn)
        assertFalse(app.getSharedPreferences("my_preferences", 0).contains("pin"))
    }

    @Test
    fun noMoreThanFiveAreSaved() {
        openContacts(*Array(5) { TrustedContact("C$it", "+1555000$it") })
        type(R.id.contact_name_field, "Gus")
        type(R.id.contact_number_field, "+15550007")
        click(R.id.save_btn)
        assertEquals("You can save at most 5 trusted contacts.", ShadowToast.getTextOfLatestToast())
        assertEquals(5, offMain { dao.getAll() }.size)
    }

    @Test
    fun longPressRemovesTheContact() {
        openContacts(TrustedContact("Ann", "+15550001"), TrustedContact("Bob", "+15550002"))
        val list = view<ListView>(R.id.contacts_list)
        // The list and the count change at once, but the row is deleted on another thread, so the
        // database check waits for it.
        list.getChildAt(0).performLongClick()
        assertEquals("Trusted contacts 1/5", count())
        assertEquals("Bob", (list.adapter.getItem(0) as TrustedContact).name)
        waitUntil { offMain { dao.getAll() }.size == 1 }
        assertEquals("Bob", offMain { dao.getAll() }.single().name)
    }
}
