/*
 * Stand-in for androidx.activity.enableEdgeToEdge: lets the window draw behind the system bars.
 */
package androidx.activity

import android.os.Build

fun ComponentActivity.enableEdgeToEdge() {
    if (Build.VERSION.SDK_INT >= 30) window.setDecorFitsSystemWindows(false)
}
