package app.handler

import android.os.Handler

/** Holds the main thread's handler that MainHandlers makes. */
class HandlerWrapper(val handler: Handler)
