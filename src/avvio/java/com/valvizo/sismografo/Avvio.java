package com.valvizo.sismografo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import sostituti.ServerSostituto;

/**
 * Avvio dell'app in Robolectric, che qui fa da Android: Ospite fa la parte del sistema, con i
 * campioni dell'accelerometro letti da un file CSV (x,y,z per riga, uno ogni 20 ms). Stampa cio'
 * che lo schermo mostra.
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

	Ospite ospite;

	@Test
	public void avvia() throws Exception {
		ServerSostituto server = new ServerSostituto(new File("stubs/dati"), 0);
		server.usaComeProxy();
		ospite = new Ospite();
		ospite.avvia();
		stampa("avvio");

		// Dopo 5 s "later" si abilita e parte il controllo della versione
		ospite.attendi(Duration.ofSeconds(5));
		ospite.attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != ospite.scaduta);
		stampa("dopo 5 s");

		ospite.later();
		for (String riga : Files.readAllLines(new File(System.getProperty("campioni")).toPath())) {
			String[] c = riga.split(",");
			if (c.length == 3)
				ospite.campiona(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]));
		}
		ospite.attendi(Duration.ZERO);
		stampa("dopo i campioni di " + System.getProperty("campioni"));
		server.ferma();
	}

	void stampa(String momento) {
		System.out.println("=== " + momento);
		System.out.println(ospite.testo(R.id.textView));
		System.out.println("Sensitivity: " + ospite.testo(R.id.sensitivityValue));
		System.out.println("Log:\n" + ospite.testo(R.id.log));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle() + " - " + Shadows.shadowOf(dialog).getMessage());
			for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
				if (dialog.getButton(b) != null && dialog.getButton(b).getText().length() > 0)
					System.out.println("  [" + dialog.getButton(b).getText() + (dialog.getButton(b).isEnabled() ? "]" : "] (disabled)"));
		}
	}
}
