/*
 * Immutable achievement record: id, display title, description and an integer glyph index.
 */
package com.example.focuscabin.data

data class Achievement(val id: String, val title: String, val desc: String, val glyph: Int)
