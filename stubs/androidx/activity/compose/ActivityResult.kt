/*
 * Stand-in for androidx.activity.compose.rememberLauncherForActivityResult and its launcher. A
 * launch hands the input to the contract, which answers from Android's own state, and passes the
 * answer to the callback.
 */
package androidx.activity.compose

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O>(
    private val context: Context,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: () -> (O) -> Unit,
) {
    fun launch(input: I) = onResult()(contract.answer(context, input))
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val current = rememberUpdatedState(onResult)
    return ManagedActivityResultLauncher(LocalContext.current, contract) { current.value }
}
