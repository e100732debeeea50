/*
 * Picks the page to draw for the current Screen inside an animated content transition, giving
 * every page the shared view model. Only Settings also gets the notification grant state and a
 * request callback. On API 33 and up the callback asks for the notification permission through the
 * launcher. Below that it marks the grant true and enables notifications in the view model.
 */
package com.example.focuscabin.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.focuscabin.AppViewModel
import com.example.focuscabin.Screen

@Composable
internal fun AnimatedContentScope.AnimatedPageContent(
    target: Screen,
    vm: AppViewModel,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    notifyGranted: MutableState<Boolean>
) {
    when (target) {
        Screen.Home -> HomePage(vm)
        Screen.Focus -> FocusPage(vm)
        Screen.Noise -> NoisePage(vm)
        Screen.Habits -> HabitsPage(vm)
        Screen.Stats -> StatsPage(vm)
        Screen.Settings -> {
            // Reading the state here makes this branch recompose when the grant changes, so
            // SettingsPage always gets the current value.
            val granted = notifyGranted.value
            // The same lambda is kept across recompositions and is rebuilt only when the launcher
            // or view model instance changes.
            val requestNotifyPermission = remember(permissionLauncher, vm) {
                {
                    // Below API 33 posting notifications needs no runtime permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // This branch changes no state itself; the outcome arrives through
                        // whatever result callback the launcher was registered with.
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        notifyGranted.value = true
                        vm.setNotifyEnabled(true)
                    }
                }
            }
            SettingsPage(vm, granted, requestNotifyPermission)
        }
    }
}
