/*
 * Packs every local record (focus sessions, habit check-ins, unlocked achievement ids, settings
 * and an optional in-progress session) into one JSON object, and restores it. toJson writes short
 * keys such as start, end, min, done and target. fromJson reads those same keys and gives each
 * missing key a default, so a key renamed on one side must be renamed on the other. Reading never
 * throws: null or blank input, or any exception while parsing, returns a default AppData. Settings
 * that are out of range are clamped into their allowed bounds.
 */
package com.example.focuscabin.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * 把所有本地记录（专注记录 + 习惯打卡 + 已解锁成就 + 设置 + 进行中的会话）
 * 打包为单一 JSON 字符串，或从 JSON 字符串恢复。
 */
data class AppData(
    val sessions: List<SessionRecord> = emptyList(),
    val habits: List<Habit> = emptyList(),
    val achievements: Set<String> = emptySet(),
    val settings: CabinSettings = CabinSettings(),
    val active: ActiveSession? = null
) {
    fun toJson(): String {
        val root = JSONObject()
        root.put("version", 1)
        // The set becomes a JSON array of strings in the set's iteration order; fromJson rebuilds
        // a set from it, so the order does not matter.
        root.put("achievements", JSONArray(achievements.toList()))

        val sArr = JSONArray()
        sessions.forEach { s ->
            sArr.put(
                JSONObject()
                    .put("id", s.id).put("start", s.startWall).put("end", s.endWall)
                    .put("min", s.minutes).put("mode", s.mode).put("done", s.completed)
            )
        }
        root.put("sessions", sArr)

        val hArr = JSONArray()
        habits.forEach { h ->
            hArr.put(
                JSONObject()
                    .put("id", h.id).put("name", h.name).put("emoji", h.emoji)
                    .put("target", h.targetPerWeek).put("created", h.createdAt)
                    .put("done", JSONArray(h.done.toList()))
            )
        }
        root.put("habits", hArr)

        root.put(
            "settings",
            JSONObject()
                .put("themeMode", settings.themeMode)
                .put("notify", settings.notifyEnabled)
                .put("autoNoise", settings.autoNoiseOnFocus)
                .put("dailyGoal", settings.dailyGoalMin)
                .put("preset", settings.lastPresetMin)
                .put("countUp", settings.countUpMode)
                .put("noiseGains", JSONArray(settings.noiseGains))
                .put("noiseTimer", settings.noiseTimerMin)
                .put("masterVolume", settings.masterVolume)
        )

        // When there is no active session the key is left out, and fromJson then restores active
        // as null.
        active?.let { a ->
            root.put(
                "active",
                JSONObject()
                    .put("start", a.startWall).put("pausedTotal", a.pausedTotalMs)
                    .put("pauseStart", a.pauseStartWall).put("target", a.targetMin)
                    .put("mode", a.mode).put("running", a.running)
            )
        }
        return root.toString()
    }

    companion object {
        fun fromJson(raw: String?): AppData {
            // Null, empty or whitespace-only input gives the defaults without trying to parse.
            if (raw.isNullOrBlank()) return AppData()
            // A malformed root, such as truncated text, throws inside this block and falls to the
            // catch below, which discards every record.
            return try {
                val root = JSONObject(raw)
                val sessions = mutableListOf<SessionRecord>()
                root.optJSONArray("sessions")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        // Entries that are not objects are skipped. An entry without an id takes
                        // its array index instead, so the entry at index 3 gets id 3.
                        val o = arr.optJSONObject(i) ?: continue
                        sessions.add(
                            SessionRecord(
                                id = o.optLong("id", i.toLong()),
                                startWall = o.optLong("start", 0L),
                                endWall = o.optLong("end", 0L),
                                minutes = o.optInt("min", 0),
                                mode = o.optString("mode", FocusMode.COUNTDOWN),
                                completed = o.optBoolean("done", true)
                            )
                        )
                    }
                }
                val habits = mutableListOf<Habit>()
                root.optJSONArray("habits")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        val done = mutableSetOf<String>()
                        o.optJSONArray("done")?.let { d ->
                            for (j in 0 until d.length()) done.add(d.optString(j))
                        }
                        habits.add(
                            Habit(
                                id = o.optString("id", "h$i"),
                                name = o.optString("name", "习惯"),
                                emoji = o.optString("emoji", "🌱"),
                                targetPerWeek = o.optInt("target", 7).coerceIn(1, 7),
                                createdAt = o.optLong("created", 0L),
                                done = done
                            )
                        )
                    }
                }
                val achs = mutableSetOf<String>()
                root.optJSONArray("achievements")?.let { arr ->
                    for (i in 0 until arr.length()) achs.add(arr.optString(i))
                }
                val st = root.optJSONObject("settings")
                val gains = mutableListOf<Float>()
                st?.optJSONArray("noiseGains")?.let { g ->
                    for (i in 0 until g.length()) gains.add(g.optDouble(i, 0.0).toFloat())
                }
                // Each field falls back to the same default in two cases: when the settings object
                // is absent (st is null) and when only the key is absent. dailyGoal 10 becomes 15,
                // and preset 200 becomes 180.
                val settings = CabinSettings(
                    themeMode = st?.optInt("themeMode", 0) ?: 0,
                    notifyEnabled = st?.optBoolean("notify", true) ?: true,
                    autoNoiseOnFocus = st?.optBoolean("autoNoise", false) ?: false,
                    dailyGoalMin = (st?.optInt("dailyGoal", 120) ?: 120).coerceIn(15, 600),
                    lastPresetMin = (st?.optInt("preset", 25) ?: 25).coerceIn(1, 180),
                    countUpMode = st?.optBoolean("countUp", false) ?: false,
                    noiseGains = if (gains.size == 5) gains.toList() else listOf(0f, 0f, 0f, 0f, 0f),
                    noiseTimerMin = st?.optInt("noiseTimer", 0) ?: 0,
                    masterVolume = (st?.optDouble("masterVolume", 0.65) ?: 0.65).toFloat().coerceIn(0f, 1f)
                )

                val a = root.optJSONObject("active")
                val active = if (a != null) ActiveSession(
                    startWall = a.optLong("start", 0L),
                    pausedTotalMs = a.optLong("pausedTotal", 0L),
                    pauseStartWall = a.optLong("pauseStart", 0L),
                    targetMin = a.optInt("target", 25),
                    mode = a.optString("mode", FocusMode.COUNTDOWN),
                    running = a.optBoolean("running", false)
                ) else null

                AppData(
                    sessions = sessions.sortedByDescending { it.endWall },
                    habits = habits,
                    achievements = achs,
                    settings = settings,
                    active = active
                )
            } catch (e: Exception) {
                // Any failure gives a completely default AppData rather than the parts read before
                // the error.
                AppData()
            }
        }
    }
}
