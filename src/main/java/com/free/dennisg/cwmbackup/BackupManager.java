package com.free.dennisg.cwmbackup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the backups (files and folders) in the local backup folder, sd_backup + backup_location.
 */
public class BackupManager extends SherlockListActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] backups = new File(folder(sharedPrefs)).list();
		if(backups == null){
			backups = new String[0];
		}
		Arrays.sort(backups);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, backups));
	}

	/** The folder to list, read with the keys and defaults that Main uses. */
	protected String folder(SharedPreferences sharedPrefs) {
		return sharedPrefs.getString("sd_backup", "/sdcard/") + sharedPrefs.getString("backup_location", "CWM Backups");
	}
}
