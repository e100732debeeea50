/*
 * Shows the habit list screen and its dialogs, reading habit data from the view model as Compose
 * state. A lazy column shows a header with a create button, then an empty-state line or one card
 * per habit. Three remembered values drive the dialogs: a create flag and an editing habit both
 * open the shared edit dialog, and a pending-delete habit opens a confirmation. The edit dialog
 * keeps its own draft name, emoji and weekly target and hands them back on save. The page then
 * adds or updates depending on whether a habit was being edited, and each close path resets the
 * state that opened the dialog.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.data.Habit
import com.example.focuscabin.data.todayKey

/**
 * Ten icon choices: the dialog shows the first six in one row and the other four in a second row,
 * and a new habit starts with the first.
 */
private val EMOJI_CHOICES = listOf("🌱", "💧", "📖", "🏃", "🧘", "🎧", "✍️", "🌙", "🥗", "🧹")

@Composable
fun HabitsPage(vm: AppViewModel) {
    // Collected as state, so each new value from the view model recomposes the list and the
    // dialogs.
    val data by vm.data.collectAsState()
    // Recomputed on each recomposition and passed to every card as today's key.
    val today = todayKey()
    // A non-null habit here means the dialog saves by update; creating with this still null means
    // it saves by add.
    var editing by remember { mutableStateOf<Habit?>(null) }
    var creating by remember { mutableStateOf(false) }
    // Holds the habit waiting for confirmation; null keeps the delete dialog hidden.
    var confirmDelete by remember { mutableStateOf<Habit?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("我的习惯", style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = { creating = true }) { Text("新建") }
            }
        }
        // The empty-state line is an extra item; with no habits, the items call below adds
        // nothing.
        if (data.habits.isEmpty()) {
            item { Text("还没有习惯", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Each card's callbacks capture that card's own habit, so edit and delete act on that
        // entry.
        items(data.habits.size) { index ->
            val habit = data.habits[index]
            HabitCard(
                habit = habit,
                today = today,
                data = data,
                vm = vm,
                onEdit = { editing = habit },
                onDelete = { confirmDelete = habit },
            )
        }
        item { Spacer(Modifier.height(8.dp)) }
    }

    // If both flags were set, editing would win, because the dialog receives the edited habit and
    // the confirm handler checks it first.
    if (creating || editing != null) {
        HabitDialog(
            habit = editing,
            onDismiss = { creating = false; editing = null },
            onConfirm = { name, emoji, target ->
                val current = editing
                if (current == null) vm.addHabit(name, emoji, target) else vm.updateHabit(current.id, name, emoji, target)
                creating = false; editing = null
            },
        )
    }

    // Deleting and clearing the pending habit happen in the same click, so the dialog closes right
    // after the view model is told.
    confirmDelete?.let { h ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            confirmButton = { TextButton(onClick = { vm.deleteHabit(h.id); confirmDelete = null }) { Text("删除") } },
            dismissButton = { TextButton(onClick = { confirmDelete = null }) { Text("取消") } },
            title = { Text("删除习惯") },
            text = { Text("「${h.name}」的打卡记录会一起删除，且无法恢复。") },
        )
    }
}

/**
 * Serves both creating (habit is null) and editing; it only reports values through its callbacks
 * and never calls the view model.
 */
@Composable
private fun HabitDialog(
    habit: Habit?,
    onDismiss: () -> Unit,
    onConfirm: (name: String, emoji: String, target: Int) -> Unit,
) {
    // remember has no key, so these drafts are seeded from the habit only when the dialog enters
    // composition; the page removes it on every close, so each open starts fresh.
    var name by remember { mutableStateOf(habit?.name ?: "") }
    var emoji by remember { mutableStateOf(habit?.emoji ?: EMOJI_CHOICES.first()) }
    // New habits default to a target of 7 per week.
    var target by remember { mutableStateOf(habit?.targetPerWeek ?: 7) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(name, emoji, target) }) { Text("保存") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(if (habit == null) "新建习惯" else "编辑习惯") },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(14) },
                    label = { Text("名称") },
                    singleLine = true,
                )
                Spacer(Modifier.height(14.dp))
                Text("选择图标", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // take(6) and drop(6) split the list so each of the ten choices appears in
                    // exactly one row.
                    EMOJI_CHOICES.take(6).forEach { e ->
                        Box(
                            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                                .background(if (e == emoji) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { emoji = e },
                            contentAlignment = Alignment.Center,
                        ) { Text(e, fontSize = 17.sp) }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    EMOJI_CHOICES.drop(6).forEach { e ->
                        Box(
                            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                                .background(if (e == emoji) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { emoji = e },
                            contentAlignment = Alignment.Center,
                        ) { Text(e, fontSize = 17.sp) }
                    }
                }
                Spacer(Modifier.height(14.dp))
                Text("每周目标 $target 次", style = MaterialTheme.typography.titleSmall)
                // A range of 1 to 7 with 5 steps gives seven stops, 1 through 7; toInt truncates
                // and coerceIn clamps, so a value of 4.0 stores 4 and nothing outside 1..7 is
                // kept.
                Slider(value = target.toFloat(), onValueChange = { target = it.toInt().coerceIn(1, 7) }, valueRange = 1f..7f, steps = 5)
            }
        },
    )
}
