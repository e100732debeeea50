/*
 * Posts the "focus done" notification on the app's own channel with Android's NotificationManager,
 * only while the runtime permission (API 33+) is granted. The channel is created at start-up
 * (FocusCabinApp and AppViewModel call ensureChannel).
 */
package com.example.focuscabin.notify

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.example.focuscabin.R

object Notifier {
    private const val CHANNEL_ID = "focus_done"
    private var nextId = 1

    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "专注完成", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    fun hasPermission(ctx: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun notifyDone(ctx: Context, title: String, text: String) {
        if (!hasPermission(ctx)) return
        val n = Notification.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        ctx.getSystemService(NotificationManager::class.java)!!.notify(nextId++, n)
    }
}
