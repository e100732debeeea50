/*
 * Lays out the app's root screen. It collects the current screen and any pending achievement from
 * the view model and animates between screens, sliding in from a side that depends on direction.
 * It shows an achievement banner above the content and a bottom tab bar only on the four tab
 * screens. Notification permission state lives here, seeded from Notifier.hasPermission and
 * updated together with the view model when the permission request returns. BottomBar builds its
 * row from tabs and tabTitles, which share indices with NavGlyph's drawing cases, so all three
 * must keep the same order.
 */
package com.example.focuscabin.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.Screen
import com.example.focuscabin.notify.Notifier
import com.example.focuscabin.ui.components.CabinBackground
import kotlinx.coroutines.delay

/**
 * Order sets each tab's index into tabTitles and NavGlyph: 0 house, 1 check ring, 2 bars, anything
 * else gear. The same list decides when the bottom bar is visible.
 */
private val tabs = listOf(Screen.Home, Screen.Habits, Screen.Stats, Screen.Settings)
/**
 * Labels in the same order as tabs; BottomBar reads tabTitles[index], so a shorter list throws
 * IndexOutOfBoundsException.
 */
private val tabTitles = listOf("首页", "习惯", "统计", "设置")

/** Root layout: animated screen content, an achievement banner and a bottom bar on the tab screens. */
@Composable
fun AppRoot(vm: AppViewModel) {
    val screen by vm.screen.collectAsState()
    val freshState = vm.freshAchievement.collectAsState()
    val fresh by freshState
    val context = LocalContext.current
    // remember has no key, so the permission is read from the system only when AppRoot enters
    // composition; later changes arrive only through the launcher callback below.
    val notifyGranted = remember { mutableStateOf(Notifier.hasPermission(context)) }
    // The result updates both the local flag and the view model setting; the launcher itself is
    // handed down to AnimatedPageContent, which decides when to launch it.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> notifyGranted.value = granted; vm.setNotifyEnabled(granted) }

    CabinBackground {
        Column(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars),
            verticalArrangement = Arrangement.Top,
        ) {
            // weight(1f) gives the content all height left over after the bottom bar takes its
            // natural height.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Direction comes from the Screen ordinals: moving to a higher ordinal slides in
                // from the right by a sixth of the width, otherwise from the left by an eighth. At
                // 1080 px wide that is +180 px or −135 px, and the old screen always just fades
                // out over 160 ms.
                AnimatedContent(
                    targetState = screen,
                    transitionSpec = {
                        val forward = targetState.ordinal > initialState.ordinal
                        if (forward)
                            (slideInHorizontally(tween(260)) { it / 6 } + fadeIn(tween(220))) togetherWith
                                fadeOut(tween(160))
                        else
                            (fadeIn(tween(220)) + slideInHorizontally(tween(260)) { -it / 8 }) togetherWith
                                fadeOut(tween(160))
                    },
                    label = "screen",
                ) { target ->
                    AnimatedPageContent(target, vm, permLauncher, notifyGranted)
                }
                // Declared after the content, so the banner draws on top of it. During the exit
                // animation the content is still composed with fresh already null, so
                // AchievementToast reads null.
                androidx.compose.animation.AnimatedVisibility(
                    visible = fresh != null,
                    modifier = Modifier.align(Alignment.TopCenter)
                        .padding(start = 20.dp, top = 10.dp, end = 20.dp),
                    enter = slideInVertically(tween(320)) { -it } + fadeIn(tween(200)),
                    exit = slideOutVertically(tween(240)) { -it } + fadeOut(tween(200)),
                ) { AchievementToast(freshState) }
            }
            // Qualified call so the plain overload is used instead of ColumnScope.AnimatedVisibility
            androidx.compose.animation.AnimatedVisibility(
                visible = screen in tabs,
                enter = fadeIn(tween(150)),
                exit = fadeOut(tween(120)),
            ) { BottomBar(screen, vm::navigate) }
        }
        // The effect restarts each time fresh changes and, for a non-null value, clears the
        // achievement after the banner has been readable for a while; a null key does nothing.
        LaunchedEffect(fresh) { fresh?.let { delay(2600); vm.consumeAchievement() } }
    }
}

/**
 * Stateless: it highlights current and reports taps through onSelect, leaving the caller to change
 * the screen.
 */
