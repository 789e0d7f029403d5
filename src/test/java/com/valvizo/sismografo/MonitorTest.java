/*
 * Tests the main monitoring screen end to end: startup state and the out-of-date dialog, a device
 * without an accelerometer, and calibration. It also covers alarms with and without the signal
 * filter, the threshold bar, pause, the sound button, exit and the store link. Samples are fed one
 * every 20 ms of looper time, and only z varies while x and y stay zero.
 */
package com.valvizo.sismografo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MonitorTest extends Banco {

	AlertDialog dialogo() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	SeekBar barra() {
		return (SeekBar) activity.findViewById(R.id.SeekBarID);
	}

	@Test
	public void avvioMostraStatoBarraEDialogoScaduto() {
		avvia();
		assertTrue(MainActivity.mBound);
		assertEquals("Status: Initializing...", testo(R.id.textView));
		assertFalse(barra().isEnabled());
		// Progress 19 and "0.2" are the threshold shown at startup.
		assertEquals(19, barra().getProgress());
		assertEquals("0.2", testo(R.id.sensitivityValue));
		AlertDialog d = dialogo();
		assertEquals("This version is out of date: install the new one.", shadowOf(d).getMessage());
		assertEquals("Install now", d.getButton(BUTTON_NEGATIVE).getText());
		assertFalse(d.getButton(BUTTON_POSITIVE).isEnabled());
		// The positive button ("later") stays disabled for the first 5 seconds of looper time.
		attendi(Duration.ofSeconds(5));
		assertTrue(d.getButton(BUTTON_POSITIVE).isEnabled());
		// "later" avvia il campionamento
		assertFalse(shadowOf(sm).hasListener(service));
		d.getButton(BUTTON_POSITIVE).performClick();
		attendi(Duration.ZERO);
		assertTrue(shadowOf(sm).hasListener(service));
	}

	@Test
	public void senzaAccelerometroAvvisaEChiude() {
		// Ospite.avvia is skipped here, so no accelerometer is added to the SensorManager; setup
		// then runs the whole lifecycle.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertEquals("This device has no accelerometer.", ShadowToast.getTextOfLatestToast());
		assertEquals("This device has no accelerometer.", shadowOf(dialogo()).getMessage());
		// Without an accelerometer no service is bound, and the options menu is refused.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertFalse(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		dialogo().getButton(BUTTON_POSITIVE).performClick();
		attendi(Duration.ZERO);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void calibrazioneSaltaIPrimi50EDecideAl200() {
		// The first 50 samples at 10.6 are ignored. After 150 more at 9.0 the state is still
		// calibrating. The 201st sample, 12, completes calibration at 9.0, so the result comes
		// from samples 51 to 200.
		avviaCampionando();
		campiona(50, 10.6f);
		campiona(150, 9f);
		assertEquals("Status: Calibrating", testo(R.id.textView));
		assertFalse(barra().isEnabled());
		campiona(1, 12f);
		assertEquals("Status: Calibrated [9.0]", testo(R.id.textView));
		assertTrue(barra().isEnabled());
	}

	@Test
	public void calibrazioneFuoriIntervalloRiparte() {
		avviaCampionando();
		// 201 samples at 11 give no result, because that level is out of range and calibration
		// starts over. The following 201 samples at 9.8 succeed.
		campiona(201, 11f);
		assertEquals("Status: Calibrating", testo(R.id.textView));
		calibra();
		assertEquals("Status: Calibrated [9.8]", testo(R.id.textView));
	}

	@Test
	public void menuCalibraRiparte() {
		avviaCampionando();
		calibra();
		// With a 9.8 baseline, 10.3 writes a line. Calibra from the menu then clears the log and
		// starts calibrating again.
		campiona(0, 0, 10.3f);
		shadowOf(activity).clickMenuItem(R.id.menu_calibra);
		assertEquals("Status: Calibrating", testo(R.id.textView));
		assertEquals("", testo(R.id.log));
		campiona(201, 8.5f);
		assertEquals("Status: Calibrated [8.5]", testo(R.id.textView));
	}

	@Test
	public void allarmeSuonaEScriveLaRiga() throws Exception {
		avviaCampionando();
		calibra();
		// Baseline 9.8 and threshold 0.2: 9.9 is 0.1 over and writes nothing. 10.3 is 0.5 over,
		// writes "[hh:mm:ss] \t0.5" and starts the ringtone.
		campiona(0, 0, 9.9f);
		assertEquals("", testo(R.id.log));
		campiona(0, 0, 10.3f);
		assertTrue(testo(R.id.log), testo(R.id.log).matches("\\[\\d\\d:\\d\\d:\\d\\d\\] \t0\\.5\n"));
		assertTrue(suoneria().isPlaying());
	}

	@Test
	public void conFiltroSuonaSoloDopoDueIntervalliUguali() {
		// The filter preference is written before startup so that it takes effect.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("signalFilterEnabled", true).commit();
		avviaCampionando();
		calibra();
		// First 10.3, then nine quiet samples, then 10.5: that is one interval of 10 samples (200
		// ms), and no line is written. Nine more quiet samples and another 10.5 give a second
		// equal interval, and the line appears.
		campiona(0, 0, 10.3f);
		campiona(9, 9.8f);
		campiona(0, 0, 10.5f);
		assertEquals("", testo(R.id.log));
		campiona(9, 9.8f);
		campiona(0, 0, 10.5f);
		// La riga riporta il valore del primo superamento
		assertTrue(testo(R.id.log), testo(R.id.log).matches("\\[\\d\\d:\\d\\d:\\d\\d\\] \t0\\.5\n"));
	}

	@Test
	public void barraMostraESalvaLaSoglia() {
		avviaCampionando();
		calibra();
		// Progress 30 shows as 0.31 at once; the live text is compared as a float. Once tracking
		// stops, the text is exactly "0.31" and it is saved. Then 10.05 is 0.25 above 9.8, which
		// is under 0.31, so no line is written.
		barra().setProgress(30);
		assertEquals(0.31f, Float.parseFloat(testo(R.id.sensitivityValue)), 1e-6f);
		shadowOf(barra()).getOnSeekBarChangeListener().onStopTrackingTouch(barra());
		assertEquals("0.31", testo(R.id.sensitivityValue));
		assertEquals(0.31f, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(app).getString("alarmThreshold2", "")), 1e-6f);
		campiona(0, 0, 10.05f);
		assertEquals("", testo(R.id.log));
	}

	@Test
	public void pausaERipresa() {
		avviaCampionando();
		calibra();
		ImageView pulsante = (ImageView) activity.findViewById(R.id.imageButton1);
		// Pause swaps the icon to play and stops 10.3 from writing a line. A second press restores
		// the pause icon and the alarms.
		pulsante.performClick();
		assertEquals(R.drawable.play, shadowOf(pulsante.getDrawable()).getCreatedFromResId());
		campiona(0, 0, 10.3f);
		assertEquals("", testo(R.id.log));
		pulsante.performClick();
		assertEquals(R.drawable.pause, shadowOf(pulsante.getDrawable()).getCreatedFromResId());
		campiona(0, 0, 10.3f);
		assertFalse(testo(R.id.log).isEmpty());
	}

	@Test
	public void pulsanteSuonoFermaLAllarme() throws Exception {
		avviaCampionando();
		calibra();
		campiona(0, 0, 10.3f);
		assertTrue(suoneria().isPlaying());
		// The sound image stops an alarm that is playing.
		activity.findViewById(R.id.imageSound).performClick();
		assertFalse(suoneria().isPlaying());
	}

	@Test
	public void bannerAdMobVisibileQuandoCaricato() {
		avvia();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void esciSpegneIlServizioEChiude() {
		avvia();
		// Exit clears serviceRunningInBackground, unbinds and stops LocalService, then finishes
		// the activity.
		assertTrue(PreferredSettings.serviceRunningInBackground);
		bottone(activity.getString(R.string.exit)).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("serviceRunningInBackground", true));
		assertFalse(MainActivity.mBound);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(LocalService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installaOraApreLoStoreEChiude() {
		avvia();
		// "Install now" opens the store page of the _adv package, then stops the service, unbinds
		// and finishes.
		dialogo().getButton(BUTTON_NEGATIVE).performClick();
		attendi(Duration.ZERO);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.valvizo.sismografo_adv", store.getDataString());
		assertEquals(LocalService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertFalse(MainActivity.mBound);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void senzaServizioIlMenuNonFaNulla() {
		avvia();
		// After pause and stop the activity is unbound. Info from the menu then starts nothing,
		// because menu items need the bound service.
		controller.pause().stop();
		assertFalse(MainActivity.mBound);
		shadowOf(activity).clickMenuItem(R.id.menu_info);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
