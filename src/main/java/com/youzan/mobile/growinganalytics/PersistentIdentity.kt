/*
 * Mirrors a SharedPreferences instance into a backup file through PrefsBackUpHelper, and restores
 * it from that file. backupUserPrefs turns each typed entry into a {key, type, data} object, and
 * writePrefsBy reads the same "data" array back and replays it through one editor. Both sides must
 * agree on the type tags "Int", "String", "Long", "Boolean" and "Float".
 */
package com.youzan.mobile.growinganalytics

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * 数据备份以及恢复
 */
private const val BACKUP_DIR_NAME = "yz_ana_bkp"

/**
 * Returns the Boolean from File.delete, which is false when no such file exists.
 */
fun cleanBackup(prefsName:String) = PrefsBackUpHelper(BACKUP_DIR_NAME).cleanBackup(prefsName)

/**
 * Returns false only when no backup file is found. Keys that are absent from the backup are left
 * untouched, because the editor is never cleared.
 */
internal fun SharedPreferences.writePrefsBy(prefsName: String): Boolean {
    val backupHelper = PrefsBackUpHelper(BACKUP_DIR_NAME)
    val backUpPrefsString = backupHelper.readFromBackup(prefsName)
    if (backUpPrefsString == null){
        return false
    }else{
        // Throws JSONException if the content is not a JSON object with a "data" array. The md5
        // and timestamp fields are not read here.
        val backUpPrefsJson = JSONObject(backUpPrefsString)
        val backUpPrefsData = backUpPrefsJson.getJSONArray("data")

        edit().run {
            (0 until backUpPrefsData.length())
                    .asSequence()
                    .map( backUpPrefsData::getJSONObject )
                    .forEach {
                        // Every data value was stored as a string, so getInt and the other getters
                        // coerce it, e.g. "3" comes back as Int 3. Entries with any other type tag
                        // are skipped.
                        when(it.get("type")){
                            "Int" -> putInt(it.getString("key"), it.getInt("data"))
                            "String" -> putString(it.getString("key"), it.getString("data"))
                            "Long" -> putLong(it.getString("key"), it.getLong("data"))
                            "Boolean" -> putBoolean(it.getString("key"), it.getBoolean("data"))
                            "Float" -> putFloat(it.getString("key"), it.getString("data").toFloat())
                        }
                    }

            // apply writes all the puts together, after the whole array has been replayed.
            apply()
        }

        return true
    }

}

/**
 * Values of any type other than the five handled, such as a string set, are left out of the
 * backup.
 */
internal fun SharedPreferences.backupUserPrefs(prefsName: String) {
    var JSONObjectToJSONObject = { key: String, type: String, data: String ->
        val obj = JSONObject()
        obj.put("key", key)
        obj.put("type", type)
        obj.put("data", data)
        obj
    }

    PrefsBackUpHelper(BACKUP_DIR_NAME).backupPrefs(prefsName, JSONObject()
            .apply {
                var keysJsonArray = JSONArray().apply {
                    all.entries
                            .forEach {
                                it.key.run {
                                    // Inside run, this is the key, while it.value is still the
                                    // entry's value.
                                    when(it.value){
                                        is Int -> put(JSONObjectToJSONObject(this, "Int", it.value.toString()))
                                        is String -> put(JSONObjectToJSONObject(this, "String", it.value.toString()))
                                        is Long -> put(JSONObjectToJSONObject(this, "Long", it.value.toString()))
                                        is Boolean -> put(JSONObjectToJSONObject(this, "Boolean", it.value.toString()))
                                        is Float -> put(JSONObjectToJSONObject(this, "Float", it.value.toString()))
                                    }
                                }
                            }
                }
                // The md5 covers only the serialized array string, not the timestamp.
                put("md5", keysJsonArray.toString().makeMD5())
                put("timestamp", System.currentTimeMillis())
                put("data", keysJsonArray)
            }.toString())
}
