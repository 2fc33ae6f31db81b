package dev.pages.fmdoffweb

import android.content.Intent
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import storage.DatabaseProvider

/** An SMS_RECEIVED intent as the system sends it: one GSM SMS-DELIVER PDU with a 7-bit body. */
fun smsIntent(from: String, body: String): Intent {
    val digits = from.removePrefix("+")
    val address = digits.padEnd(digits.length + digits.length % 2, 'F').chunked(2).joinToString("") { it.reversed() }
    val packed = ByteArray((body.length * 7 + 7) / 8)
    body.forEachIndexed { i, c ->
        val bit = i * 7
        packed[bit / 8] = (packed[bit / 8].toInt() or (c.code shl (bit % 8))).toByte()
        if (bit % 8 > 1) packed[bit / 8 + 1] = (packed[bit / 8 + 1].toInt() or (c.code shr (8 - bit % 8))).toByte()
    }
    val hex = "0004" + "%02X".format(digits.length) + (if (from.startsWith("+")) "91" else "81") + address +
        "0000" + "62216100000000" + "%02X".format(body.length) + packed.joinToString("") { "%02X".format(it) }
    val pdu = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    return Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
}

/** A new test gets a new database: DatabaseProvider builds it once per process. */
fun resetDatabase() {
    DatabaseProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Idles the main looper while work on other threads (Room, Dispatchers.IO) finishes. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
