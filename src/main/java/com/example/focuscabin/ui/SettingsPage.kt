/*
 * Shows the settings screen as one scrolling column of sections, plus three dialogs that export,
 * import or clear the save data through AppViewModel. The action buttons only raise remembered
 * flags, and each flag brings up its dialog further down. Only the dialogs' confirm buttons call
 * the view model's exportJson, importJson and clearAll. The page reads vm.data as state, so any
 * change from an import or a clear recomposes the stats and the clear dialog text.
 */
package com.example.focuscabin.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.FootNote

/**
 * notifyGranted and requestNotification are only handed on to NotificationSettingItem; the page
 * never checks or requests the permission itself.
 */
@Composable
fun SettingsPage(vm: AppViewModel, notifyGranted: Boolean, requestNotification: () -> Unit) {
    // collectAsState subscribes to vm.data, so this page recomposes each time the view model emits
    // new data.
    val dataState = vm.data.collectAsState()
    val data by dataState
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // These flags use remember, not rememberSaveable, so an open dialog is lost if the activity is
    // recreated.
    val exportFlag = remember { mutableStateOf(false) }
    val importFlag = remember { mutableStateOf(false) }
    val clearFlag = remember { mutableStateOf(false) }
    var showExport by exportFlag
    var showImport by importFlag
    var showClear by clearFlag
    // The import text lives here rather than inside the dialog. Text typed before a cancel is
    // still there on reopen, and it is only cleared after a successful import.
    var importText by remember { mutableStateOf("") }

    // The large bottom padding lets the last items scroll well clear of the screen bottom.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { Text("设置", fontSize = 26.sp, fontWeight = FontWeight.Black) }
        item { StatsSection(vm, data) }
        item { NotificationSettingItem(notifyGranted, requestNotification, vm, dataState) }
        // The buttons receive only the dialog flags, so export, import and clear all go through a
        // dialog before anything runs.
        item { with(SettingsDataItem(exportFlag, importFlag, clearFlag)) { Content() } }
        item { VersionInfo() }
        item { Footer() }
    }

    if (showExport) {
        // remember has no keys, so the JSON is built once when the dialog enters composition. It
        // does not refresh while the dialog is open. Closing removes this block, so the next open
        // builds it again.
        val json = remember { vm.exportJson() }
        AlertDialog(
            onDismissRequest = { showExport = false },
            title = { Text("导出存档") },
            text = {
                Column {
                    // json.length counts UTF-16 chars, so the figure can differ from the byte size
                    // of the copied text.
                    Text("已生成 ${json.length} 字符的 JSON：", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                    // The preview box is capped at 180dp and shows at most 600 chars. A longer
                    // export is cut short here but copied in full.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 180.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .6f))
                            .padding(10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Only a preview is shown; the full JSON goes to the clipboard
                        Text(json.take(600), fontSize = 9.sp, lineHeight = 13.sp, style = MaterialTheme.typography.labelSmall)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    clipboard.setText(AnnotatedString(json))
                    Toast.makeText(context, "已复制完整 JSON 到剪贴板", Toast.LENGTH_SHORT).show()
                    showExport = false
                }) { Text("复制到剪贴板") }
            },
            dismissButton = { TextButton(onClick = { showExport = false }) { Text("关闭") } }
        )
    }

    // On a failed import, the dialog stays open with the text intact, so the user can fix it and
    // try again.
    if (showImport) {
        AlertDialog(
            onDismissRequest = { showImport = false },
            title = { Text("导入存档") },
            text = {
                Column {
                    Text("把之前导出的 JSON 粘贴到这里。导入会覆盖当前记录。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(10.dp))
                    // The field grows from 90dp up to 180dp as text is pasted, and then stops
                    // growing.
                    OutlinedTextField(value = importText, onValueChange = { importText = it }, modifier = Modifier.heightIn(min = 90.dp, max = 180.dp), label = { Text("JSON") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val ok = vm.importJson(importText)
                    Toast.makeText(context, if (ok) "导入成功" else "导入失败：内容不是有效的存档", Toast.LENGTH_SHORT).show()
                    if (ok) { importText = ""; showImport = false }
                }) { Text("导入") }
            },
            dismissButton = { TextButton(onClick = { showImport = false }) { Text("取消") } }
        )
    }

    // Confirming calls vm.clearAll at once, before the dialog closes. Nothing is kept for undo.
    if (showClear) {
        AlertDialog(
            onDismissRequest = { showClear = false },
            title = { Text("清空所有记录？") },
            text = { Text("这会删除 ${data.sessions.size} 次专注和 ${data.habits.size} 个习惯，无法撤销。") },
            confirmButton = {
                TextButton(onClick = { vm.clearAll(); showClear = false; Toast.makeText(context, "已清空", Toast.LENGTH_SHORT).show() }) { Text("确认清空", color = Color(0xFFFF8A80)) }
            },
            dismissButton = { TextButton(onClick = { showClear = false }) { Text("取消") } }
        )
    }
}

/** A settings card that SettingsPage emits as one lazy-list item. */
internal interface SettingsSectionItem {
    @Composable
    fun LazyItemScope.Content()
}

@Composable
private fun VersionInfo() {
    CabinCard {
        Text("专注小屋", style = MaterialTheme.typography.titleMedium)
        Text("版本 1.0 · 数据只保存在本机", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun Footer() = FootNote("愿你专注而平静")
