/*
 * Sets up the Robolectric tests of Main. Before each test it points the settings at a fresh
 * temporary folder, marks the first start as done so no prompt appears, and makes AsyncTask work
 * run inline. Subclasses then call start, click and menu to drive the activity, and writeBackups
 * and assertHoldsBackups to make and check backup trees.
 */
package com.free.dennisg.cwmbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Starts Main as Android does, with settings that point cwm_backup and sd_backup at temporary
 * folders. The root tasks run for real through su; their executor runs them on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainFixture {

	/**
	 * Kept in sorted order, because assertListsBackups and assertHoldsBackups compare against
	 * sorted listings.
	 */
	static final String[] BACKUPS = {"2026-12-01.10.00.00", "2026-12-02.10.00.00"};

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	SharedPreferences settings;
	File cwm;
	File local;

	@Before
	public void pointSettingsAtTemporaryFolders() throws IOException {
		// Running each task on the calling thread makes its work finish inside the click, so
		// assertions made right after click see the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		cwm = tmp.newFolder("cwm");
		// Not created here: the name matches the default backup_location, so this is the folder
		// Main is expected to make under sd_backup.
		local = new File(tmp.getRoot(), "CWM Backups");
		settings.edit().putString("cwm_backup", cwm.getPath())
				.putString("sd_backup", tmp.getRoot().getPath() + "/").commit();
		app.getSharedPreferences("first_start", Context.MODE_PRIVATE).edit().putBoolean("first_start", false).commit();
	}

	Main start() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Main main, int button) {
		main.findViewById(button).performClick();
		// Idling the main looper runs posted work, such as a task's completion step, before the
		// test looks at dialogs, toasts or notifications.
		idle();
	}

	/** The options menu as the action bar builds it: created, then prepared. */
	static android.view.Menu menu(Main main) {
		android.view.Menu menu = new PopupMenu(main, main.findViewById(R.id.btn_pull)).getMenu();
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static void writeBackups(File folder) throws IOException {
		for (String name : BACKUPS) {
			File backup = new File(folder, name);
			backup.mkdirs();
			// Each backup is a folder holding one boot.img whose content is the backup's own name,
			// which assertHoldsBackups later checks by listing.
			try (FileWriter image = new FileWriter(new File(backup, "boot.img"))) {
				image.write(name);
			}
		}
	}

	static void assertHoldsBackups(File folder) {
		String[] names = folder.list();
		java.util.Arrays.sort(names);
		assertArrayEquals(BACKUPS, names);
		for (String name : BACKUPS) {
			assertArrayEquals(new String[] {"boot.img"}, new File(folder, name).list());
		}
	}
}
