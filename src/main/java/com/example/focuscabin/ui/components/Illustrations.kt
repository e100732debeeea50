/*
 * Draws the app's decorative vector art on Compose Canvases: a cabin scene, a hexagonal
 * achievement badge carrying one of six glyphs, a plant sprout and a wavy line. Each composable
 * reads its theme colors in composable scope and then builds all geometry inside the draw block.
 * Positions come from fractions of the canvas size plus fixed dp offsets, so the fixed canvas
 * sizes set the proportions. Within each block, later draw calls paint over earlier ones, so call
 * order is the layering order. AchBadge draws the hexagon, then hands a smaller radius to the
 * private drawGlyph extension, which picks the shape.
 */
package com.example.focuscabin.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** The cabin illustration. */
@Composable
fun CabinArt(modifier: Modifier = Modifier) {
    // MaterialTheme.colorScheme is a composable read, so colors are taken here; the Canvas draw
    // lambda is not composable and can only use the captured values.
    val cs = MaterialTheme.colorScheme
    val primary = cs.primary
    val tertiary = cs.tertiary
    val surface = cs.surface
    val outline = cs.outlineVariant
    Canvas(modifier.size(width = 190.dp, height = 150.dp)) {
        val w = size.width
        val h = size.height
        // The body bottom rests on the ground line. In dp terms, at 150dp height groundY is 126,
        // bodyH is 45 and bodyTop is 81.
        val groundY = h * 0.84f
        val bodyW = w * 0.44f
        val bodyH = h * 0.30f
        // The body spans 30%–74% of the width, while the roof base spans 24%–76%, so the eaves
        // overhang both sides.
        val bodyLeft = w * 0.30f
        val bodyTop = groundY - bodyH

        // soft accent halo behind the cabin
        drawCircle(
            brush = Brush.radialGradient(
                listOf(primary.copy(alpha = 0.16f), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.52f),
                radius = w * 0.42f
            ),
            radius = w * 0.42f,
            center = Offset(w * 0.5f, h * 0.52f)
        )

        // ground
        drawLine(
            outline,
            Offset(w * 0.12f, groundY), Offset(w * 0.88f, groundY),
            strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round
        )

        // roof
        val roof = Path().apply {
            // The base runs 2dp below bodyTop, so the triangle reaches under the body's rounded
            // top corners; the body, drawn next, paints over that strip.
            moveTo(w * 0.5f, h * 0.30f)
            lineTo(w * 0.24f, bodyTop + 2.dp.toPx())
            lineTo(w * 0.76f, bodyTop + 2.dp.toPx())
            close()
        }
        drawPath(roof, Brush.verticalGradient(listOf(primary, primary.copy(alpha = 0.72f))))

        // body
        drawRoundRect(
            surface, Offset(bodyLeft, bodyTop), Size(bodyW, bodyH),
            CornerRadius(10.dp.toPx())
        )
        // The same rectangle is stroked after the fill, giving the body an outline border that the
        // fill cannot cover.
        drawRoundRect(
            outline, Offset(bodyLeft, bodyTop), Size(bodyW, bodyH),
            CornerRadius(10.dp.toPx()), style = Stroke(1.5f.dp.toPx())
        )

        // door
        drawRoundRect(
            tertiary.copy(alpha = 0.18f),
            Offset(w * 0.5f - 14.dp.toPx(), groundY - bodyH * 0.62f - 6.dp.toPx()),
            Size(28.dp.toPx(), bodyH * 0.62f + 6.dp.toPx()), CornerRadius(12.dp.toPx())
        )
        // The faint rectangle above is a halo 5dp wider on each side and 6dp taller than this
        // solid door. Both are centered on w * 0.5 and both end exactly at groundY.
        drawRoundRect(
            tertiary, Offset(w * 0.5f - 9.dp.toPx(), groundY - bodyH * 0.62f),
            Size(18.dp.toPx(), bodyH * 0.62f), CornerRadius(9.dp.toPx())
        )
        // windows (accent squares)
        for (x in listOf(w * 0.36f, w * 0.58f)) {
            // Two 11dp squares with tops at 22% of the body height; at 190dp width they start at
            // about 68dp and 110dp.
            drawRoundRect(
                primary.copy(alpha = 0.9f),
                Offset(x, bodyTop + bodyH * 0.22f),
                Size(11.dp.toPx(), 11.dp.toPx()), CornerRadius(3.dp.toPx())
            )
        }
        // chimney
        drawRoundRect(
            primary.copy(alpha = 0.55f),
            Offset(w * 0.62f, h * 0.33f),
            Size(7.dp.toPx(), 12.dp.toPx()), CornerRadius(2.dp.toPx())
        )
        // smoke puffs
        for (i in 0..2) {
            // Each step shifts the puff 4dp right and 8dp up, grows its radius (4, 6.2, 8.4dp) and
            // lowers alpha (0.55, 0.42, 0.29), so the smoke rises and fades.
            drawCircle(
                outline.copy(alpha = 0.55f - i * 0.13f),
                radius = (4f + i * 2.2f).dp.toPx(),
                center = Offset(w * 0.63f + i * 4.dp.toPx(), h * 0.29f - i * 8.dp.toPx())
            )
        }
        // sun
        drawCircle(tertiary.copy(alpha = 0.28f), radius = 13.dp.toPx(), center = Offset(w * 0.16f, h * 0.20f))
        // Concentric with the 13dp faint glow above, this brighter 7dp disc forms the sun's core.
        drawCircle(tertiary.copy(alpha = 0.7f), radius = 7.dp.toPx(), center = Offset(w * 0.16f, h * 0.20f))
        // stars
        listOf(
            Offset(w * 0.82f, h * 0.16f) to 1.6f,
            Offset(w * 0.88f, h * 0.28f) to 1.1f,
            Offset(w * 0.70f, h * 0.12f) to 1.0f
        ).forEach { (p, r) ->
            drawCircle(cs.onSurfaceVariant.copy(alpha = 0.35f), radius = r.dp.toPx(), center = p)
        }
    }
}

