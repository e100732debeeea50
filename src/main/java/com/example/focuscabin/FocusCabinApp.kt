/*
 * Creates the app's notification channel once, when the process starts.
 */
package com.example.focuscabin

import android.app.Application
import com.example.focuscabin.notify.Notifier

class FocusCabinApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Notifier.ensureChannel(this)
    }
}
