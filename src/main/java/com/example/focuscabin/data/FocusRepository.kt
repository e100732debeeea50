/*
 * Stores all AppData as one JSON string under a single key. dataFlow decodes each snapshot, and
 * save overwrites the string.
 */
package com.example.focuscabin.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/*
 * Defines the focus_cabin Preferences DataStore as a Context extension. The top-level delegate
 * holds one instance, which FocusRepository uses.
 */
internal val Context.cabinDataStore: DataStore<Preferences> by preferencesDataStore(name = "focus_cabin")

/**
 * Всё состояние кабинки лежит одной JSON-строкой в Preferences DataStore.
 */
class FocusRepository(private val context: Context) {

    private val key = stringPreferencesKey("app_data_v1")

    val dataFlow: Flow<AppData> = context.cabinDataStore.data
        .catch { emit(emptyPreferences()) }
        .map { prefs -> AppData.fromJson(prefs[key]) }

    suspend fun save(data: AppData) {
        context.cabinDataStore.edit { it[key] = data.toJson() }
    }

    suspend fun clear() {
        // Removes every key in the store.
        context.cabinDataStore.edit { it.clear() }
    }
}
