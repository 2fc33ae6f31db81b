/*
 * Loads all trusted contacts on the IO dispatcher, appends them to the fragment's list and redraws
 * it once withContext has returned to the caller's context.
 */
package contacts

import dev.pages.fmdoffweb.database.TrustedContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the trusted contacts off the main thread, then shows them on the contacts screen.
 */
class ContactsLoadTask(val fragment: ContactsFragment) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val contacts = withContext(Dispatchers.IO) { fragment.contactDao.getAll() }
        (fragment.trustedNumbers as ArrayList<TrustedContact>).addAll(contacts)
        fragment.refreshTrustedNumbers()
    }
}
