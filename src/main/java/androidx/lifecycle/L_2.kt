package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

object L_2 {
    /** The owner's lifecycle scope. */
    @JvmStatic
    fun f(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
