package compat

import android.content.Context
import androidx.core.content.ContextCompat

object Permissions {
    @JvmStatic
    fun check(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
