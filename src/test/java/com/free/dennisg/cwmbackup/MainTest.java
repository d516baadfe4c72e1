/*
 * Covers Main's first-start prompt, the free and pro editions, and the four root tasks (pull,
 * push, delete and tar.gz) run on real temporary folders. Each task test writes backups with
 * writeBackups, clicks the button and answers any confirmation dialog. It then checks the
 * resulting files and, through assertDone, that the progress dialog is closed and the completion
 * notification carries the expected title and text. The edition depends on whether the pro package
 * is installed in the shadow package manager.
 */
package com.free.dennisg.cwmbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The first-start prompt, the edition, and the four root tasks. */
public class MainTest extends MainFixture {

	private Main startFirstTime() {
		// Clearing the first_start preferences undoes the fixture's flag, so this start shows the
		// prompt.
		app.getSharedPreferences("first_start", Context.MODE_PRIVATE).edit().clear().commit();
		Main main = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The prompt must not be cancelable, so Back can't dismiss it without a choice.
		assertFalse(shadowOf(prompt).isCancelable());
		return main;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void firstStartYesStoresTheFlagAndMakesTheFolder() {
		startFirstTime();
		// Before Yes is pressed the folder must not exist yet; it is made only after the choice.
		assertFalse(local.exists());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(app.getSharedPreferences("first_start", Context.MODE_PRIVATE).getBoolean("first_start", true));
		assertTrue(local.isDirectory());
	}

	@Test
	public void firstStartNoOrWhatsThatCloses() {
		Main main = startFirstTime();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		// No leaves the flag unset, so the next start prompts again.
		assertTrue(app.getSharedPreferences("first_start", Context.MODE_PRIVATE).getBoolean("first_start", true));

		main = startFirstTime();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://droidlessons.com/what-is-rooting"));
		// Neither No nor the neutral button makes the local folder.
		assertFalse(local.exists());
	}

	@Test
	public void laterStartMakesTheFolderWithoutPrompt() {
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(local.isDirectory());
	}

	@Test
	public void freeEditionKeepsTarGzAndGoPro() {
		Main main = start();
		assertEquals("Free edition", main.getTitle().toString());
		assertFalse(main.findViewById(R.id.btn_targz).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adview).getVisibility());
		assertTrue(menu(main).findItem(R.id.go_pro).isVisible());
	}

	@Test
	public void proEditionEnablesTarGzAndHidesGoPro() {
		Main main = startPro();
		assertEquals("Pro edition", main.getTitle().toString());
		assertTrue(main.findViewById(R.id.btn_targz).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.adview).getVisibility());
		assertFalse(menu(main).findItem(R.id.go_pro).isVisible());
	}

	private Main startPro() {
		PackageInfo pro = new PackageInfo();
		pro.packageName = "com.pro.alpha.cwmbackup";
		// Installing a package with only this name is enough for Main to count as the pro edition,
		// as these tests rely on.
		shadowOf(app.getPackageManager()).installPackage(pro);
		return start();
	}

	@Test
	public void pullCopiesCwmBackupsIntoTheLocalFolder() throws Exception {
		writeBackups(cwm);
		click(start(), R.id.btn_pull);
		assertHoldsBackups(local);
		assertDone("Done pulling backups", "CWM Backups");
	}

	@Test
	public void pullWithNotificationOffNotifiesNothing() throws Exception {
		// The notification setting is off here, so only the files are checked, and the
		// notification manager must hold no notifications.
		settings.edit().putBoolean("notification", false).commit();
		writeBackups(cwm);
		click(start(), R.id.btn_pull);
		assertHoldsBackups(local);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void pushCopiesLocalBackupsIntoCwm() throws Exception {
		local.mkdirs();
		writeBackups(local);
		click(start(), R.id.btn_push);
		assertHoldsBackups(cwm);
		assertDone("Done pushing backups", cwm.getPath());
	}

	@Test
	public void deleteEmptiesTheLocalFolderOnYesOnly() throws Exception {
		local.mkdirs();
		writeBackups(local);
		Main main = start();
		click(main, R.id.btn_remove);
		// No closes the dialog and leaves every backup in place; only the second click, answered
		// with Yes, deletes.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertHoldsBackups(local);

		click(main, R.id.btn_remove);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, local.list().length);
		assertDone("Done deleting backups", "CWM Backups");
	}

	@Test
	public void tarGzArchivesTheLocalFolderUnderItsName() throws Exception {
		local.mkdirs();
		writeBackups(local);
		click(startPro(), R.id.btn_targz);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		List<String> entries = new ArrayList<>();
		// Uses the host's tar to list the archive, so the test needs tar on the path; the archive
		// sits beside the local folder and is named after it.
		Process list = new ProcessBuilder("tar", "-tzf", new File(tmp.getRoot(), "CWM Backups.tar.gz").getPath()).start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(list.getInputStream()))) {
			for (String line; (line = out.readLine()) != null; ) entries.add(line);
		}
		// Entries start with the folder name, which shows the archive was made from the folder's
		// parent.
		assertTrue(entries.toString(), entries.contains("CWM Backups/" + BACKUPS[1] + "/boot.img"));
		assertDone("Done creating .tar.gz", "Done creating .tar.gz of backups");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void assertDone(String title, String text) {
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The completion notification is looked up by the id Main posts it under, and its extras
		// hold the title and text.
		Notification done = shadowOf(notifications()).getNotification(100);
		assertEquals(title, done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
