/*
 * Checks the two options-menu items. Settings is expected to finish Main and open the settings
 * screen, whose Back restarts Main. Go Pro opens MainMenu, which sends a view intent for the store
 * page and finishes.
 */
package com.free.dennisg.cwmbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.MenuItem;

import com.free.dennisg.settings.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Settings and Go Pro menu items. */
public class MenuTest extends MainFixture {

	@Test
	@SuppressWarnings("deprecation")
	public void settingsStoresMainsKeysAndBackRestartsMain() {
		Main main = start();
		shadowOf(main).clickMenuItem(R.id.settings);
		assertTrue(main.isFinishing());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Menu.class.getName(), opened.getComponent().getClassName());

		Menu screen = Robolectric.buildActivity(Menu.class, opened).setup().get();
		((ListPreference) screen.findPreference("theme")).setValue("holo_light");
		assertEquals("holo_light", settings.getString("theme", null));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());

		// The restarted Main is built from the Back intent; with the light theme stored, its menu
		// is expected to use the dark icons.
		android.view.Menu menu = menu(Robolectric.buildActivity(Main.class, back).setup().get());
		assertIcon(R.drawable.go_pro_dark, menu.findItem(R.id.go_pro));
		assertIcon(R.drawable.settings_dark, menu.findItem(R.id.settings));
	}

	private static void assertIcon(int drawable, MenuItem item) {
		assertEquals(drawable, shadowOf(item.getIcon()).getCreatedFromResId());
	}

	@Test
	public void goProOpensTheProEditionInTheStore() {
		Main main = start();
		shadowOf(main).clickMenuItem(R.id.go_pro);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), opened.getComponent().getClassName());
		// Only create is needed, since MainMenu starts the store intent and finishes inside
		// onCreate.
		MainMenu goPro = Robolectric.buildActivity(MainMenu.class, opened).create().get();
		assertTrue(goPro.isFinishing());
		Intent store = shadowOf(goPro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pro.alpha.cwmbackup", store.getDataString());
	}
}
