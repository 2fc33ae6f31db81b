// Stand-in for the phone's contacts provider (com.android.contacts), which Robolectric lacks: it
// answers the two queries the pickers make, a picked contact's Uri and its phone numbers by
// "contact_id = ?", from contacts kept in memory. Tests register it with Robolectric.setupContentProvider.
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract

class MemoryContacts : ContentProvider() {
    private class Contact(val id: Long, val name: String, val phones: List<String>)
    private val contacts = ArrayList<Contact>()

    /** Adds a contact and returns the Uri that the contact picker would give for it. */
    fun add(name: String, vararg phones: String): Uri {
        val id = contacts.size + 1L
        contacts.add(Contact(id, name, phones.toList()))
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id.toString())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            val cursor = MatrixCursor(arrayOf("contact_id", "data1"))
            contacts.filter { selection == "contact_id = ?" && it.id.toString() == selectionArgs?.get(0) }
                .forEach { c -> c.phones.forEach { cursor.addRow(arrayOf(c.id, it)) } }
            return cursor
        }
        val cursor = MatrixCursor(arrayOf("_id", "display_name", "has_phone_number"))
        contacts.filter { it.id.toString() == uri.lastPathSegment }
            .forEach { cursor.addRow(arrayOf(it.id, it.name, if (it.phones.isEmpty()) "0" else "1")) }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
