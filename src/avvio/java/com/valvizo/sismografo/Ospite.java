package com.valvizo.sismografo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * La parte del sistema, in Robolectric, per l'avvio e per le prove: il dispositivo (accelerometro,
 * memoria esterna, suoneria), il servizio che MainActivity avvia con il suo binder, l'orologio e i
 * campioni dell'accelerometro. L'app si unisce da se'.
 */
public class Ospite {
	Application app = RuntimeEnvironment.getApplication();
	SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	ActivityController<MainActivity> controller;
	MainActivity activity;
	LocalService service;
	AlertDialog scaduta;

	public Ospite() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		suono(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	// Un suono che il dispositivo sa suonare
	void suono(Uri uri) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	// Il launcher crea l'activity; il sistema crea il servizio che essa avvia e ne passa il binder
	void avvia() {
		shadowOf(sm).addSensor(accel);
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		Intent intent = new Intent(app, LocalService.class);
		service = Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(intent));
		controller.start().resume().visible();
		attendi(Duration.ZERO);
		scaduta = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	// L'utente sceglie "later" sul dialogo della versione scaduta: parte il campionamento
	void later() {
		scaduta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		attendi(Duration.ZERO);
	}

	void campiona(float x, float y, float z) {
		attendi(Duration.ofMillis(20));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setTimestamp(System.nanoTime()).setValues(new float[] { x, y, z }).build());
	}

	void attendi(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	// Attende, fino a 5 s, una risposta che arriva da un altro thread
	void attendi(BooleanSupplier condizione) throws InterruptedException {
		for (int i = 0; i < 100 && !condizione.getAsBoolean(); i++) {
			Thread.sleep(50);
			attendi(Duration.ZERO);
		}
	}

	String testo(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
