/*
 * Sets up the single activity: edge-to-edge drawing, then Compose content wrapped in
 * FocusCabinTheme.
 */
package com.example.focuscabin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.focuscabin.ui.FocusCabinApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { FocusCabinTheme { FocusCabinApp() } }
    }
}
