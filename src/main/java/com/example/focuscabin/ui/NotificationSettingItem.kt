/*
 * Shows, inside a lazy list item, a settings card for completion notifications with a title, a
 * status line and a switch. The switch appears on only when both the saved setting and the system
 * permission are true. A tap either asks for permission or flips the saved flag through the view
 * model.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.focuscabin.AppViewModel
import com.example.focuscabin.data.AppData
import com.example.focuscabin.ui.components.CabinCard

// 设置页中“专注完成通知”开关条目
@Composable
internal fun LazyItemScope.NotificationSettingItem(
    notifyGranted: Boolean,
    requestNotification: () -> Unit,
    vm: AppViewModel,
    dataState: State<AppData>,
) {
            CabinCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight(1f) column takes the leftover width, which pushes the switch to
                    // the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("专注完成通知", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(2.dp))
                        // Without permission, the status line uses the error color and explains
                        // how to grant it.
                        Text(
                            if (!notifyGranted) "系统未授予通知权限，点击右侧开关去授权"
                            else "计时结束时发一条本地通知",
                            color = if (!notifyGranted) MaterialTheme.colorScheme.error
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // 未授予通知权限时先请求权限，已授权时才切换 notifyEnabled
                    val uiOn = dataState.value.settings.notifyEnabled && notifyGranted
                    SwitchPill(uiOn) {
                        if (!notifyGranted) {
                            requestNotification()
                        } else {
                            // The saved value is read at tap time rather than uiOn, so a saved
                            // true becomes false.
                            val cur = dataState.value.settings.notifyEnabled
                            vm.setNotifyEnabled(!cur)
                        }
                    }
                }
            }
}
