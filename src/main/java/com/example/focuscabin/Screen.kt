/*
 * Six screen identifiers, with ordinals following declaration order, Home through Settings.
 */
package com.example.focuscabin

enum class Screen { Home, Focus, Noise, Habits, Stats, Settings }
