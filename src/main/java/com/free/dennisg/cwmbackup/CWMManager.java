package com.free.dennisg.cwmbackup;

import android.content.SharedPreferences;

/**
 * Lists the backups in the recovery's folder, cwm_backup, which ChangePermissionTask made readable.
 */
public class CWMManager extends BackupManager{

	@Override
	protected String folder(SharedPreferences sharedPrefs) {
		return sharedPrefs.getString("cwm_backup", "mnt/shell/emulated/clockworkmod/backup");
	}
}
