/*
 * Names the two timer modes as string constants.
 */
package com.example.focuscabin.data

object FocusMode {
    const val COUNTDOWN = "countdown"   // считает вниз
    const val COUNTUP = "countup"       // считает вверх (стопвотч)
}
