/*
 * Runs a rooted-device backup screen that copies recovery backup folders between the recovery
 * backup directory and a folder on the SD card, deletes the SD copies, or archives them with tar.
 * onCreate reads the paths and flags from default shared preferences into fields. It then wires
 * each button to an AsyncTask that pipes shell commands into a "su" process. Each button starts
 * its task and then shows the shared progressDialog. The task's onPostExecute dismisses that
 * dialog, releases the wake lock taken in doInBackground, and may post a notification or open
 * another activity. The paths are read once in onCreate, so changed settings only apply after the
 * activity is created again.
 */
package com.free.dennisg.cwmbackup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Shares preference values, the wake lock and one progress dialog field across its inner tasks.
 * Only one dialog reference is kept, so a second task started while one is running overwrites it.
 */
public class Main extends SherlockActivity{
	
	String theme_pref;
	/**
	 * Folder name appended directly to sd_backup, so sd_backup is expected to end with a slash:
	 * "/sdcard/" + "CWM Backups" gives "/sdcard/CWM Backups".
	 */
	String backup_location;
	String size;
	/**
	 * Source directory of the recovery backups. Its default has no leading slash, so it is a
	 * relative path.
	 */
	String cwm_backup;
	String sd_backup;
	boolean transparent_status;
	boolean notification;
	LinearLayout adview;
	TextView txt_test;
	PowerManager powermanager;
	/**
	 * Partial wake lock keeps the CPU running during long copies. Each long task acquires it in
	 * doInBackground and releases it only inside its dialog-not-null branch in onPostExecute.
	 */
	PowerManager.WakeLock wl;
	/**
	 * Set by every button handler right after its task is executed. Each onPostExecute checks it
	 * for null before doing any work.
	 */
	private ProgressDialog progressDialog = null;
	ProgressBar prb_main = null;
	FileInputStream file = null;
	File folder;
	
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Main.this);	
		theme_pref = sharedPrefs.getString("theme", "holo_dark");
		backup_location = sharedPrefs.getString("backup_location", "CWM Backups");
		cwm_backup = sharedPrefs.getString("cwm_backup", "mnt/shell/emulated/clockworkmod/backup");
		sd_backup = sharedPrefs.getString("sd_backup", "/sdcard/");
		// Defaults to true, so the translucent bars are applied on API levels up to KitKat unless
		// the user turned them off.
		transparent_status = sharedPrefs.getBoolean("transparent_status", true);
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
			if(transparent_status){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);      
			}
		}			
		// Notifications default to off on Ice Cream Sandwich and older, and to on for newer
		// releases. A stored preference always overrides the default.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			notification = sharedPrefs.getBoolean("notification", false);	
		}else{
			notification = sharedPrefs.getBoolean("notification", true);
		}	
		// Must run before setContentView so the inflated views take the chosen style. An unknown
		// value leaves the manifest theme in place.
		if(theme_pref.equalsIgnoreCase("dark_actionbar")){
		     setTheme(R.style.dark_actionbar);
		}else if(theme_pref.equalsIgnoreCase("holo_dark")){
		     setTheme(R.style.dark);
	    }else if(theme_pref.equalsIgnoreCase("holo_light")){
		     setTheme(R.style.light);
		}
		setContentView(R.layout.main);
		adview = (LinearLayout)findViewById(R.id.adview);
		prb_main = (ProgressBar) findViewById(R.id.prb_main);	
		powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here. Acquisition happens per task.
		wl = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		final SharedPreferences firstStartPrefs = getSharedPreferences("first_start", Context.MODE_PRIVATE);
		// Stored in its own "first_start" preferences file, separate from the settings
		// preferences.
		boolean firstrun = firstStartPrefs.getBoolean("first_start", true);
		if (firstrun == true){ 
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();		
	        alertDialog.setTitle("Do you have a rooted device?!");
	        // Not cancelable, so the user must choose one of the three buttons. Leaving the app
	        // through "No" or the info button still leaves first_start true, so the dialog returns
	        // on the next launch.
	        alertDialog.setCancelable(false);
	        alertDialog.setMessage("This app requires that the device is rooted click yes if you have a rooted phone and no if you don't (the app closes).\nIf you pursue with a non-rooted device the app will not work!");
	        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		
	        	    runOnUiThread(new Runnable() {
	        	        public void run() {                	
	        	        	// first_start is written as false only after "Yes", and commit writes
	        	        	// synchronously before the folder task starts.
	        	        	SharedPreferences.Editor sharedprefs_edit = firstStartPrefs.edit();
          				    sharedprefs_edit.putBoolean("first_start", false);
          				    sharedprefs_edit.commit();
	        	        	// Creates the SD backup folder as root, with no progress dialog and no
	        	        	// result shown.
	        	        	new CreateFolderTask().execute(); 	
	        	        }
	        	    });	
	        	}
	        });
	        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	finish(); 
	            }
	        });
	        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "What's that?", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://droidlessons.com/what-is-rooting-on-android-the-advantages-and-disadvantages/"));
				    startActivity(browserIntent); 
				    // The activity closes right after launching the browser, so the user must
				    // relaunch it after reading.
				    finish();
	        	}
	        });
	        alertDialog.show();
		}else{
			runOnUiThread(new Runnable() {
        	    public void run() {                	
        	    // Later launches skip the dialog and run the same root folder creation each time.
        	    new CreateFolderTask().execute();	        	        	
        	    }
			});
		}
		// The File is built from the cwm_backup value read at creation. ChangePermissionTask checks it
		// with the app's own access, after the root task has changed permissions.
		folder = new File(cwm_backup);		
	    Button btn_cwm_backups = (Button)findViewById(R.id.btn_cwm_backups);
	    btn_cwm_backups.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {	    	
	    		runOnUiThread(new Runnable() {
	    			public void run() {	
	    				new ChangePermissionTask().execute();
	    				// The task's onPostExecute runs on the UI thread after this runnable
	    				// returns, so progressDialog is already set when it is checked.
	    				progressDialog = ProgressDialog.show(Main.this, "Loading...", "Loading backups.");			            	        	        	
	    			}
	    		});
	    	}
		});
	    Button btn_backups = (Button)findViewById(R.id.btn_backups);
		btn_backups.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {
		    	runOnUiThread(new Runnable() {
	        	    public void run() {
		    	    	new CreateFolderActivityTask().execute();
		    	    	// Opens BackupManager once the SD folder exists. Unlike the CWM button,
		    	    	// this path does not need root.
		    	    	progressDialog = ProgressDialog.show(Main.this, "Loading...", "Loading backups.");
	        	    }
	        	});
		    }
	    });	
		Button btn_pull = (Button)findViewById(R.id.btn_pull);
		btn_pull.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {
			    runOnUiThread(new Runnable() {
	        	    public void run() {
	        	    	new PullTask().execute();
	        	    	progressDialog = ProgressDialog.show(Main.this, "Pulling backups",  "Pulling backups, please wait...\n(this may take several minutes)");
	        	    }
	        	});
		    }
	    });	
	    Button btn_push = (Button)findViewById(R.id.btn_push);
		btn_push.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {
			    runOnUiThread(new Runnable() {
	        	    public void run() {
	        	    	new PushTask().execute();
	        	    	progressDialog = ProgressDialog.show(Main.this, "Pushing backups",  "Pushing backups, please wait...\n(this may take several minutes)");
	        	    }
	        	});
		    }
	    });	
	    Button btn_remove = (Button)findViewById(R.id.btn_remove);
		btn_remove.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {
			    final AlertDialog alertDialog = new AlertDialog.Builder(Main.this).create();		
			    alertDialog.setTitle("Delete backups?");
			    alertDialog.setMessage("Are you sure that you want to delete all backups?");
			    // The deletion only happens after this second confirmation.
			    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	runOnUiThread(new Runnable() {
		        	   	public void run() {
			               	new RemoveTask().execute();
			               	progressDialog = ProgressDialog.show(Main.this, "Deleting backups", "Deleting backups, please wait...\n(this may take several minutes)");
			               	} 
			    		});
			    	}
			    });
			    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			        alertDialog.dismiss(); 
			    	}
			    });
			    alertDialog.show(); 
		    }
	    });	
		Button btn_targz = (Button)findViewById(R.id.btn_targz);
		btn_targz.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {
		    	final AlertDialog alertDialog = new AlertDialog.Builder(Main.this).create();		
		        alertDialog.setTitle("Create .tar.gz?");
		        alertDialog.setMessage("Are you sure that you want to create .tar.gz file all backups?"
		         		+ "\n\n(Not recommened to use the device during this process, due to heavy work)");
		        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	runOnUiThread(new Runnable() {
	        	    	public void run() {
	        	    		new CompressGzTask().execute();
	        	    		progressDialog = ProgressDialog.show(Main.this, "Creating .tar.gz", "Creating .tar.gz file of backup(s), please wait...\n(this may take several minutes)");
	        	    	}
	        		});
		        	}
		        });
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	alertDialog.dismiss();
		        	}
		        });
		        alertDialog.show(); 
			}
		});		
		// The paid package's presence decides the title, icon and ad visibility. The tar button is
		// enabled only in this branch, so without the package it keeps whatever enabled state the
		// layout gives it.
		boolean installed  =  appInstalledOrNot("com.pro.alpha.cwmbackup");
		if(installed){
			setTitle("Pro edition");
			adview.setVisibility(LinearLayout.GONE);
			btn_targz.setEnabled(true);
			getSupportActionBar().setIcon(R.drawable.pro);
		}else{
			setTitle("Free edition");
			getSupportActionBar().setIcon(R.drawable.ic_launcher);
		}	
	}
	
	/**
	 * Makes sure the SD backup folder exists using plain file calls, then opens the backup list.
	 */
	private class CreateFolderActivityTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args) {
			wl.acquire();
	    	String path = sd_backup + backup_location;
			boolean exists = (new File(path)).exists();		
			// mkdirs also creates missing parents, and its boolean result is ignored. A failure
			// shows up only later, when the list is opened.
			if (!exists){	
			new File(sd_backup + backup_location).mkdirs();
		    }
	      return args;    
	   }
	   @SuppressLint("SdCardPath")
		protected void onPostExecute(Object result) {
	    	if (progressDialog != null) { 
	    		progressDialog.dismiss(); 
	    		Intent ListBackups = new Intent(Main.this, BackupManager.class);
	   			startActivityForResult(ListBackups, 0);
	   			// The wake lock is released only here, after the new activity has been started.
	   			wl.release();
	    	}
	    }
	}
	
	/**
	 * Runs as root the remount, permission change and folder creation needed before backups can be
	 * copied. The exit status and any exception are ignored, so failure is silent.
	 */
	private class CreateFolderTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args) { 
			try {		
				Process process = Runtime.getRuntime().exec("su");			
				DataOutputStream os = new DataOutputStream(process.getOutputStream());		
				os.writeBytes("mount -o rw,remount rootfs /\n");
				os.flush();      
				// A relative path, resolved against the su shell's working directory.
				os.writeBytes("chmod 775 mnt/shell\n");
				os.flush();					
				// Plain mkdir, not -p, so it fails if the parent of the backup folder is missing
				// or the folder already exists. Either way, the result is not checked.
				os.writeBytes("mkdir " + shellQuote(sd_backup + backup_location + "/") + "\n");
				os.flush();				
				// Ending the shell lets waitFor return. Without it, the su process would keep
				// waiting for more input.
				os.writeBytes("exit\n");
				os.flush();	
				process.waitFor();		
				process.destroy();
			} catch(Exception e){}	
			return args;
		}	
	}
	
	/**
	 * Copies everything under the recovery backup directory into the SD backup folder as root.
	 */
	private class PullTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args){ 	
			wl.acquire();
			try {		
				Process localProcess = Runtime.getRuntime().exec("su");			
				DataOutputStream os = new DataOutputStream(localProcess.getOutputStream());						
				// The * stays outside the quotes so the shell expands it inside the quoted
				// directory. With the defaults this becomes cp -r
				// 'mnt/shell/emulated/clockworkmod/backup/'* '/sdcard/CWM Backups'. Hidden entries
				// are not matched.
				os.writeBytes("cp -r " + shellQuote(cwm_backup + "/") + "* " + shellQuote(sd_backup + backup_location) + "\n");
				os.flush();				
				os.writeBytes("exit\n");
				os.flush();	
				// A shell "exit" without a code returns the status of the last command, here cp. A
				// nonzero status or an exception turns the result into null, which suppresses the
				// notification.
				if (localProcess.waitFor() != 0) args = null;
				localProcess.destroy();
			} catch (Exception localException){ args = null; }
			return args;
		}	
		@SuppressLint("SdCardPath")
		protected void onPostExecute(Object result) {
	    	if (progressDialog != null) { 
	    		progressDialog.dismiss(); 
	    		wl.release();	
	    		// The notification body shows the folder name only, not the full path.
	    		if(notification && result != null){
	    			showNotification("Done pulling backups", backup_location);
	    		}	    			    	
	    	}	
	    }
	}

	/**
	 * Mirror of PullTask: copies the SD backup folder's contents back into the recovery backup
	 * directory.
	 */
	private class PushTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args){ 	
			wl.acquire();
			try {		
				Process localProcess = Runtime.getRuntime().exec("su");			
				DataOutputStream os = new DataOutputStream(localProcess.getOutputStream());						
				// Files that already exist in the target are overwritten by cp without prompting.
				os.writeBytes("cp -r " + shellQuote(sd_backup + backup_location + "/") + "* " + shellQuote(cwm_backup + "/") + "\n");
				os.flush();				
				os.writeBytes("exit\n");
				os.flush();	
				if (localProcess.waitFor() != 0) args = null;
				localProcess.destroy();
			} catch (Exception localException){ args = null; }
			return args;
		}	
		@SuppressLint("SdCardPath")
		protected void onPostExecute(Object result) {
	    	if (progressDialog != null) { 
	    		progressDialog.dismiss(); 
	    		wl.release();
	    		if(notification && result != null){	
				    showNotification("Done pushing backups", cwm_backup);
				}	
	    	}	
	    }
	}
	
	/**
	 * Deletes as root everything inside the SD backup folder but keeps the folder itself.
	 */
	private class RemoveTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args){ 	
			wl.acquire();
			try {		
				Process localProcess = Runtime.getRuntime().exec("su");			
				DataOutputStream os = new DataOutputStream(localProcess.getOutputStream());											
				// The unquoted * again limits deletion to the folder's non-hidden entries. With
				// the defaults this becomes rm -r '/sdcard/CWM Backups/'*. If the folder is empty,
				// the literal pattern fails and the result becomes null.
				os.writeBytes("rm -r " + shellQuote(sd_backup + backup_location + "/") + "*\n");
				os.flush();
				os.writeBytes("exit\n");
				os.flush();		
				if (localProcess.waitFor() != 0) args = null;
				localProcess.destroy();
			} catch (Exception localException){ args = null; }
			return args;
		}	
		@SuppressLint("SdCardPath")
		protected void onPostExecute(Object result) {
	    	if (progressDialog != null) { 
	    		progressDialog.dismiss(); 
	    		wl.release();
	    		if(notification && result != null){
	    			showNotification("Done deleting backups", backup_location);
	    		}	    	
	    	}	
	    }
	}
	
	/**
	 * Packs the SD backup folder into a gzip tar archive placed beside it.
	 */
	private class CompressGzTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args){ 	
			wl.acquire();
			try {		
				Process localProcess = Runtime.getRuntime().exec("su");			
		        DataOutputStream os = new DataOutputStream(localProcess.getOutputStream());
			    // The cd makes both tar paths relative, so archive entries start with the folder
			    // name instead of the full SD path.
			    os.writeBytes("cd " + shellQuote(sd_backup)  + "\n" );	 
			    os.flush();
			    // With the defaults, "/sdcard/" and "CWM Backups", the archive becomes
			    // "/sdcard/CWM Backups.tar.gz". An existing archive of that name is replaced.
			    os.writeBytes("tar -czf " + shellQuote(backup_location + ".tar.gz") + " " + shellQuote(backup_location + "/") + "\n");	
				os.flush();	
				os.writeBytes("exit\n");
				os.flush();	
				if (localProcess.waitFor() != 0) args = null;
				localProcess.destroy();
			} catch (Exception localException){	
				args = null;
			}
			// null, after an exception or a failed command, keeps onPostExecute from notifying.
			return args;
		}
		protected void onPostExecute(Object result) {
	    	if (progressDialog != null) { 
	    		progressDialog.dismiss(); 
	    		wl.release(); 
	    		if(notification && result != null){	
	    			showNotification("Done creating .tar.gz", "Done creating .tar.gz of backups");
	    		}
	    	}
	    }
	}
	
	/**
	 * Loosens permissions on the recovery backup path as root, then checks with the app's own
	 * access whether CWMManager can read it.
	 */
	private class ChangePermissionTask extends AsyncTask<String, Void, Object> {
		@SuppressLint("SdCardPath")
		protected Object doInBackground(String... args) { 
			try {		
				Process process = Runtime.getRuntime().exec("su");			
				DataOutputStream os = new DataOutputStream(process.getOutputStream());			
				os.writeBytes("mount -o rw,remount rootfs /\n");
				os.flush();      
				// Before CWMManager opens, others may pass through the folders above cwm_backup and
				// list it, so it can show the backups without root. Nothing becomes writable.
				for (File parent = folder.getParentFile(); parent != null; parent = parent.getParentFile())
					os.writeBytes("chmod o+x " + shellQuote(parent.getPath()) + "\n");
				os.writeBytes("chmod o+rx " + shellQuote(cwm_backup) + "\n");
				os.flush();					
				// The -p flag creates any missing parents and does not fail when the directory
				// already exists.
				os.writeBytes("mkdir -p " + shellQuote(cwm_backup) + "\n");
				os.flush();			
				os.writeBytes("exit\n");
				os.flush();		
				// The exit status is ignored. The checks in onPostExecute decide what the user
				// sees.
				process.waitFor();			
				process.destroy();
			} catch(Exception e){}	
			return args;
		}	
		@SuppressLint("SdCardPath")
		protected void onPostExecute(Object result) {
			if (progressDialog != null) { 
				progressDialog.dismiss(); 
				// Existence is tested before readability, so a missing directory produces the
				// settings hint instead of the permission message.
				if (folder.exists()) {
					if(folder.canRead()){
						Intent ListCwmBackups = new Intent(Main.this, CWMManager.class); // this opens the next activity
						startActivityForResult(ListCwmBackups, 0);
					}else{
						Toast.makeText(Main.this, "You don't have the permission to enter: " + cwm_backup, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(Main.this, "The directory: " + cwm_backup + " doesn't exist" + "\n\nYou can change the directory in backup settings.", Toast.LENGTH_SHORT).show();
				}
		    }
	    }
	}
	
	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell treats
	 * spaces and metacharacters literally. For example, it's becomes 'it'\''s'. A null value
	 * throws NullPointerException.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	@SuppressLint("NewApi")
	private boolean appInstalledOrNot(String packageName) {
		    PackageManager pm = getPackageManager();
		    boolean app_installed = false;
		    try
		      {
		         // Only the exception matters. The returned PackageInfo is discarded.
		         pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		         app_installed = true;
		      }
		      catch (PackageManager.NameNotFoundException e) {
		         app_installed = false;
		      }
		      return app_installed;
	}
	
	/**
	 * Posts a notification whose tap reopens this activity.
	 */
	private void showNotification(String notificationTitle, String notificationMessage) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.progress_light, "CWM Backup puller/pusher", System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, Main.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this, notificationTitle, notificationMessage, pendingIntent);
		
		// The fixed id 100 makes each new notification replace the previous one instead of
		// stacking.
		notificationManager.notify(100, notification);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items come from the menu inflated in onCreateOptionsMenu, which runs before this
		// method.
		MenuItem go_pro_item = menu.findItem(R.id.go_pro);
		MenuItem settings_item = menu.findItem(R.id.settings);
		boolean installed  =  appInstalledOrNot("com.pro.alpha.cwmbackup");
		if(installed){
			go_pro_item.setVisible(false);
		}
		// The light theme needs the dark icon variants to stay visible against the light action
		// bar.
		if(theme_pref.equalsIgnoreCase("holo_light")){
			go_pro_item.setIcon(R.drawable.go_pro_dark);
			settings_item.setIcon(R.drawable.settings_dark);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res = true;
	    switch (item.getItemId()) {
	    // Opening settings closes this activity. Main is then created again, which re-reads the
	    // changed preferences.
	    case R.id.settings:    
	    	Intent menu_settings = new Intent(Main.this, com.free.dennisg.settings.Menu.class); 
	    	startActivityForResult(menu_settings, 0);
	    	finish();
	    	break;
	    case R.id.go_pro:    
	    	Intent menu_go_pro = new Intent(Main.this, MainMenu.class); 
	    	startActivityForResult(menu_go_pro, 0);
	    	// Unlike settings, this activity stays open underneath.
	    	break;
	    default:
	        res = super.onOptionsItemSelected(item);
	        break;
	    }
	    return res;
	}
	
}
