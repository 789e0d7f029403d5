/*
 * Base class for the Robolectric tests. Before each test it resets the app's static state and
 * copies the stub data files into a fresh temporary folder. It then starts a substitute server on
 * that folder and sets it as proxy; after each test it stops the server. The helpers drive the
 * Ospite host: start, dismiss the version dialog, feed accelerometer samples, read private fields
 * and find views by text.
 */
package com.valvizo.sismografo;

import android.media.Ringtone;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sostituti.ServerSostituto;

/**
 * Il sistema per le prove, come nell'avvio (Ospite), con i server esterni sostituiti.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Banco extends Ospite {
	/**
	 * Each test gets its own folder, so changes made through scrivi never reach the next test or
	 * the shared stub files.
	 */
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	ServerSostituto server;
	File dati;

	@Before
	public void prepara() throws Exception {
		// Lo stato statico dell'app sopravvive tra una prova e l'altra
		for (String nome : new String[] { "prefs", "editor" }) {
			// These fields are private and static, so reflection is used to null them; each test
			// then starts as if in a fresh process.
			Field f = PreferredSettings.class.getDeclaredField(nome);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field blocco = LocalService.class.getDeclaredField("wakeLock");
		blocco.setAccessible(true);
		blocco.set(null, null);
		MainActivity.mService = null;
		MainActivity.mBound = false;
		MainActivity.getHistory = false;
		LocalService.alarmEnabledServ = true;
		Vector3D.SetEpsilon(0);

		dati = cartella.newFolder("dati");
		for (String nome : new String[] { "terremoti.csv", "versioni.txt", "banner.json", "banner.png" })
			Files.copy(new File("stubs/dati", nome).toPath(), new File(dati, nome).toPath());
		// Overwrites the copied file with a single entry, the app's package at 3.5.0. With this
		// data the startup tests expect the out-of-date dialog.
		scrivi("versioni.txt", "com.valvizo.sismografo=3.5.0\n");
		server = new ServerSostituto(dati, 0);
		server.usaComeProxy();
	}

	@After
	public void chiudi() {
		server.ferma();
	}

	/**
	 * Reads the bound service's private ringtone so tests can check which sound is set and whether
	 * it is playing.
	 */
	Ringtone suoneria() throws Exception {
		Field f = LocalService.class.getDeclaredField("ringtone");
		f.setAccessible(true);
		return (Ringtone) f.get(service);
	}

	void scrivi(String nome, String testo) throws Exception {
		Files.writeString(new File(dati, nome).toPath(), testo);
	}

	// Dopo i 5 s del dialogo della versione scaduta, "later": parte il campionamento
	void avviaCampionando() {
		avvia();
		attendi(Duration.ofSeconds(5));
		later();
	}

	void campiona(int volte, float z) {
		for (int i = 0; i < volte; i++)
			campiona(0, 0, z);
	}

	/**
	 * 201 samples at 9.8 on z are enough for MonitorTest to see "Calibrated [9.8]".
	 */
	void calibra() {
		campiona(201, 9.8f);
	}

	/**
	 * Returns the first view in the window whose text contains testo, ignoring case. If nothing
	 * matches, get(0) throws IndexOutOfBoundsException.
	 */
	View bottone(String testo) {
		ArrayList<View> trovati = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(trovati, testo, View.FIND_VIEWS_WITH_TEXT);
		return trovati.get(0);
	}
}
