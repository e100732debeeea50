/*
 * Bridge for Charts.kt: on desktop Compose the native canvas is Skia's, so android.graphics.Paint
 * text (size, colour, alignment, bold) is drawn with Skia here.
 */
package android.graphics

import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontStyle
import org.jetbrains.skia.TextLine

fun org.jetbrains.skia.Canvas.drawText(text: String, x: Float, y: Float, paint: Paint) {
    val style = if (paint.typeface?.isBold == true || paint.isFakeBoldText) FontStyle.BOLD else FontStyle.NORMAL
    val face = FontMgr.default.matchFamilyStyleCharacter(null, style, null, text.firstOrNull()?.code ?: 'a'.code)
    val line = TextLine.make(text, Font(face, paint.textSize))
    val dx = when (paint.textAlign) {
        Paint.Align.CENTER -> line.width / 2
        Paint.Align.RIGHT -> line.width
        else -> 0f
    }
    drawTextLine(line, x - dx, y, org.jetbrains.skia.Paint().apply { color = paint.color })
}
