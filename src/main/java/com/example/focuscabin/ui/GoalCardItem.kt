/*
 * Shows the home page's progress summary inside a padded CabinCard in a lazy list item, passing
 * all four constructor values through unchanged.
 */
package com.example.focuscabin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.example.focuscabin.AppViewModel
import com.example.focuscabin.data.AppData
import com.example.focuscabin.ui.components.CabinCard

internal class GoalCardItem(
    private val goal: Int,
    private val today: Int,
    private val vm: AppViewModel,
    private val dataState: State<AppData>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // with(...) makes a new GoalCardContent the receiver, so its ColumnScope
        // extension Content runs inside the card's column content.
        CabinCard(padding = 22.dp) { with(GoalCardContent(goal, today, vm, dataState)) { Content() } }
    }
}
