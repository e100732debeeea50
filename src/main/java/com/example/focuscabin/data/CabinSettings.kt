package com.example.focuscabin.data

/** 用户偏好设置。 */
data class CabinSettings(
    val themeMode: Int = 0,
    val notifyEnabled: Boolean = true,
    val autoNoiseOnFocus: Boolean = false,
    val dailyGoalMin: Int = 120,
    val lastPresetMin: Int = 25,
    val countUpMode: Boolean = false,
    val noiseGains: List<Float> = listOf(0f, 0f, 0f, 0f, 0f),
    val noiseTimerMin: Int = 0,
    val masterVolume: Float = 0.65f
)
