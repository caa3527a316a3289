/*
 * Common contract that lets BackupDir hold BackupFile and BackupDir values and serialise them the
 * same way.
 */
package com.youzan.mobile.zanloggercpp.backup;

interface JsonSerializable {
    Object toJson();
}
