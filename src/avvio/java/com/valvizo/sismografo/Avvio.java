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
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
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
 * Avvio dell'app in Robolectric, che qui fa da Android. Fa solo la parte del sistema: il sensore,
 * il binder del servizio, l'orologio e i campioni dell'accelerometro letti da un file CSV
 * (x,y,z per riga, uno ogni 20 ms). Stampa cio' che lo schermo mostra.
 * Uso: mvn -q test-compile exec:exec -Dcampioni=avvio/esempio.csv
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	public static void main(String[] args) {
		System.setProperty("campioni", args.length > 0 ? args[0] : "avvio/esempio.csv");
		Result result = JUnitCore.runClasses(Avvio.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	MainActivity activity;

	@Test
	public void avvia() throws Exception {
		ServerSostituto server = new ServerSostituto(new File("stubs/dati"), 0);
		server.usaComeProxy();
		Application app = RuntimeEnvironment.getApplication();

		// Il dispositivo: un accelerometro, la memoria esterna e una suoneria
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

		// Il launcher crea l'activity; il sistema crea il servizio che essa avvia e ne passa il binder
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		Intent intent = new Intent(app, LocalService.class);
		LocalService service = Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(intent));
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog scaduta = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		stampa("avvio");

		// Dopo 5 s "later" si abilita e parte il controllo della versione
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == scaduta; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		stampa("dopo 5 s");

		// L'utente sceglie "later": parte il campionamento
		scaduta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		for (String riga : Files.readAllLines(new File(System.getProperty("campioni")).toPath())) {
			String[] c = riga.split(",");
			if (c.length < 3)
				continue;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setTimestamp(System.nanoTime())
					.setValues(new float[] { Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]) })
					.build());
		}
		shadowOf(Looper.getMainLooper()).idle();
		stampa("dopo i campioni di " + System.getProperty("campioni"));
		server.ferma();
	}

	void stampa(String momento) {
		System.out.println("=== " + momento);
		System.out.println(testo(R.id.textView));
		System.out.println("Sensitivity: " + testo(R.id.sensitivityValue));
		System.out.println("Log:\n" + testo(R.id.log));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
			for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
				if (dialog.getButton(b) != null && dialog.getButton(b).getText().length() > 0)
					System.out.println("  [" + dialog.getButton(b).getText() + (dialog.getButton(b).isEnabled() ? "]" : "] (disabled)"));
		}
	}

	String testo(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
