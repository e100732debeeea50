/*
 * Stand-in for androidx.activity.ComponentActivity, which no registry serves as a plain jar: an
 * Activity that owns the ViewModelStore of its screens and keeps the Compose content handed to
 * setContent, so that a host (a Compose scene or test rule) can show it.
 */
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()

    /** The content given to setContent, shown by whoever hosts this activity's window. */
    var content: (@Composable () -> Unit)? = null
        internal set

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) viewModelStore.clear()
    }
}