/** Glyph-only achievement badge over a hexagon. */
@Composable
fun AchBadge(glyph: Int, unlocked: Boolean, modifier: Modifier = Modifier, sizeDp: Int = 56) {
    val cs = MaterialTheme.colorScheme
    // Unlocked badges get a primary-to-tertiary gradient; locked ones get two faded outlineVariant
    // tones.
    val fillStart = if (unlocked) cs.primary else cs.outlineVariant.copy(alpha = 0.35f)
    val fillEnd = if (unlocked) cs.tertiary.copy(alpha = 0.85f) else cs.outlineVariant.copy(alpha = 0.2f)
    val glyphColor = if (unlocked) Color.White else cs.onSurfaceVariant.copy(alpha = 0.5f)
    Canvas(modifier.size(sizeDp.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // Keeps the hexagon 2dp inside half the shorter side so its stroke is not clipped; with
        // the default 56dp, r is 26dp.
        val r = size.minDimension / 2f - 2.dp.toPx()
        val hex = Path()
        for (i in 0 until 6) {
            // Starting at -90° puts the first vertex straight up (screen y grows downward), giving
            // a pointy-top hexagon with vertices 60° apart.
            val a = (-90f + i * 60f) * PI.toFloat() / 180f
            val x = cx + r * cos(a)
            val y = cy + r * sin(a)
            if (i == 0) hex.moveTo(x, y) else hex.lineTo(x, y)
        }
        hex.close()
        // The gradient runs diagonally from the canvas's top-left corner to its bottom-right.
        drawPath(hex, Brush.linearGradient(listOf(fillStart, fillEnd), Offset(0f, 0f), Offset(size.width, size.height)))
        if (!unlocked) {
            drawPath(hex, color = cs.outline.copy(alpha = 0.6f), style = Stroke(1.4f.dp.toPx()))
        } else {
            drawPath(hex, color = Color.White.copy(alpha = 0.25f), style = Stroke(1.2f.dp.toPx()))
        }
        // The glyph uses about half the hexagon radius, roughly 13.5dp at the default size.
        drawGlyph(glyph, cx, cy, r * 0.52f, glyphColor)
    }
}

/**
 * Glyphs 0 to 4 each have their own shape; any other value, including negatives, falls through to
 * the mountains. Shapes are laid out as fractions of r around (cx, cy), and stroke sets only the
 * line widths of the hourglass caps and the leaf stem.
 */
private fun DrawScope.drawGlyph(glyph: Int, cx: Float, cy: Float, r: Float, color: Color) {
    val stroke = r * 0.28f
    when (glyph) {
        0 -> { // star
            val p = Path()
            // Ten points alternate between the outer radius and 45% of it, 36° apart, tracing a
            // five-pointed star with its first tip at the top.
            for (i in 0 until 10) {
                val rad = if (i % 2 == 0) r else r * 0.45f
                val a = (-90f + i * 36f) * PI.toFloat() / 180f
                val x = cx + rad * cos(a)
                val y = cy + rad * sin(a)
                if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
            }
            p.close(); drawPath(p, color)
        }
        1 -> { // hourglass
            val p = Path().apply {
                // The path runs top-left, top-right, bottom-left, bottom-right, so its crossing
                // diagonals form two triangles meeting at the center. The cap lines below sit
                // slightly wider and farther out.
                moveTo(cx - r * 0.6f, cy - r * 0.8f); lineTo(cx + r * 0.6f, cy - r * 0.8f)
                lineTo(cx - r * 0.6f, cy + r * 0.8f); lineTo(cx + r * 0.6f, cy + r * 0.8f); close()
            }
            drawPath(p, color)
            drawLine(color, Offset(cx - r * 0.75f, cy - r * 0.95f), Offset(cx + r * 0.75f, cy - r * 0.95f), strokeWidth = stroke * 0.5f, cap = StrokeCap.Round)
            drawLine(color, Offset(cx - r * 0.75f, cy + r * 0.95f), Offset(cx + r * 0.75f, cy + r * 0.95f), strokeWidth = stroke * 0.5f, cap = StrokeCap.Round)
        }
        2 -> { // drop
            val p = Path().apply {
                // Two mirrored cubic curves run from the pointed top down to a shared bottom
                // point, forming the drop outline.
                moveTo(cx, cy - r * 0.95f)
                cubicTo(cx + r * 0.85f, cy - r * 0.1f, cx + r * 0.55f, cy + r * 0.9f, cx, cy + r * 0.9f)
                cubicTo(cx - r * 0.55f, cy + r * 0.9f, cx - r * 0.85f, cy - r * 0.1f, cx, cy - r * 0.95f)
                close()
            }
            drawPath(p, color)
            // A translucent disc below center adds a highlight inside the drop.
            drawCircle(color.copy(alpha = 0.55f), radius = r * 0.26f, center = Offset(cx, cy + r * 0.35f))
        }
        3 -> { // crescent
            val p = Path().apply {
                addOval(Rect(cx - r, cy - r, cx + r, cy + r))
            }
            // The cut oval is shifted up and to the right; subtracting it from the full circle
            // leaves a crescent on the lower-left.
            val cut = Path().apply { addOval(Rect(cx - r * 0.35f, cy - r * 1.12f, cx + r * 1.3f, cy + r * 0.55f)) }
            val moon = Path()
            // op writes the result into moon, so it must be a separate Path from both operands.
            moon.op(p, cut, PathOperation.Difference)
            drawPath(moon, color)
            drawCircle(color.copy(alpha = 0.8f), radius = r * 0.12f, center = Offset(cx + r * 0.55f, cy - r * 0.55f))
        }
        4 -> { // leaf
            // The stem runs from 0.9r below center to 0.2r above it. Each leaf is one cubic curve
            // closed by a straight line back to the stem, and the right leaf is drawn lighter.
            drawLine(color, Offset(cx, cy + r * 0.9f), Offset(cx, cy - r * 0.2f),
                strokeWidth = stroke * 0.55f, cap = StrokeCap.Round)
            val left = Path().apply {
                moveTo(cx, cy + r * 0.05f)
                cubicTo(cx - r * 0.9f, cy - r * 0.1f, cx - r * 0.85f, cy - r * 0.75f, cx - r * 0.15f, cy - r * 0.5f)
                close()
            }
            drawPath(left, color)
            val right = Path().apply {
                moveTo(cx, cy - r * 0.15f)
                cubicTo(cx + r * 0.85f, cy - r * 0.4f, cx + r * 0.8f, cy - r * 0.95f, cx + r * 0.1f, cy - r * 0.62f)
                close()
            }
            drawPath(right, color.copy(alpha = 0.85f))
        }
        else -> { // mountains + dot
            val p = Path().apply {
                // Five vertices make a large left peak, a dip, a smaller right peak and a flat
                // base at 0.75r below center.
                moveTo(cx - r, cy + r * 0.75f); lineTo(cx - r * 0.15f, cy - r * 0.6f)
                lineTo(cx + r * 0.35f, cy + r * 0.05f); lineTo(cx + r * 0.65f, cy - r * 0.35f)
                lineTo(cx + r, cy + r * 0.75f); close()
            }
            drawPath(p, color)
            drawCircle(color.copy(alpha = 0.7f), radius = r * 0.14f, center = Offset(cx + r * 0.55f, cy - r * 0.62f))
        }
    }
}

/** Small plant sprout illustration. */
@Composable
fun SproutArt(modifier: Modifier = Modifier, tint: Color = MaterialTheme.colorScheme.primary) {
    val cs = MaterialTheme.colorScheme
    Canvas(modifier.size(width = 120.dp, height = 96.dp)) {
        val cx = size.width / 2f
        val baseY = size.height * 0.86f
        // ground patch
        for (i in 0..2) {
            drawOval(
                tint.copy(alpha = 0.1f + i * 0.04f),
                topLeft = Offset(cx - (34 + i * 12).dp.toPx(), baseY - (6 + i * 3).dp.toPx()),
                size = Size((68 + i * 24).dp.toPx(), (12 + i * 6).dp.toPx())
            )
        }
        // The stem rises from baseY to 38% of the height; the two leaves start on it at 52% and
        // 44%.
        drawLine(tint, Offset(cx, baseY), Offset(cx, size.height * 0.38f), strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
        val leaf = Path().apply {
            moveTo(cx, size.height * 0.52f)
            cubicTo(cx - 30.dp.toPx(), size.height * 0.48f, cx - 28.dp.toPx(), size.height * 0.26f, cx - 4.dp.toPx(), size.height * 0.32f)
            close()
        }
        drawPath(leaf, tint.copy(alpha = 0.9f))
        val leaf2 = Path().apply {
            moveTo(cx, size.height * 0.44f)
            cubicTo(cx + 26.dp.toPx(), size.height * 0.42f, cx + 26.dp.toPx(), size.height * 0.20f, cx + 3.dp.toPx(), size.height * 0.26f)
            close()
        }
        drawPath(leaf2, tint.copy(alpha = 0.65f))
        // Places a tertiary accent dot 26dp right of center at 30% height, beside the right leaf's
        // tip.
        drawCircle(cs.tertiary.copy(alpha = 0.6f), radius = 3.5f.dp.toPx(), center = Offset(cx + 26.dp.toPx(), size.height * 0.30f))
    }
}

/** Tiny sound-wave decoration. */
@Composable
fun WaveArt(modifier: Modifier = Modifier, tint: Color = MaterialTheme.colorScheme.tertiary) {
    Canvas(modifier.size(width = 80.dp, height = 40.dp)) {
        val mid = size.height / 2f
        val amp = size.height * 0.34f
        val path = Path()
        // The loop is inclusive, giving 41 points, so the last x lands exactly on the right edge.
        val steps = 40
        for (i in 0..steps) {
            val x = size.width * i / steps
            // The amplitude factor cycles every 7 steps from 0.45 up to about 0.92, making the
            // peaks uneven; at i = 6 the offset reaches 0.92 × 0.34 of the height, which keeps the
            // line inside the canvas.
            val y = mid + sin(i * 0.55f) * amp * (0.45f + 0.55f * (i % 7) / 7f)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, tint, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round))
    }
}
