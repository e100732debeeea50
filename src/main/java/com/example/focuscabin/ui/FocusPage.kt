/*
 * Renders the focus-timer screen from two view-model flows, the stored data snapshot and a ticking
 * `now`, and recomposes whenever either emits. Ring progress, clock text and finish eligibility
 * are all recomputed from the active session and `now` on each pass, so the page keeps no timer of
 * its own. With no session it shows presets, a custom-duration dialog and a count-up toggle, each
 * writing settings through the view model before start. Once a session exists it switches to
 * pause/resume, finish and abandon controls, and a breathing glow animates behind the ring while
 * the session runs.
 */
package com.example.focuscabin.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.Screen
import com.example.focuscabin.data.FocusMode
import com.example.focuscabin.data.humanClock
import com.example.focuscabin.ui.components.Capsule
import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.GhostPill
import com.example.focuscabin.ui.components.PrimaryPill
import com.example.focuscabin.ui.components.ProgressRing

/** 圆环主钟 + 预设 25/45/60 + 自定义 + 正计时 + 环境音入口 */
@Composable
fun FocusPage(vm: AppViewModel) {
    // Holds settings and the optional active session; `active` below is read from it again on
    // every recomposition.
    val data by vm.data.collectAsState()
    // Each new `now` value forces a recomposition, which is what advances the displayed clock and
    // ring between data changes.
    val now by vm.now.collectAsState()
    // Null means no session; this one check picks the setup layout or the in-session layout
    // throughout the page.
    val active = data.active

    var showCustom by remember { mutableStateOf(false) }
    // Seeded from lastPresetMin only on first composition, because remember has no key; later
    // preset changes do not reseed it, so the dialog shows the last slider value.
    var customMinutes by remember { mutableStateOf(data.settings.lastPresetMin) }

    // Scrolls so the ring, controls and noise card stay reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp, vertical = 14.dp)
    ) {
        // 顶部：返回 + 状态
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // Navigates to Home without touching the session.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(19.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { vm.navigate(Screen.Home) },
                contentAlignment = Alignment.Center
            ) { Text("‹", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 24.sp) }
            Spacer(Modifier.width(12.dp))
            // Three states: no session, running, or paused.
            Text(
                if (active == null) "准备专注" else if (active.running) "专注中" else "已暂停",
                style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f)
            )
            // Reads the session's mode, not settings.countUpMode, so before a session starts the
            // badge always says countdown.
            Capsule(
                if (active?.mode == FocusMode.COUNTUP) "正计时" else "倒计时", null,
                MaterialTheme.colorScheme.secondaryContainer,
                MaterialTheme.colorScheme.onSecondaryContainer
            )
        }

        Spacer(Modifier.height(28.dp))

        // 大圆环主钟（呼吸光晕叠在后面）
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Composed first inside the Box, so it draws underneath the ring.
            if (active != null && active.running) BreathingGlow()
            // Count-up fills over one hour and then stays full, e.g. 30 min elapsed gives 0.5.
            // Countdown is elapsed over target with no clamp here, e.g. 10 of 25 min gives 0.4.
            val progress = when {
                active == null -> 0f
                active.mode == FocusMode.COUNTUP -> (active.elapsedMs(now) / (1000f * 60 * 60)).coerceAtMost(1f)
                else -> active.elapsedMs(now).toFloat() / (active.targetMin * 60_000f)
            }
            // The trailing lambda is drawn in the ring's centre.
            ProgressRing(progress, modifier = Modifier.size(268.dp), strokeWidth = 16.dp) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Idle shows the length the start button would use, e.g. a 25-minute preset
                    // becomes humanClock(1_500_000).
                    val time = when {
                        active == null -> humanClock(data.settings.lastPresetMin * 60_000L)
                        active.mode == FocusMode.COUNTUP -> humanClock(active.elapsedMs(now))
                        else -> humanClock(active.remainingMs(now))
                    }
                    Text(
                        time,
                        style = MaterialTheme.typography.displayLarge,
                        color = MaterialTheme.colorScheme.onSurface, fontSize = 58.sp
                    )
                    Spacer(Modifier.height(6.dp))
                    // Caption matches the value above: planned length, elapsed time or remaining
                    // time.
                    Text(
                        if (active == null) "预计时长" else if (active.mode == FocusMode.COUNTUP) "已专注" else "剩余",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The running/paused capsule appears only while a session exists.
                    if (active != null) {
                        Spacer(Modifier.height(10.dp))
                        Capsule(
                            if (active.running) "正在计时" else "暂停中", null,
                            if (active.running) MaterialTheme.colorScheme.primaryContainer
                            else MaterialTheme.colorScheme.tertiaryContainer,
                            if (active.running) MaterialTheme.colorScheme.onPrimaryContainer
                            else MaterialTheme.colorScheme.onTertiaryContainer
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(30.dp))

        if (active == null) {
            // 预设
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // A tile is highlighted only when lastPresetMin equals it exactly, so a custom 30
                // highlights none.
                listOf(25, 45, 60).forEach { m ->
                    val sel = data.settings.lastPresetMin == m
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(18.dp))
                            .background(
                                if (sel) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.surface
                            )
                            .clickable { vm.setPreset(m) }
                            .padding(vertical = 14.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "$m 分",
                            style = MaterialTheme.typography.titleMedium,
                            color = if (sel) MaterialTheme.colorScheme.onPrimary
                            else MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
                // Opens the dialog instead of setting a value directly.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .clickable { showCustom = true }
                        .padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center
                ) { Text("自定义", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface) }
            }

            // The toggle row below flips settings.countUpMode; the whole row is the click target
            // and the small circle only mirrors the setting.
            Spacer(Modifier.height(14.dp))

            // 正计时模式开关
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
                    .clickable { vm.setCountUpMode(!data.settings.countUpMode) }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("正计时模式", style = MaterialTheme.typography.titleSmall)
                    Text(
                        "不设定结束时间，想停的时候手动完成",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Box(
                    modifier = Modifier
                        .size(22.dp).clip(RoundedCornerShape(11.dp))
                        .background(if (data.settings.countUpMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant),
                    contentAlignment = Alignment.Center
                ) { if (data.settings.countUpMode) Text("✓", color = MaterialTheme.colorScheme.onPrimary, fontSize = 12.sp) }
            }

            Spacer(Modifier.height(22.dp))
            // Passes both current settings, so the preset and count-up choice at tap time decide
            // the new session.
            PrimaryPill(
                "开始专注",
                modifier = Modifier.fillMaxWidth(),
                onClick = { vm.startSession(data.settings.lastPresetMin, data.settings.countUpMode) }
            )
        } else {
            // 进行中/暂停
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Finish is offered only in count-up and only after a full minute, e.g. at 59 s
                // the slot still shows pause/resume; countdown never shows it here.
                val finishableCountUp = active.mode == FocusMode.COUNTUP && active.elapsedMs(now) >= 60_000L
                if (finishableCountUp) {
                    PrimaryPill("完成", modifier = Modifier.weight(1f), onClick = { vm.finishCountUp() })
                } else {
                    PrimaryPill(
                        text = if (active.running) "暂停" else "继续",
                        modifier = Modifier.weight(1f),
                        onClick = { vm.togglePauseResume() }
                    )
                }
                // Always shown next to the primary action, at 0.7 of its width.
                GhostPill("放弃", modifier = Modifier.weight(0.7f), danger = true, onClick = { vm.abandonSession() })
            }
            Spacer(Modifier.height(12.dp))
            // Explains that elapsed time comes from the system clock, which is why each value
            // above is recomputed from `now`.
            Text(
                "退出应用不会中断计时：时间以系统时钟为准，回到应用会自动校正。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(Modifier.height(26.dp))

        // 环境音入口
        val mixCount = data.settings.noiseGains.count { it > 0.01f }
        // mixCount treats gains at or below 0.01 as off, so near-silent tracks are not counted.
        CabinCard(padding = 16.dp, bg = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
            // The entire row opens the Noise screen.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().clickable { vm.navigate(Screen.Noise) }
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("环境音", style = MaterialTheme.typography.titleSmall)
                    Text(
                        if (mixCount == 0) "未开启，点击配置程序合成白噪音" else "已开启 $mixCount 个音轨",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text("›", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 20.sp)
            }
        }

        Spacer(Modifier.height(24.dp))
    }

    // Placed outside the scrolling Column so the dialog is not part of the scroll content.
    if (showCustom) {
        // Confirm only stores the minutes through setPreset and closes, so the start button uses
        // it afterwards. Cancel or tapping outside closes without changing the preset.
        AlertDialog(
            onDismissRequest = { showCustom = false },
            confirmButton = { TextButton(onClick = { vm.setPreset(customMinutes); showCustom = false }) { Text("开始") } },
            dismissButton = { TextButton(onClick = { showCustom = false }) { Text("取消") } },
            title = { Text("自定义时长") },
            text = {
                Column {
                    Text("$customMinutes 分钟", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(8.dp))
                    // 22 steps split 5..120 into 23 intervals of 5, giving 24 stops; toInt
                    // truncates, so values land on multiples of 5.
                    Slider(value = customMinutes.toFloat(), onValueChange = { customMinutes = it.toInt() }, valueRange = 5f..120f, steps = 22)
                    Text("可以拖动选择 5–120 分钟", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        )
    }
}

/** 后台呼吸光晕：缓慢起伏的径向渐变 */
@Composable
private fun BreathingGlow() {
    // Read here because the Canvas draw block is not composable and cannot access MaterialTheme.
    val cs = MaterialTheme.colorScheme
    val t = rememberInfiniteTransition(label = "breath")
    // Phase runs 0 to 1 over 5.2 s, then reverses, so one full breath takes 10.4 s.
    val phase by t.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(5200, easing = LinearEasing), androidx.compose.animation.core.RepeatMode.Reverse),
        label = "breathPhase"
    )
    // Layer alpha swings from 0.5 to 0.9 with the phase, on top of the gradients' own alpha.
    Canvas(
        modifier = Modifier
            .size(320.dp)
            .graphicsLayer { alpha = 0.5f + phase * 0.4f }
    ) {
        // Both circles share the canvas centre.
        val c = Offset(size.width / 2f, size.height / 2f)
        // The outer radius is 36%–41% of the smaller side, about 115–131 dp on the 320 dp canvas.
        // The gradient fades to transparent at that same radius.
        val r = size.minDimension * (0.36f + phase * 0.05f)
        drawCircle(
            brush = Brush.radialGradient(
                listOf(cs.primary.copy(alpha = 0.22f), Color.Transparent), center = c, radius = r
            ),
            radius = r, center = c
        )
        // The inner tertiary circle spans 28%–31%, about 90–99 dp, and breathes less than the
        // outer one.
        val r2 = size.minDimension * (0.28f + phase * 0.03f)
        drawCircle(
            brush = Brush.radialGradient(
                listOf(cs.tertiary.copy(alpha = 0.16f), Color.Transparent), center = c, radius = r2
            ),
            radius = r2, center = c
        )
    }
}