@Composable
fun BottomBar(current: Screen, onSelect: (Screen) -> Unit, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        shape = RoundedCornerShape(24.dp),
        color = cs.surface,
        shadowElevation = 4.dp,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every cell has weight(1f), so the four tabs get equal widths and SpaceEvenly has no
            // spare room to spread.
            tabs.forEachIndexed { index, tab ->
                val selected = current == tab
                // clip comes before background and clickable so the highlight and touch feedback
                // follow the rounded shape; padding after clickable keeps the padded area
                // tappable.
                Column(
                    Modifier.weight(1f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (selected) cs.primaryContainer.copy(alpha = 0.55f) else Color.Transparent)
                        .clickable { onSelect(tab) }
                        .padding(vertical = 7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The tab's index doubles as the glyph type, which is why tabs order matters.
                    NavGlyph(index, if (selected) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.65f))
                    Spacer(Modifier.height(3.dp))
                    Text(
                        tabTitles[index],
                        color = if (selected) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.8f),
                        fontSize = 10.sp,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** Hand-drawn tab glyphs, indexed like [tabs]. */
@Composable
private fun NavGlyph(type: Int, tint: Color) {
    Canvas(modifier = Modifier.size(22.dp)) {
        // Every coordinate below is a fraction of s, the smaller canvas side, so the glyphs scale
        // with the 22.dp box.
        val s = size.minDimension
        // At density 2, s is 44 px and the stroke is about 4 px.
        val stroke = s * 0.09f
        when (type) {
            0 -> { // Home: house
                val roof = Path().apply {
                    moveTo(s * 0.5f, s * 0.12f); lineTo(s * 0.88f, s * 0.46f); lineTo(s * 0.12f, s * 0.46f); close()
                }
                drawPath(roof, tint)
                // The body's top at 0.44s overlaps the roof's base at 0.46s, so no gap shows
                // between them; the door is drawn over the body afterwards.
                drawRoundRect(tint, topLeft = Offset(s * 0.2f, s * 0.44f), size = Size(s * 0.6f, s * 0.42f), CornerRadius(s * 0.12f, s * 0.12f))
                drawRoundRect(Color.White.copy(alpha = 0.75f), topLeft = Offset(s * 0.42f, s * 0.62f), size = Size(s * 0.16f, s * 0.24f), CornerRadius(s * 0.05f, s * 0.05f))
            }
            1 -> { // Habits: ring + check
                // Radius 0.42s plus half the stroke (0.045s) gives 0.465s, which stays inside the
                // half-size of 0.5s.
                drawCircle(tint, radius = s * 0.42f, center = Offset(s / 2, s / 2), style = Stroke(width = stroke))
                drawLine(tint, Offset(s * 0.3f, s * 0.52f), Offset(s * 0.45f, s * 0.68f), strokeWidth = stroke * 1.2f, cap = StrokeCap.Round)
                drawLine(tint, Offset(s * 0.45f, s * 0.68f), Offset(s * 0.72f, s * 0.34f), strokeWidth = stroke * 1.2f, cap = StrokeCap.Round)
            }
            2 -> { // Stats: bars
                val barW = s * 0.16f
                // Each bar's top is 0.92s − h, so all bottoms sit at 0.92s. For example, i = 0, h
                // = 0.36 gives left 0.14s and top 0.56s; the lefts step by 0.28s, to 0.42s and
                // 0.70s.
                listOf(0.36f, 0.58f, 0.82f).forEachIndexed { i, h ->
                    val l = if (i == 2) tint.copy(alpha = 0.55f) else tint
                    drawRoundRect(l, topLeft = Offset(s * (0.14f + i * 0.28f), s * (0.86f - h + 0.06f)), size = Size(barW, s * h), cornerRadius = CornerRadius(barW / 2, barW / 2))
                }
            }
            else -> { // Settings: gear
                drawCircle(tint, radius = s * 0.24f, center = Offset(s / 2, s / 2), style = Stroke(width = stroke))
                // Angles go clockwise from the right because canvas y grows downward, so 90°
                // points down. Each spoke runs from 0.3s to 0.43s out, clear of the 0.24s ring.
                for (a in listOf(0f, 90f, 180f, 270f)) {
                    val rad = Math.toRadians(a.toDouble())
                    val x1 = s / 2 + (s * 0.3f * kotlin.math.cos(rad)).toFloat()
                    val y1 = s / 2 + (s * 0.3f * kotlin.math.sin(rad)).toFloat()
                    val x2 = s / 2 + (s * 0.43f * kotlin.math.cos(rad)).toFloat()
                    val y2 = s / 2 + (s * 0.43f * kotlin.math.sin(rad)).toFloat()
                    drawLine(tint, Offset(x1, y1), Offset(x2, y2), strokeWidth = stroke, cap = StrokeCap.Round)
                }
            }
        }
    }
}
