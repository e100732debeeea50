package com.example.focuscabin.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.example.focuscabin.data.Achievements

/**
 * Wraps AchievementCard in a rounded, elevated, primary-coloured surface for the achievement whose
 * key fresh currently holds. Because fresh.value is read during composition, changing the key
 * recomposes the toast and swaps or hides the card.
 */
@Composable
internal fun AnimatedVisibilityScope.AchievementToast(fresh: State<String?>) {
    // Nothing is shown when the fresh key is missing or matches no achievement
    val achievement = fresh.value?.let { freshKey -> Achievements.find(freshKey) }
    if (achievement != null) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.primary,
            shadowElevation = 6.dp
        ) {
            AchievementCard(achievement)
        }
    }
}
