/*
 * Lays out a stats body inside the caller's Column: a header row pairing total focus time,
 * formatted by minutesText, with a fixed local-storage label, then three equal-width stat cells.
 * Total, rate and longest arrive precomputed, while the completed count is derived here from
 * dataState.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.minutesText
import com.example.focuscabin.ui.components.SectionLabel
import com.example.focuscabin.ui.components.StatCell

@Composable
internal fun ColumnScope.StatsSectionContent(
    total: Int,
    rate: Int,
    longest: Int,
    dataState: androidx.compose.runtime.State<AppData>,
) {
    // Bottom alignment lines up the lower edges of the two columns despite their different text
    // sizes.
    Row(verticalAlignment = Alignment.Bottom) {
        // Weight 1f gives this column all width left after the right-hand column measures, pushing
        // that column to the end.
        Column(Modifier.weight(1f)) {
            SectionLabel("累计专注")
            Spacer(Modifier.height(6.dp))
            Text(
                text = minutesText(total),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        Column(
            horizontalAlignment = Alignment.End,
        ) {
            SectionLabel("本机记录")
            Spacer(Modifier.height(6.dp))
            Text(
                text = "仅本地存储",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
    Spacer(Modifier.height(18.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Reading dataState.value during composition makes this recompose when AppData changes,
        // and no sessions gives "0".
        val done = dataState.value.sessions.count { it.completed }
        StatCell(done.toString(), "完成次数", Modifier.weight(1f))
        // rate is shown unchanged, so 75 becomes "75%".
        StatCell("$rate%", "完成率", Modifier.weight(1f))
        StatCell("$longest 天", "最长连续", Modifier.weight(1f))
    }
}
