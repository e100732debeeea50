/*
 * The stats screen: the totals card, the last 7 days as bars, the last 28 days as a heatmap and
 * the achievements grid, all computed by CabinStats from the view model's records. StatsSection is
 * the totals card, also shown at the top of the settings screen.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.CabinStats
import com.example.focuscabin.ui.components.BottomSpacer
import com.example.focuscabin.ui.components.CabinCard
import com.example.focuscabin.ui.components.Heatmap
import com.example.focuscabin.ui.components.MiniBars

/**
 * The view model's data is collected once here, and every item below reads that same snapshot.
 */
@Composable
fun StatsPage(vm: AppViewModel) {
    // The State object is kept as well as its value, because the achievements content takes the
    // State itself.
    val dataState = vm.data.collectAsState()
    val data by dataState
    // The padding leaves out the bottom; the BottomSpacer item at the end provides that room.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 20.dp, top = 14.dp, end = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { Text("统计", fontSize = 26.sp, fontWeight = FontWeight.Black) }
        item { StatsSection(vm, data) }
        item {
            CabinCard {
                Text("近 7 天", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(10.dp))
                // Each pair's first part is a yyyy-MM-dd key, so takeLast(2) keeps the day of
                // month: "2026-03-04" is labelled "04".
                MiniBars(CabinStats.lastNDays(data, 7).map { it.first.takeLast(2) to it.second })
            }
        }
        item {
            CabinCard {
                Text("近 28 天", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(10.dp))
                // The heatmap gets the 28 pairs whole, with full day keys.
                Heatmap(CabinStats.lastNDays(data, 28))
            }
        }
        item {
            CabinCard {
                Text("成就", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 10.dp))
                // Passing the State lets the grid read the current data when it recomposes.
                AchievementsCardContent(dataState)
            }
        }
        item { BottomSpacer() }
    }
}

/** 累计专注、完成次数、完成率与最长连续 */
@Composable
fun StatsSection(vm: AppViewModel, data: AppData) {
    // The three figures are recomputed from the data passed in on each recomposition.
    CabinCard {
        // rememberUpdatedState keeps one State object across recompositions and sets its value to
        // the newest data each time.
        StatsSectionContent(
            CabinStats.totalMinutes(data),
            CabinStats.completionRate(data),
            CabinStats.longestStreak(data),
            rememberUpdatedState(data),
        )
    }
}
