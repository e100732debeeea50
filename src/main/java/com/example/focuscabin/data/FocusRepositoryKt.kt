/*
 * Defines the focus_cabin Preferences DataStore as a Context extension. The top-level delegate
 * holds one instance, which FocusRepository uses.
 */
package com.example.focuscabin.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.cabinDataStore: DataStore<Preferences> by preferencesDataStore(name = "focus_cabin")
