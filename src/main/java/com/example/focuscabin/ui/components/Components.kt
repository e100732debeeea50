/*
 * The small building blocks the screens share: the page background, a rounded card, primary and
 * ghost pill buttons, a capsule tag, a hairline divider, a section label and a stat cell. Colours
 * come from the current MaterialTheme colour scheme.
 */
package com.example.focuscabin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 整页背景 */
@Composable
fun CabinBackground(content: @Composable () -> Unit) {
    // Reading the scheme here makes the page recompose with it when the theme changes.
    val cs = MaterialTheme.colorScheme
    Box(Modifier.fillMaxSize().background(cs.background)) {
        // Providing onBackground as LocalContentColor gives any Text without its own colour a
        // colour readable on this background.
        CompositionLocalProvider(LocalContentColor provides cs.onBackground, content = content)
    }
}

/**
 * The default bg is read from the theme at each call, so cards follow a light or dark switch.
 */
@Composable
fun CabinCard(
    padding: Dp = 18.dp,
    bg: Color = MaterialTheme.colorScheme.surface,
    content: @Composable ColumnScope.() -> Unit,
) {
    // clip comes before background so the fill is rounded; padding comes after it so the inset
    // stays inside the coloured area.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(bg).padding(padding),
        content = content,
    )
}

/**
 * A filled capsule button in the primary colour.
 */
@Composable
fun PrimaryPill(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // RoundedCornerShape(50) is a 50 percent radius, so the ends are full half-circles at any
    // height. clickable after clip keeps the ripple inside the capsule, and padding after
    // clickable makes the whole padded area tappable.
    Box(
        modifier.clip(RoundedCornerShape(50)).background(cs.primary).clickable { onClick() }
            .padding(horizontal = 22.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = cs.onPrimary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center) }
}

/** 描边按钮；danger 时用错误色 */
@Composable
fun GhostPill(text: String, modifier: Modifier = Modifier, danger: Boolean = false, onClick: () -> Unit) {
    // With danger set, the border and the text both take the error colour.
    val fg = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    // The border uses the same shape at 60 percent alpha, and there is no fill, so the surface
    // behind shows through.
    Box(
        modifier.clip(RoundedCornerShape(50)).border(1.dp, fg.copy(alpha = 0.6f), RoundedCornerShape(50))
            .clickable { onClick() }.padding(horizontal = 18.dp, vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = fg, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center) }
}

/** 小标签：可选前置图标文字 */
@Composable
fun Capsule(
    text: String,
    icon: String? = null,
    bg: Color = MaterialTheme.colorScheme.secondaryContainer,
    fg: Color = MaterialTheme.colorScheme.onSecondaryContainer,
) {
    // A tag in the secondary container colours by default; callers can pass their own bg and fg.
    Row(
        Modifier.clip(RoundedCornerShape(50)).background(bg).padding(horizontal = 12.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn only when it is non-null, so the 4 dp gap appears only when both texts
        // are present.
        if (icon != null) Text(icon, color = fg, style = MaterialTheme.typography.labelMedium)
        Text(text, color = fg, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun HairLine() {
    // A 1 dp full-width bar in outlineVariant at half alpha.
    Box(Modifier.fillMaxWidth().height(1.dp).background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)))
}

@Composable
fun SectionLabel(text: String) {
    // A small muted label; StatCell uses it for its caption.
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
}

/** 页尾的小字说明，居中 */
@Composable
fun FootNote(text: String) {
    // fillMaxWidth is needed for TextAlign.Center to centre the text across the row, not just
    // within its own width.
    Text(
        text,
        Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
    )
}

/**
 * A bold value over a small label, centred in one column.
 */
@Composable
fun StatCell(value: String, label: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // onSurface is set explicitly because cells sit on surface-coloured cards, not on the page
        // background.
        Text(value, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        SectionLabel(label)
    }
}
