package com.free.dennisg.cwmbackup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Go Pro: opens the pro edition's page in the store app and closes.
 */
public class MainMenu extends Activity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pro.alpha.cwmbackup")));
		finish();
	}
}
