package com.free.dennisg.settings;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.free.dennisg.cwmbackup.Main;
import com.free.dennisg.cwmbackup.R;

/**
 * Settings: edits the keys that Main reads. Main finished itself to open this screen, so Back
 * starts it again and it rereads them.
 */
public class Menu extends SherlockPreferenceActivity{

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
