/*
 * Draws small dashboard visuals with Jetpack Compose: an animated circular progress ring that can
 * hold centered content, a bar chart of labeled counts, a grid heatmap whose cell opacity follows
 * value, a row of weekly check-in dots, a thin animated progress bar and a fixed-height spacer.
 * The Canvas-based charts work out all geometry from the canvas size at draw time. They scale
 * values against the data's largest value, which is floored at 1. Default colors come from the
 * current MaterialTheme color scheme. The composables share no state and can be called in any
 * order.
 */
package com.example.focuscabin.ui.components

import android.graphics.Paint
import android.graphics.drawText
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min

/**
 * 美化后的可视化组件：
 *  - ProgressRing：渐变环形进度（带末端光点、底轨）。
 *  - MiniBars：圆角柱状图（渐变、末项高亮）。
 *  - Heatmap：热力图（按强度映射透明度）。
 *  - WeekStrip：本周打卡条带。
 *  - SlimProgress：细长进度条（带渐变与动画）。
 */

@Composable
fun ProgressRing(
    progress: Float,
    modifier: Modifier = Modifier,
    strokeWidth: Dp = 14.dp,
    trackColor: Color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
    ringColors: List<Color> = listOf(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.tertiary
    ),
    content: @Composable BoxScope.() -> Unit = {}
) {
    // Progress is clamped before it is animated, so 1.4 animates to a full ring and a negative
    // value to an empty one. When progress changes, the 750 ms tween runs from the current
    // animated value.
    val target = progress.coerceIn(0f, 1f)
    val animated by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(750, easing = FastOutSlowInEasing),
        label = "ringProgress"
    )
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val stroke = strokeWidth.toPx()
            // The inset is half the stroke plus 6 dp, so the stroke's outer edge stays inside the
            // canvas. For example, a 14 dp stroke gives a 13 dp inset on every side, and the arc's
            // rectangle shrinks by twice that.
            val inset = stroke / 2f + 6.dp.toPx()
            val topLeft = Offset(inset, inset)
            val arcSize = Size(size.width - inset * 2, size.height - inset * 2)
            // 底轨
            drawArc(
                color = trackColor,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )
            // 渐变进度弧
            if (animated > 0.002f) {
                // Arcs at or below 0.002 are skipped, so a round-capped dot never shows at zero
                // progress. Adding the first color again at the end makes the sweep gradient wrap
                // back to where it began, so there is no hard color jump at the seam.
                val brush = Brush.sweepGradient(
                    ringColors + ringColors.first(),
                    center = Offset(size.width / 2f, size.height / 2f)
                )
                drawArc(
                    brush = brush,
                    startAngle = -90f,
                    sweepAngle = 360f * animated,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arcSize,
                    style = Stroke(width = stroke, cap = StrokeCap.Round)
                )
                // 末端亮点
                val theta = Math.toRadians(((-90f) + 360f * animated).toDouble())
                // The end dot sits on the stroke's center line at the arc's end angle. At 0.25
                // progress, theta is 0 radians, which puts the dot at the center plus r on the x
                // axis (3 o'clock).
                val r = arcSize.width / 2f
                val cx = size.width / 2f + (r * Math.cos(theta)).toFloat()
                val cy = size.height / 2f + (r * Math.sin(theta)).toFloat()
                // The translucent halo is drawn first, at 0.9× the stroke, and the white core at
                // 0.36× is drawn over it. Swapping these two calls would hide the core.
                drawCircle(color = ringColors.last().copy(alpha = 0.35f), radius = stroke * 0.9f, center = Offset(cx, cy))
                drawCircle(color = Color.White, radius = stroke * 0.36f, center = Offset(cx, cy))
            }
        }
        // The content is emitted after the Canvas, so it draws on top of the ring and is centered
        // by the Box.
        content()
    }
}

