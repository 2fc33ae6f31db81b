/*
 * Builds a Handler on a given looper whose messages are marked asynchronous, choosing the route by
 * API level at runtime. The init block wraps such a handler for the main looper in runCatching, so
 * a reflection failure yields null instead of failing class initialization.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlers {
    @Volatile
    private var choreographer: Choreographer? = null
    init {
        val result = runCatching {
            val looper = Looper.getMainLooper()
            HandlerWrapper(createMainHandler(looper))
        }
        val mainHandlerWrapper = result.getOrNull()
    }

    // Builds an asynchronous Handler for the looper, through reflection on older releases.
    fun createMainHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // createAsync is static, so it is invoked with a null receiver.
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                // Without the three-argument constructor, this falls back to an ordinary
                // synchronous Handler.
                return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
        }
    }
}
