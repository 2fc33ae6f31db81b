package dev.pages.fmdoffweb

import android.Manifest
import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchShowsRedLinesAndButtonsWithoutPermissions() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.send_receive_sms_tv).currentTextColor)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.allow_send_message_btn).visibility)
    }
}
