/*
 * Tests the background service: its foreground notification and wake lock, listening again when
 * recreated, and the alarm log file turned on and off with the checkbox.
 */
package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class ServizioTest extends Banco {

	@Test
	public void servizioInPrimoPianoConNotificaEWakeLock() {
		avvia();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification barra = shadowOf(nm).getNotification(R.string.app_name);
		// The notification's id is R.string.app_name and it is marked ongoing, so the user cannot
		// swipe it away.
		assertTrue((barra.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("The seismograph is listening", shadowOf(barra).getContentText());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// In modalita' background un servizio ricreato campiona da onCreate
		LocalService ricreato = Robolectric.buildService(LocalService.class).create().get();
		assertTrue(shadowOf(sm).hasListener(ricreato));
	}

	@Test
	public void casellaLogScriveLeRigheDAllarmeNelFile() throws Exception {
		avviaCampionando();
		calibra();
		File log = new File(Environment.getExternalStorageDirectory(), "valvizo/sismografo/log.txt");
		CheckBox casella = (CheckBox) activity.findViewById(R.id.chk_logEnabled);
		// Il file di log scrive al piu' una riga ogni 5 s, contati dalla sua creazione
		Thread.sleep(5100);
		campiona(0, 0, 10.3f);
		// With logging off, the file exists but stays empty even when a 10.3 sample raises an
		// alarm.
		assertEquals("", Files.readString(log.toPath()));
		casella.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logEnabled", false));
		// Once logging is on, 10.4 (0.6 above 9.8) writes one line; trailing whitespace after it
		// is allowed.
		campiona(0, 0, 10.4f);
		String righe = Files.readString(log.toPath());
		assertTrue(righe, righe.matches("\\[\\d\\d:\\d\\d:\\d\\d\\] \t0\\.6\n\\s*"));
		casella.performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logEnabled", true));
	}
}
