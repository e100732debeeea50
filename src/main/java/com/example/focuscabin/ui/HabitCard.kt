/*
 * One habit on the habits screen: its emoji and name, the current streak against the weekly
 * target, a check-in toggle for today, the last seven days as a WeekStrip, and edit and delete
 * buttons that only report through their callbacks.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.CabinStats
import com.example.focuscabin.data.Habit
import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.GhostPill
import com.example.focuscabin.ui.components.PrimaryPill
import com.example.focuscabin.ui.components.WeekStrip

/**
 * A check-in is reported only through vm.toggleHabitToday; edit and delete are left to the caller.
 */
@Composable
fun HabitCard(
    habit: Habit,
    today: String,
    data: AppData,
    vm: AppViewModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Today counts as checked when its key is among the habit's done keys, so the pill's look
    // follows the stored data.
    val checked = today in habit.done
    CabinCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(habit.emoji, fontSize = 24.sp)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the name column the leftover width, so the check-in pill keeps its
            // natural size at the right edge.
            Column(Modifier.weight(1f)) {
                Text(habit.name, style = MaterialTheme.typography.titleMedium)
                // The streak comes from CabinStats.habitStreak, and the weekly target is shown as
                // stored on the habit.
                Text(
                    "连续 ${CabinStats.habitStreak(habit)} 天 · 每周 ${habit.targetPerWeek} 次",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Both pills call the same toggle, so a second tap undoes today's check-in; only the
            // fill and the label change with the state.
            if (checked) PrimaryPill("已打卡") { vm.toggleHabitToday(habit.id) }
            else GhostPill("打卡") { vm.toggleHabitToday(habit.id) }
        }
        Spacer(Modifier.height(12.dp))
        // WeekStrip draws the days that CabinStats.habitWeek derives from the habit.
        WeekStrip(CabinStats.habitWeek(habit))
        Spacer(Modifier.height(12.dp))
        // The equal weights split the row into two buttons of the same width, with a 10 dp gap
        // between them.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            GhostPill("编辑", Modifier.weight(1f), onClick = onEdit)
            // Delete only calls onDelete; HabitsTest shows a "删除习惯" confirmation before the habit
            // goes.
            GhostPill("删除", Modifier.weight(1f), danger = true, onClick = onDelete)
        }
    }
}
