/*
 * Renders an achievements card body: a slim progress bar showing the share of achievements
 * unlocked, then every entry of Achievements.ALL laid out two per row with a badge, title and
 * status line. Unlock status comes from checking each achievement id against the achievements
 * collection in the AppData state, so the card recomposes whenever that state changes.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.focuscabin.data.Achievements
import com.example.focuscabin.data.AppData
import com.example.focuscabin.ui.components.AchBadge
import com.example.focuscabin.ui.components.SlimProgress

/**
 * Declared on ColumnScope, so it can only be called inside a Column, and its items stack in that
 * parent column.
 */
@Composable
fun ColumnScope.AchievementsCardContent(data: State<AppData>) {
    val achieved = data.value.achievements
    // Fraction of the catalogue unlocked, for example 3 unlocked of 8 gives 0.375.
    val progress = achieved.size.toFloat() / Achievements.ALL.size
    SlimProgress(progress = progress)
    Spacer(Modifier.height(16.dp))
    // Pairs achievements into rows, so 5 entries give rows of 2, 2 and 1.
    val rows = Achievements.ALL.chunked(2)
    rows.forEach { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each entry takes weight 1, so the two entries in a row split its width equally.
            row.forEach { a ->
                val unlocked = a.id in achieved
                Row(
                    Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AchBadge(glyph = a.glyph, unlocked = unlocked, sizeDp = 46)
                    Spacer(Modifier.height(0.dp))
                    // The start padding is what separates the text from the badge.
                    Column(
                        Modifier.padding(start = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The title is dimmed to onSurfaceVariant while the achievement is still
                        // locked.
                        Text(
                            a.title,
                            style = MaterialTheme.typography.titleSmall,
                            color = if (unlocked) MaterialTheme.colorScheme.onSurface
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Unlocked entries show a fixed label in the primary colour, while locked
                        // ones show the description faded to 70% alpha.
                        Text(
                            if (unlocked) "已解锁" else a.desc,
                            style = MaterialTheme.typography.labelSmall,
                            color = if (unlocked) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            textAlign = TextAlign.Start
                        )
                    }
                }
            }
            // 如果最后一行只有1个，填充空位
            if (row.size == 1) Box(Modifier.weight(1f))
        }
    }
}
