/*
 * Keeps one save slot in private shared preferences. Saving writes the node, line, achievement set
 * and a has_save flag. Loading returns null unless that flag and a node id are present, and
 * clearing removes every key.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.SharedPreferences

class SaveManager(context: Context) {
    
    private val prefs: SharedPreferences = context.getSharedPreferences("zalvebex_mod_save", Context.MODE_PRIVATE)
    
    fun saveProgress(nodeId: String, currentLine: String, achievements: Set<String>) {
        prefs.edit().apply {
            putString("current_node_id", nodeId)
            putString("current_line", currentLine)
            putStringSet("unlocked_achievements", achievements)
            putBoolean("has_save", true)
            // apply writes asynchronously, so saveProgress returns before the data reaches disk.
            apply()
        }
    }
    
    fun loadProgress(): Triple<String, String, Set<String>>? {
        if (!hasSave()) return null
        val nodeId = prefs.getString("current_node_id", null) ?: return null
        // A missing line falls back to an empty string instead of failing the load.
        val currentLine = prefs.getString("current_line", "") ?: ""
        val achievements = prefs.getStringSet("unlocked_achievements", emptySet()) ?: emptySet()
        return Triple(nodeId, currentLine, achievements)
    }
    
    fun hasSave(): Boolean {
        return prefs.getBoolean("has_save", false)
    }
    
    fun clearSave() {
        prefs.edit().clear().apply()
    }
}
