/*
 * Tests the options menu and the Info button. Each test starts the app and triggers the item, then
 * takes the intent the activity started for a result. It sends back a result the way the opened
 * screen would, and checks how the main screen, the preferences and the service react.
 */
package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MenuTest extends Banco {

	@Test
	public void impostazioniMostrateAlRitorno() {
		avvia();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent richiesta = shadowOf(activity).getNextStartedActivityForResult().intent;
		Settings impostazioni = Robolectric.buildActivity(Settings.class, richiesta).setup().get();
		((CheckBoxPreference) impostazioni.findPreference("signalFilterEnabled")).setChecked(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Stores the threshold and the log flag directly, as the settings screen would. After
		// RESULT_OK the main screen has to reload all three preferences.
		prefs.edit().putString("alarmThreshold2", "0.45").putBoolean("logEnabled", true).commit();
		shadowOf(activity).receiveResult(richiesta, Activity.RESULT_OK, null);
		assertTrue(PreferredSettings.signalFilterEnabled);
		// 0.45 gives progress 44. This fits threshold = (progress + 1) / 100, just as 19 pairs
		// with 0.2 and 30 with 0.31 in MonitorTest.
		assertEquals(44, ((SeekBar) activity.findViewById(R.id.SeekBarID)).getProgress());
		assertEquals("0.45", testo(R.id.sensitivityValue));
		assertTrue(((CheckBox) activity.findViewById(R.id.chk_logEnabled)).isChecked());
	}

	@Test
	public void suoneriaScelta() throws Exception {
		avvia();
		shadowOf(activity).clickMenuItem(R.id.menu_sound);
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		// On the first pick there is no current tone, so the picker opens with nothing selected.
		assertNull(picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// While the picker is open, the service's alarm is off until a result comes back.
		assertFalse(LocalService.alarmEnabledServ);
		Uri tono = Uri.parse("content://media/internal/audio/media/7");
		// The URI is registered as playable before the result arrives, because the service's
		// ringtone is then set to it.
		suono(tono);
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tono));
		assertTrue(LocalService.alarmEnabledServ);
		assertEquals(tono, suoneria().getUri());
		// The choice is saved under ringtoneUrl as the URI string.
		assertEquals(tono.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("ringtoneUrl", ""));
		// Il selettore si riapre con il tono scelto
		shadowOf(activity).clickMenuItem(R.id.menu_sound);
		assertEquals(tono, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
	}

	@Test
	public void infoMostraTitoloECopyright() {
		avvia();
		bottone("Info").performClick();
		// Like the sound picker, Info turns the alarm off while another screen is on top.
		assertFalse(LocalService.alarmEnabledServ);
		Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
		LogActivity schermo = Robolectric.buildActivity(LogActivity.class, info).setup().get();
		assertEquals("Info", schermo.getTitle());
		TextView testo = (TextView) ((ViewGroup) schermo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.copyright_info) + app.getString(R.string.copyright_info_detail), testo.getText().toString());
	}
}
