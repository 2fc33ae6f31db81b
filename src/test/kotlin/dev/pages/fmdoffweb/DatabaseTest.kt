package dev.pages.fmdoffweb

import dev.pages.fmdoffweb.database.TrustedContact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.DatabaseProvider

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Test
    fun contactSavedThroughOneDaoIsFoundThroughTheOther() {
        resetDatabase()
        val context = RuntimeEnvironment.getApplication()
        var found: TrustedContact? = null
        var unknown: TrustedContact? = TrustedContact("", "")
        // Room refuses the main thread.
        Thread {
            DatabaseProvider.getInstance(context).getDatabase().contactDao()
                .insert(TrustedContact("Ann", "+15550001"))
            val dao = DatabaseProvider.getInstance(context).getDatabase().appDao()
            found = dao.findByPhone("+15550001")
            unknown = dao.findByPhone("+15550002")
        }.apply { start(); join() }
        assertEquals("Ann", found?.name)
        assertNull(unknown)
    }
}
