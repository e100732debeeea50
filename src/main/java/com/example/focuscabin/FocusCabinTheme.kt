/*
 * The app's Material3 theme. It follows CabinSettings.themeMode from the activity's AppViewModel:
 * 0 follows the system, 1 is light, 2 is dark.
 */
package com.example.focuscabin

import android.app.Application
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Light palette: it sets only these five roles, and every other role keeps the default from
 * lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF4E7D5B),
    tertiary = Color(0xFFC98B4F),
    background = Color(0xFFF6F1E8),
    onBackground = Color.Black,
    surface = Color(0xFFFFFCF6),
)

/**
 * Dark palette: it sets four roles and leaves onBackground at the default from darkColorScheme.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF9CCFA8),
    tertiary = Color(0xFFE9B27C),
    background = Color(0xFF171B18),
    surface = Color(0xFF222824),
)

/** The one AppViewModel of the activity, kept in its ViewModelStore. */
@Composable
internal fun cabinViewModel(): AppViewModel {
    // The factory needs an Application, so the composition's context is cast through its
    // applicationContext.
    val app = LocalContext.current.applicationContext as Application
    // The lambda runs only while the activity's store has no AppViewModel; later calls get the
    // same instance, so the theme and the app root share one state.
    return viewModel { AppViewModel(app) }
}

@Composable
fun FocusCabinTheme(content: @Composable () -> Unit) {
    // Collecting the StateFlow recomposes the theme whenever settings change, so a theme switch
    // applies at once.
    val data by cabinViewModel().data.collectAsState()
    // Any value other than 1 or 2, 0 included, falls through to the system setting.
    val dark = when (data.settings.themeMode) {
        1 -> false
        2 -> true
        else -> isSystemInDarkTheme()
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
