/*
 * Stand-in for androidx.activity.compose.setContent. The activity keeps its content; ActivityContent
 * shows it with what Android's host would provide: the activity as LocalContext, the activity as
 * ViewModelStoreOwner, and a LocalClipboardManager backed by Android's ClipboardManager.
 */
package androidx.activity.compose

import android.content.ClipData
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = content
}

@Composable
fun ComponentActivity.ActivityContent() {
    CompositionLocalProvider(
        LocalContext provides this,
        LocalViewModelStoreOwner provides this,
        LocalClipboardManager provides AndroidClipboard(this),
    ) { content?.invoke() }
}

private class AndroidClipboard(context: Context) : ClipboardManager {
    private val system = context.getSystemService(android.content.ClipboardManager::class.java)!!

    override fun setText(annotatedString: AnnotatedString) {
        system.setPrimaryClip(ClipData.newPlainText("text", annotatedString.text))
    }

    override fun getText(): AnnotatedString? =
        system.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.let { AnnotatedString(it.toString()) }
}
