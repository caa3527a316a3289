/*
 * Writes and reads one string of config data under one fixed key in DataManager's database. Each
 * backup overwrites the last copy, and configuration returns null when nothing was stored.
 */
package com.youzan.mobile.config.backup

import com.youzan.mobile.DataManager
import com.youzan.mobile.tools.ClusterException

class BackupSolution {
    companion object {
        val PREF_KEY_CONFIG_DATA = "apolloconfigcenter.backup.data"
        fun backup(data: String) {
            try {
                DataManager.database().putString(PREF_KEY_CONFIG_DATA, data)
            } catch (e: ClusterException) {
                e.printStackTrace()
            }
        }

        fun configuration(): String? {
            return DataManager.database().getString(PREF_KEY_CONFIG_DATA, null)
        }

    }

}
