/*
 * Drives Main's two list buttons and checks where they lead. Each click is expected to start an
 * activity, and the recorded intent is then used to build the list screen so its adapter can be
 * compared with the BACKUPS names. The recovery-folder test also checks the file permissions left
 * on the temporary tree after the click. The missing-folder test covers both a folder that can be
 * made and one that cannot.
 */
package com.free.dennisg.cwmbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

/** The buttons that open the backup lists. */
public class BackupListTest extends MainFixture {

	/**
	 * Order matters: the adapter must hold the names in the same order as BACKUPS, which
	 * BackupManager gets by sorting the folder listing.
	 */
	private static void assertListsBackups(ListAdapter list) {
		assertEquals(BACKUPS.length, list.getCount());
		for (int i = 0; i < BACKUPS.length; i++) {
			assertEquals(BACKUPS[i], list.getItem(i));
		}
	}

	@Test
	public void cwmBackupsButtonListsTheRecoveryFolder() throws Exception {
		writeBackups(cwm);
		Main main = start();
		click(main, R.id.btn_cwm_backups);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CWMManager.class.getName(), opened.getComponent().getClassName());
		// The list screen is built only now, after the click, so it reads whatever the folder
		// holds at this point.
		assertListsBackups(Robolectric.buildActivity(CWMManager.class, opened).setup().get().getListAdapter());
		// Others may pass through to cwm_backup and list it; the backups in it stay theirs.
		assertTrue(Files.getPosixFilePermissions(tmp.getRoot().toPath()).contains(PosixFilePermission.OTHERS_EXECUTE));
		assertTrue(Files.getPosixFilePermissions(cwm.toPath()).contains(PosixFilePermission.OTHERS_READ));
		assertFalse(Files.getPosixFilePermissions(new File(cwm, BACKUPS[0]).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void cwmBackupsButtonMakesAMissingFolderOrNamesIt() throws Exception {
		settings.edit().putString("cwm_backup", cwm.getPath() + "/missing").commit();
		Main main = start();
		click(main, R.id.btn_cwm_backups);
		assertTrue(new File(cwm, "missing").isDirectory());
		assertEquals(CWMManager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A path below a regular file can't be created as a directory, so Main is expected to show
		// the toast and start no activity.
		String unmakeable = tmp.newFile("file").getPath() + "/backup";
		settings.edit().putString("cwm_backup", unmakeable).commit();
		main = start();
		click(main, R.id.btn_cwm_backups);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The directory: " + unmakeable + " doesn't exist"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void localBackupsButtonMakesAndListsTheLocalFolder() throws Exception {
		Main main = start();
		local.delete();
		click(main, R.id.btn_backups);
		assertTrue(local.isDirectory());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(BackupManager.class.getName(), opened.getComponent().getClassName());
		// Backups are written after the click but before the screen is built, since the listing is
		// read in onCreate.
		writeBackups(local);
		assertListsBackups(Robolectric.buildActivity(BackupManager.class, opened).setup().get().getListAdapter());
	}
}
