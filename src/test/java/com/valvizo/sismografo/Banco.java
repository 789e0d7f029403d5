package com.valvizo.sismografo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import sostituti.ServerSostituto;

/**
 * Il dispositivo e il sistema per le prove: accelerometro, memoria esterna, il servizio e il suo
 * binder, l'orologio, i server esterni sostituiti. L'app si unisce da se' come nell'avvio.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Banco {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	Application app;
	SensorManager sm;
	Sensor accel;
	ServerSostituto server;
	File dati;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	LocalService service;

	@Before
	public void prepara() throws Exception {
		// Lo stato statico dell'app sopravvive tra una prova e l'altra
		for (String nome : new String[] { "prefs", "editor" }) {
			Field f = PreferredSettings.class.getDeclaredField(nome);
			f.setAccessible(true);
			f.set(null, null);
		}
		MainActivity.mService = null;
		MainActivity.mBound = false;
		MainActivity.getHistory = false;
		LocalService.alarmEnabledServ = true;
		Vector3D.SetEpsilon(0);

		app = RuntimeEnvironment.getApplication();
		sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		suono(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

		dati = cartella.newFolder("dati");
		for (String nome : new String[] { "terremoti.csv", "versioni.txt", "banner.json", "banner.png" })
			Files.copy(new File("stubs/dati", nome).toPath(), new File(dati, nome).toPath());
		scrivi("versioni.txt", "com.valvizo.sismografo=3.5.0\n");
		server = new ServerSostituto(dati, 0);
		server.usaComeProxy();
	}

	@After
	public void chiudi() {
		server.ferma();
	}

	Ringtone suoneria() throws Exception {
		Field f = LocalService.class.getDeclaredField("ringtone");
		f.setAccessible(true);
		return (Ringtone) f.get(service);
	}

	// Un suono che il dispositivo sa suonare
	void suono(Uri uri) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	void scrivi(String nome, String testo) throws Exception {
		Files.writeString(new File(dati, nome).toPath(), testo);
	}

	// Come l'avvio: l'activity, poi il servizio che essa avvia, con il suo binder
	void avvia() {
		shadowOf(sm).addSensor(accel);
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		Intent intent = new Intent(app, LocalService.class);
		service = Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(intent));
		controller.start().resume().visible();
		attendi(Duration.ZERO);
	}

	// "later" sul dialogo della versione scaduta, dopo i suoi 5 s: parte il campionamento
	void avviaCampionando() {
		avvia();
		android.app.AlertDialog scaduta = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		attendi(Duration.ofSeconds(5));
		scaduta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		attendi(Duration.ZERO);
	}

	void campiona(float x, float y, float z) {
		attendi(Duration.ofMillis(20));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setTimestamp(System.nanoTime()).setValues(new float[] { x, y, z }).build());
	}

	void campiona(int volte, float z) {
		for (int i = 0; i < volte; i++)
			campiona(0, 0, z);
	}

	void calibra() {
		campiona(201, 9.8f);
	}

	void attendi(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	// Attende una risposta che arriva da un altro thread
	void attendi(BooleanSupplier condizione) throws InterruptedException {
		for (int i = 0; i < 100 && !condizione.getAsBoolean(); i++) {
			Thread.sleep(50);
			attendi(Duration.ZERO);
		}
	}

	View bottone(String testo) {
		ArrayList<View> trovati = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(trovati, testo, View.FIND_VIEWS_WITH_TEXT);
		return trovati.get(0);
	}

	String testo(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
