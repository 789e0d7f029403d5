/*
 * Checks the update prompt. After the delayed version check, a newer version in versioni.txt
 * brings a dialog titled with it, and its positive button opens the Play Store page and marks the
 * app as rated. Without a newer version, the latest dialog stays the same.
 */
package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VersioneTest extends Banco {

	// Il controllo parte 5 s dopo l'avvio; la risposta arriva da un altro thread
	Dialog dopoIlControllo(Dialog scaduta) throws Exception {
		attendi(Duration.ofSeconds(5));
		// Only a dialog other than the one shown before the check counts, since the reply comes on
		// another thread.
		attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != scaduta);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void versioneNuovaApreLoStore() throws Exception {
		scrivi("versioni.txt", "com.valvizo.sismografo=3.5.1\n");
		avvia();
		AlertDialog d = (AlertDialog) dopoIlControllo(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Version 3.5.1", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued click handling before the started activity is read.
		attendi(Duration.ZERO);
		assertEquals("https://play.google.com/store/apps/details?id=com.valvizo.sismografo",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(PreferredSettings.hasRatedAlready);
	}

	@Test
	public void stessaVersioneNonMostraNulla() throws Exception {
		avvia();
		Dialog scaduta = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(scaduta, dopoIlControllo(scaduta));
	}
}
