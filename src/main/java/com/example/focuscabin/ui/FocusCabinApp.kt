/*
 * The app's root composable: the activity's one AppViewModel shown through AppRoot.
 * It sits in the ui package because FocusCabinApp is also the Application class.
 */
package com.example.focuscabin.ui

import androidx.compose.runtime.Composable
import com.example.focuscabin.cabinViewModel

@Composable
fun FocusCabinApp() {
    AppRoot(cabinViewModel())
}
