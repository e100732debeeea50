/*
 * Lays out the home card's body: a progress ring built from today's minutes against the goal,
 * beside a column of status text and a start button. The ring and the first text use only the goal
 * and today values. The completion rate comes from CabinStats applied to the current AppData. The
 * button routes through the view model to the focus screen, so navigation stays in AppViewModel.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.focuscabin.AppViewModel
import com.example.focuscabin.Screen
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.CabinStats
import com.example.focuscabin.ui.components.PrimaryPill
import com.example.focuscabin.ui.components.ProgressRing

internal class GoalCardContent(
    private val goal: Int,
    private val today: Int,
    private val vm: AppViewModel,
    private val dataState: State<AppData>,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(contentAlignment = Alignment.Center) {
                // A goal of zero or less gives 0f instead of dividing by zero; today 30 with goal
                // 60 gives 0.5.
                val pct = if (goal > 0) (today.toFloat() / goal.toFloat()) else 0f
                ProgressRing(progress = pct, modifier = Modifier.size(132.dp), strokeWidth = 13.dp) { GoalRingContent(today) }
            }
            Spacer(Modifier.width(20.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // Reaching or passing the goal shows the done message, so goal 0 counts as done;
                // otherwise goal 60 and today 45 shows 15 minutes left.
                Text(
                    if (today >= goal) "今日目标已达成"
                    else "距今日目标还差 ${(goal - today).coerceAtLeast(0)} 分钟",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(6.dp))
                // Reading dataState.value during composition makes this text recompose whenever
                // the AppData state changes.
                Text(
                    "目标 $goal 分钟 · 完成率 ${CabinStats.completionRate(dataState.value)}%",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                // Tapping calls vm.navigate(Screen.Focus), leaving the screen change to the view
                // model.
                PrimaryPill("开始专注", onClick = { vm.navigate(Screen.Focus) })
            }
        }
    }
}

/** 圆环中央：今日分钟数 */
@Composable
private fun GoalRingContent(today: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$today", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineMedium)
        Text("分钟", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}
