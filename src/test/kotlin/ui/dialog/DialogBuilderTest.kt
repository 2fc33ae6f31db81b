package ui.dialog

import alert.AlertParams
import alert.AppAlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import contacts.DismissListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogBuilderTest {
    private val clicks = mutableListOf<Int>()

    private fun show(): AppAlertDialog {
        val ctl = Robolectric.buildActivity(AppCompatActivity::class.java)
        ctl.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = ctl.setup().get()
        val builder = DialogBuilder(activity)
        (builder.target as AlertParams).apply {
            title = "Pick"
            adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("a", "b"))
            onClickListener = android.content.DialogInterface.OnClickListener { _, which -> clicks += which }
            negativeButtonText = "Cancel"
            negativeButtonListener = DismissListener(0)
        }
        return builder.create().also { it.show(); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun showsTitleItemsNegativeButtonAndListClickDismisses() {
        val d = show()
        assertEquals("Pick", d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        val list = d.controller.listView
        assertEquals("b", (list.getChildAt(1) as TextView).text.toString())
        assertEquals("Cancel", d.getButton(BUTTON_NEGATIVE).text.toString())
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals(listOf(1), clicks)
        assertFalse(d.isShowing)
    }

    @Test
    fun negativeButtonDismisses() {
        val d = show()
        assertTrue(d.isShowing)
        d.getButton(BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(d.isShowing)
    }
}
