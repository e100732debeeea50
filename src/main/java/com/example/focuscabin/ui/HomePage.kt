/*
 * Draws the home screen as one scrolling list built from the view model's data and clock state.
 * Today's minutes, the goal, the streak, today's key and a date string are derived on each
 * recomposition and handed to the section composables in a fixed top-to-bottom order. The
 * active-session card appears only while a session is active, and the empty hint only while no
 * sessions exist. HabitRow draws a tappable checklist row whose scale springs up when it becomes
 * checked.
 */
package com.example.focuscabin.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.focuscabin.AppViewModel
import com.example.focuscabin.Screen
import com.example.focuscabin.data.ActiveSession
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.CabinStats
import com.example.focuscabin.data.FocusMode
import com.example.focuscabin.data.humanClock
import com.example.focuscabin.data.todayKey
import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.Capsule
import com.example.focuscabin.ui.components.FootNote
import com.example.focuscabin.ui.components.GhostPill
import com.example.focuscabin.ui.components.PrimaryPill
import com.example.focuscabin.ui.components.SectionLabel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HomePage(vm: AppViewModel) {
    // Collecting both flows as state makes this screen recompose whenever either one emits, so
    // every derived value below is recomputed from the latest snapshot.
    val data by vm.data.collectAsState()
    val now by vm.now.collectAsState()

    val todayMin = CabinStats.todayMinutes(data)
    val goal = data.settings.dailyGoalMin
    val streak = CabinStats.streakDays(data)
    // Today's key is computed once here and passed down so ActionRow does not work it out itself.
    val key = todayKey()
    // The date text is derived from `now` rather than the system clock, so it refreshes whenever
    // the view model's clock emits. The fixed Chinese locale sets month and weekday names
    // regardless of the device language.
    val dateText = SimpleDateFormat("M 月 d 日 EEEE", Locale.CHINA).format(Date(now))

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { HomeHeader(streak, dateText) }

        // Copying `data.active` into a local lets the null check smart-cast it to a non-null
        // session inside the item lambda.
        val active = data.active
        if (active != null) {
            item { ActiveSessionCard(active, vm, now) }
        }

        item { GoalCard(todayMin, goal, vm, data) }
        item { ActionRow(vm, data, key) }
        item { ExtraSection(vm, data) }
        // The hint item is added only while the session list is empty, and it disappears once any
        // session exists.
        if (data.sessions.isEmpty()) {
            item { EmptyHint() }
        }
        item { FooterNote() }
    }
}

@Composable
private fun HabitRow(
    emoji: String,
    name: String,
    checked: Boolean,
    streak: Int,
    onToggle: () -> Unit
) {
    // When checked, the row springs from 0.98 to full size. A damping ratio of 0.5 makes it
    // overshoot slightly before settling.
    val scale by animateFloatAsState(
        targetValue = if (checked) 1.0f else 0.98f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 700f),
        label = "habitScale"
    )
    val cs = MaterialTheme.colorScheme
    // Modifier order matters here: clipping after graphicsLayer shapes the scaled row, clickable
    // after clip keeps the ripple inside the rounded shape, and the final padding is inside the
    // tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(MaterialTheme.shapes.medium)
            .background(
                if (checked) cs.primaryContainer.copy(alpha = 0.55f) else cs.surfaceVariant.copy(alpha = 0.45f)
            )
            .clickable { onToggle() }
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                name,
                style = MaterialTheme.typography.titleSmall,
                color = if (checked) cs.onPrimaryContainer else cs.onSurface,
                textAlign = TextAlign.Start
            )
            // The streak line is shown only for a positive streak, so a zero or negative count
            // adds no text.
            if (streak > 0) {
                Text("连续 $streak 天", style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
        }
        Box(
            Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(if (checked) cs.primary else cs.surface),
            contentAlignment = Alignment.Center
        ) {
            // An empty string when unchecked keeps the circle's layout without drawing a mark.
            Text(
                if (checked) "✓" else "",
                color = cs.onPrimary, fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable private fun HomeHeader(streak: Int, dateText: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(dateText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Text("专注小屋", fontSize = 26.sp, fontWeight = FontWeight.Black)
        }
        Capsule("连续 $streak 天")
    }
}

@Composable private fun ActiveSessionCard(session: ActiveSession, vm: AppViewModel, now: Long) {
    CabinCard(bg = MaterialTheme.colorScheme.primaryContainer) {
        Text(if (session.running) "专注中" else "已暂停", style = MaterialTheme.typography.titleMedium)
        Text(
            if (session.mode == FocusMode.COUNTUP) "已专注 ${humanClock(session.elapsedMs(now))}"
            else "剩余 ${humanClock(session.remainingMs(now))}",
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(10.dp))
        PrimaryPill("回到专注", onClick = { vm.navigate(Screen.Focus) })
    }
}

@Composable private fun LazyItemScope.GoalCard(todayMin: Int, goal: Int, vm: AppViewModel, data: AppData) {
    with(GoalCardItem(goal, todayMin, vm, rememberUpdatedState(data))) { Content() }
}

@Composable private fun ActionRow(vm: AppViewModel, data: AppData, todayKey: String) {
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PrimaryPill("开始专注", Modifier.weight(1f)) { vm.navigate(Screen.Focus) }
            GhostPill("环境音", Modifier.weight(1f)) { vm.navigate(Screen.Noise) }
        }
        if (data.habits.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            SectionLabel("今日习惯")
        }
        data.habits.forEach { h ->
            HabitRow(h.emoji, h.name, todayKey in h.done, CabinStats.habitStreak(h)) { vm.toggleHabitToday(h.id) }
        }
    }
}

/** 每日目标（VM 限定 15–600 分钟）与主题：0 跟随系统，1 浅色，2 深色 */
@Composable private fun ExtraSection(vm: AppViewModel, data: AppData) {
    val goal = data.settings.dailyGoalMin
    CabinCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("每日目标 $goal 分钟", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            GhostPill("−15") { vm.setDailyGoal(goal - 15) }
            Spacer(Modifier.width(8.dp))
            GhostPill("+15") { vm.setDailyGoal(goal + 15) }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("跟随系统", "浅色", "深色").forEachIndexed { mode, label ->
                if (data.settings.themeMode == mode) PrimaryPill(label, Modifier.weight(1f)) {}
                else GhostPill(label, Modifier.weight(1f)) { vm.setThemeMode(mode) }
            }
        }
    }
}

@Composable private fun EmptyHint() {
    Text(
        "还没有专注记录，开始第一次专注吧",
        Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}

@Composable private fun FooterNote() = FootNote("所有数据只保存在本机")
