/*
 * Stand-in for androidx.activity.result.contract: the RequestPermission contract answers whether
 * Android grants the permission to this app.
 */
package androidx.activity.result.contract

import android.content.Context
import android.content.pm.PackageManager

abstract class ActivityResultContract<I, O> {
    abstract fun answer(context: Context, input: I): O
}

object ActivityResultContracts {
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun answer(context: Context, input: String) =
            context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED
    }
}
