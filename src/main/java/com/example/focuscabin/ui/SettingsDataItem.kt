/*
 * Renders the data section of the settings list as one card with an explanatory text, two
 * equal-width buttons for JSON export and import, and a red clear-all link. The composable
 * performs none of these actions itself: each control only sets one of the three MutableState
 * flags passed in by the caller to true, and nothing here sets them back to false.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.GhostPill

/** 导出 / 导入 JSON 与清空本机数据。 */
internal class SettingsDataItem(
    private val showExport: MutableState<Boolean>,
    private val showImport: MutableState<Boolean>,
    private val showClear: MutableState<Boolean>,
) : SettingsSectionItem {

    /**
     * As an extension on LazyItemScope, this can be emitted as a single item inside a lazy list.
     */
    @Composable
    override fun LazyItemScope.Content() {
        CabinCard {
            Text("数据", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(
                "导出会生成一段 JSON，可以复制到备忘录或发给自己；换机后粘贴回来即可恢复。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(14.dp))
            // Top alignment keeps both pills lined up at their upper edge if one label wraps to
            // more lines.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both pills take weight 1f, so they split the row width equally after the 10dp
                // gap.
                GhostPill(
                    text = "导出 JSON",
                    modifier = Modifier.weight(1f),
                    onClick = { showExport.value = true },
                )
                GhostPill(
                    text = "导入 JSON",
                    modifier = Modifier.weight(1f),
                    onClick = { showImport.value = true },
                )
            }
            Spacer(Modifier.height(12.dp))
            // Clip comes before clickable so the ripple stays inside the rounded corners. Padding
            // comes after it, so the 6dp vertical padding also counts as touch area.
            Text(
                text = "清空全部本机数据",
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { showClear.value = true }
                    .padding(vertical = 6.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
