/*
 * Renders the ambient-noise screen as a scrolling column of cards that read everything from
 * AppViewModel and send every user change back through its methods. Three flows are collected
 * (data, now and noiseTimerEnd), so the page recomposes whenever settings or the clock emit. No
 * control keeps local state: a slider or button calls a vm setter, and its new position only
 * appears once data emits the updated settings. The mixer builds one block per
 * NoiseEngine.TRACK_NAMES entry, the timer card offers fixed minute choices and a countdown, and
 * SwitchPill is a stateless toggle used for the auto-play setting.
 */
package com.example.focuscabin.ui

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.Screen
import com.example.focuscabin.audio.NoiseEngine
import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.Capsule
import com.example.focuscabin.ui.components.GhostPill
import com.example.focuscabin.ui.components.HairLine
import com.example.focuscabin.ui.components.WaveArt

@Composable
fun NoisePage(vm: AppViewModel) {
    // collectAsState keeps this value current for as long as the page is composed, and each new
    // emission triggers recomposition.
    val data by vm.data.collectAsState()
    // The clock is collected so the countdown capsule below refreshes each time it emits, even
    // when no setting changes.
    val now by vm.now.collectAsState()
    // It is compared with now and divided by 60000 for whole minutes, so it shares now's
    // millisecond scale.
    val timerEnd by vm.noiseTimerEnd.collectAsState()
    // Gains are indexed by track position, but the list may be shorter than TRACK_NAMES; the loop
    // below reads it with getOrElse, so a missing entry shows as off instead of throwing.
    val gains = data.settings.noiseGains

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Back button
            Box(
                Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(19.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { vm.navigate(Screen.Home) },
                contentAlignment = Alignment.Center,
            ) {
                // The back control is a single glyph centred in a 38dp circle, since the 19dp
                // corner radius is half the box size.
                Text(
                    "‹",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 24.sp,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the titles all the width left after the back button and spacer,
            // which pushes WaveArt to the end of the row.
            Column(Modifier.weight(1f)) {
                Text("环境音", style = MaterialTheme.typography.headlineSmall)
                Text(
                    "全部由程序实时合成，不含任何音频文件",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            WaveArt()
        }
        Spacer(Modifier.height(18.dp))

        // ── 混音台 ──
        CabinCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("混音台", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "滑动调节每条音轨的音量，可叠加",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The sliders are not reset here; they move to their new positions when the view
                // model publishes the updated gains.
                GhostPill("全部关闭", onClick = { vm.allNoiseOff() })
            }
            Spacer(Modifier.height(14.dp))
            HairLine()
            Spacer(Modifier.height(10.dp))
            // 总音量
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "总音量",
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                )
                // Truncates instead of rounding, so a master volume of 0.456 shows as 45%.
                Text(
                    "${(data.settings.masterVolume * 100).toInt()}%",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The value comes straight from settings, so dragging only moves the thumb if
            // setMasterVolume updates data.
            Slider(
                value = data.settings.masterVolume,
                onValueChange = { vm.setMasterVolume(it) },
                valueRange = 0f..1f,
            )
            Spacer(Modifier.height(4.dp))
            HairLine()
            Spacer(Modifier.height(6.dp))
            // The index i ties each track name to its gain, its description and the setNoiseGain
            // call, so these lists must keep the same order.
            NoiseEngine.TRACK_NAMES.forEachIndexed { i, name ->
                val g = gains.getOrElse(i) { 0f }
                Column(Modifier.padding(vertical = 10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            name, Modifier.weight(1f),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Any gain below 0.01 shows the off label instead of a percentage: 0.005
                        // reads as 关 rather than 0%, while 0.5 reads as 50%.
                        Text(
                            if (g < 0.01f) "关" else "${(g * 100).toInt()}%",
                            color = if (g < 0.01f) MaterialTheme.colorScheme.onSurfaceVariant
                            else MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // An empty string stands in when TRACK_DESCS has fewer entries than
                    // TRACK_NAMES.
                    Text(
                        NoiseEngine.TRACK_DESCS.getOrElse(i) { "" },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The captured index i tells the view model which track's gain to change.
                    Slider(
                        value = g,
                        onValueChange = { vm.setNoiseGain(i, it) },
                        valueRange = 0f..1f,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        // ── 定时关闭 ──
        CabinCard {
            Text("定时关闭", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(2.dp))
            Text(
                "到点自动淡出，适合睡前或午休",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The choices are fixed, and 0 means no timer. A stored noiseTimerMin outside this
                // list leaves every button unhighlighted.
                listOf(0, 15, 30, 60).forEach { m ->
                    val selected = data.settings.noiseTimerMin == m
                    // Weight 1f splits the row into four equal-width buttons.
                    Box(
                        Modifier.weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(
                                if (selected) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.surfaceVariant
                            )
                            .clickable { vm.setNoiseTimer(m) }
                            .padding(vertical = 11.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (m == 0) "关闭" else "$m 分",
                            color = if (selected) MaterialTheme.colorScheme.onPrimary
                            else MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                }
            }
            // The capsule appears only while the end time is still ahead of the clock. Once now
            // reaches timerEnd, it disappears on the next recomposition.
            if (timerEnd > now) {
                Spacer(Modifier.height(12.dp))
                // Integer division plus one rounds the remaining time up. 90000 ms left shows 2
                // minutes, 59999 ms shows 1, and exactly 60000 ms shows 2.
                Capsule(
                    "还有 ${(timerEnd - now) / 60000 + 1} 分钟自动关闭",
                    bg = MaterialTheme.colorScheme.tertiaryContainer,
                    fg = MaterialTheme.colorScheme.onTertiaryContainer,
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        // ── 自动播放 ──
        CabinCard(bg = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
            // This card shows and toggles the autoNoiseOnFocus setting.
            Text("专注时自动播放", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "开始专注时自动开启上次的音轨组合",
                    Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The toggle negates the value read during this composition. A second tap before
                // data emits again would send the same value twice.
                SwitchPill(data.settings.autoNoiseOnFocus) {
                    vm.setAutoNoise(!data.settings.autoNoiseOnFocus)
                }
            }
        }
        Spacer(Modifier.height(24.dp))
        // Static footer text with the normal font weight forced over the body style.
        Text(
            "提示：合成音量为 0 时音频线程会自动停止，不会后台耗电。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Normal,
        )
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * Draws a pill-shaped switch whose thumb sits at the end when checked and at the start otherwise.
 * It holds no state, so the caller must change checked in onToggle for the switch to move. The 3dp
 * padding leaves a 40 by 20dp inner area, so the 20dp thumb fills the height exactly and travels
 * 20dp between positions.
 */
@Composable
fun SwitchPill(checked: Boolean, onToggle: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Box(
        Modifier
            .size(46.dp, 26.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(if (checked) cs.primary else cs.outlineVariant)
            .clickable { onToggle() }
            .padding(3.dp),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // A 10dp corner radius on a 20dp box makes the thumb a full circle.
        Box(
            Modifier.size(20.dp).clip(RoundedCornerShape(10.dp)).background(Color.White),
        )
    }
}
