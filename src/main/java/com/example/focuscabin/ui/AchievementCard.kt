/*
 * Lays out one achievement as a single row: a badge of size 34 built from the achievement's glyph,
 * a small gap, then a column with a fixed caption above the achievement's title. All text is
 * white, so the card needs a coloured background from its container, such as the primary-coloured
 * surface in AchievementToast.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.focuscabin.data.Achievement
import com.example.focuscabin.ui.components.AchBadge

@Composable
internal fun AchievementCard(achievement: Achievement) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AchBadge(achievement.glyph, true, sizeDp = 34)
        // The spacer is 10 dp both ways, but inside a Row only its width matters, spacing the
        // badge away from the text.
        Spacer(Modifier.size(10.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // At 80% opacity the caption is dimmer than the title below it and reads as secondary.
            Text(
                "成就解锁",
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.8f)
            )
            Text(
                achievement.title,
                style = MaterialTheme.typography.titleSmall,
                color = Color.White,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