@Composable
fun MiniBars(
    data: List<Pair<String, Int>>,
    modifier: Modifier = Modifier,
    barColor: Color = MaterialTheme.colorScheme.primary,
    accentColor: Color = MaterialTheme.colorScheme.tertiary,
    labelEvery: Int = 1
) {
    // These Paints are used with drawText on the native canvas. Their textSize of 26 is in raw
    // pixels, not sp.
    val labelPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = 26f
        color = MaterialTheme.colorScheme.onSurfaceVariant.toArgb()
    }
    val valuePaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = 26f
        color = MaterialTheme.colorScheme.onSurface.toArgb()
        isFakeBoldText = true
    }
    val axisColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)

    Canvas(modifier = modifier.fillMaxWidth().height(170.dp)) {
        if (data.isEmpty()) return@Canvas
        val topPad = 22.dp.toPx()
        val bottomPad = 26.dp.toPx()
        val gap = 8.dp.toPx()
        val count = data.size
        // Each item gets an equal slot. The bar is the slot minus an 8 dp gap, capped at 26 dp.
        // For example, 7 items across 350 px gives 50 px slots.
        val slot = size.width / count
        val barW = min(slot - gap, 26.dp.toPx())
        // The floor of 1 keeps the height division finite when every value is zero or negative.
        val maxV = max(1, data.maxOfOrNull { it.second } ?: 1)
        val yBase = size.height - bottomPad
        // 基线
        drawLine(axisColor, Offset(0f, yBase), Offset(size.width, yBase), strokeWidth = 1.dp.toPx())

        data.forEachIndexed { i, (label, v) ->
            val cx = slot * i + slot / 2f
            // Values of zero or less draw a 3 dp stub. Positive values scale linearly over the
            // plot height (yBase − topPad), with a 6 dp minimum. For example, maxV 10, v 5 and a
            // 300 px plot give a 150 px bar.
            val barH = if (v <= 0) 3.dp.toPx() else max(6.dp.toPx(), (v.toFloat() / maxV) * (yBase - topPad))
            val isLast = i == data.lastIndex
            // The last item uses accentColor as a highlight. Each bar fades from full color at its
            // top to 35% alpha at the baseline.
            val brush = Brush.verticalGradient(
                colors = listOf(if (isLast) accentColor else barColor, (if (isLast) accentColor else barColor).copy(alpha = 0.35f))
            )
            // A corner radius of half the bar width gives fully rounded ends. The bar grows upward
            // from yBase.
            drawRoundRect(
                brush = brush,
                topLeft = Offset(cx - barW / 2f, yBase - barH),
                size = Size(barW, barH),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(barW / 2f, barW / 2f)
            )
            // 数值
            if (v > 0 && (count <= 7 || isLast)) {
                // A value is written only when it is positive. It appears on every bar when there
                // are 7 items or fewer, and otherwise only on the last bar. Its text baseline sits
                // 8 dp above the bar top.
                val c = drawContext.canvas.nativeCanvas
                c.drawText(v.toString(), cx, yBase - barH - 8.dp.toPx(), valuePaint)
            }
            // 标签
            if (i % labelEvery == 0 || isLast) {
                // Labels go on every labelEvery-th index and always on the last one. For example,
                // labelEvery 3 with 10 items labels indexes 0, 3, 6 and 9. They are drawn inside
                // the bottom padding.
                val c = drawContext.canvas.nativeCanvas
                c.drawText(label, cx, size.height - 4.dp.toPx(), labelPaint)
            }
        }
    }
}

/** 热力图：按强度映射透明度 */
@Composable
fun Heatmap(
    data: List<Pair<String, Int>>,
    modifier: Modifier = Modifier,
    columns: Int = 7
) {
    val emptyColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f)
    val hi = MaterialTheme.colorScheme.primary
    Canvas(modifier = modifier.fillMaxWidth().height(120.dp)) {
        if (data.isEmpty()) return@Canvas
        // This is ceiling division: 10 items in 7 columns need 2 rows.
        val rows = (data.size + columns - 1) / columns
        val gap = 5.dp.toPx()
        val cellW = (size.width - gap * (columns - 1)) / columns
        val cellH = (size.height - gap * (rows - 1)) / rows
        // Cells are square, using the smaller of the two fitted sizes. The grid is anchored at the
        // top-left, so space may be left over on the right or at the bottom.
        val cell = min(cellW, cellH)
        val maxV = max(1, data.maxOfOrNull { it.second } ?: 1)
        data.forEachIndexed { i, (_, v) ->
            val col = i % columns
            val row = i / columns
            val x = col * (cell + gap)
            val y = row * (cell + gap)
            // Positive values map linearly onto alpha from 0.18 to 1. For example, maxV 8 and v 2
            // give 0.18 + 0.82 × 0.25 = 0.385. Values of zero or less use emptyColor instead.
            val alpha = if (v <= 0) 0f else (0.18f + 0.82f * (v.toFloat() / maxV)).coerceIn(0.18f, 1f)
            val color = if (v <= 0) emptyColor else hi.copy(alpha = alpha)
            drawRoundRect(
                color = color,
                topLeft = Offset(x, y),
                size = Size(cell, cell),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(cell * 0.28f, cell * 0.28f)
            )
        }
    }
}

/** 本周打卡条带：每天一个圆点 + 标签 */
@Composable
fun WeekStrip(week: List<Boolean>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 周一=0 ... 周日=6
        val labels = listOf("一", "二", "三", "四", "五", "六", "日")
        // One dot column is drawn per entry, and labels are matched by position starting from
        // Monday. Entries after the seventh get an empty label.
        week.forEachIndexed { i, done ->
            androidx.compose.foundation.layout.Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Done days are a filled primary circle with a check mark. Other days are a faded
                // outline-colored circle with no mark.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(if (done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center
                ) {
                    if (done) {
                        androidx.compose.material3.Text("✓", color = MaterialTheme.colorScheme.onPrimary, fontSize = 11.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                androidx.compose.material3.Text(
                    text = labels.getOrElse(i) { "" },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 9.sp
                )
            }
        }
    }
}

@Composable
fun SlimProgress(progress: Float, modifier: Modifier = Modifier) {
    // Progress is clamped to 0..1 and animated over 600 ms, so the fill width never goes past the
    // track.
    val p by animateFloatAsState(progress.coerceIn(0f, 1f), animationSpec = tween(600, easing = FastOutSlowInEasing), label = "slim")
    val track = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)
    val brush = Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.tertiary))
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(track),
        contentAlignment = Alignment.TopStart
    ) {
        // The fill takes fraction p of the track's width, with the gradient spread across the fill
        // itself. At p = 0 it has zero width, leaving only the track.
        Box(
            modifier = Modifier
                .fillMaxWidth(p)
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(brush)
        )
    }
}

@Composable
fun BottomSpacer(height: Dp = 96.dp) {
    // Reserves empty vertical space across the full width, 96 dp by default.
    Spacer(modifier = Modifier.fillMaxWidth().height(height))
}
