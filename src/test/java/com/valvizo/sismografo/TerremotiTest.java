/*
 * Checks the nearby-earthquakes screen against catalogue rows given to scrivi under the name
 * terremoti.csv. Each test builds rows with evento and may simulate a GPS fix. apri then opens the
 * screen from the main activity's menu and waits for loading to end. riga and locale turn a list
 * row and an expected UTC time into strings that can be compared.
 */
package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TerremotiTest extends Banco {
	/**
	 * Cut to whole seconds so that toString in evento prints no fraction of its own before the
	 * appended .340.
	 */
	LocalDateTime adesso = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
	EarthQuakeActivity schermo;

	// Riga del catalogo del servizio: ora UTC, latitudine, longitudine, magnitudo, luogo. Le ore da
	// 12 a 34 ore fa cadono nella finestra dell'app, qualunque sia il fuso del dispositivo.
	String evento(LocalDateTime ora, String resto) {
		return ora + ".340," + resto + "\n";
	}

	void apri() throws Exception {
		avvia();
		shadowOf(activity).clickMenuItem(R.id.terremoti_around);
		// Robolectric only records the intent the menu click starts, so the screen is built from
		// that intent and taken through setup (create, start, resume) here.
		schermo = Robolectric.buildActivity(EarthQuakeActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		attendi(() -> schermo.findViewById(R.id.waiting).getVisibility() == View.GONE);
	}

	String riga(int i) {
		ListAdapter a = ((ListView) schermo.findViewById(R.id.keylistView1)).getAdapter();
		View v = a.getView(i, null, null);
		// The row count leads the string, so one assertion checks both how many rows there are and
		// what row i shows.
		return a.getCount() + ": " + ((TextView) v.findViewById(R.id.dataTextView)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.locationTextView)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.magnitudoTextView)).getText();
	}

	String locale(LocalDateTime utc) {
		// The list shows times in the device zone: with a zone at UTC+2, 08:00:00 UTC gives
		// 10:00:00.
		return utc.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	public void terremotiEntroDueGradiDellaPosizione() throws Exception {
		// With the fix at 42.0, 13.0, Norcia is 0.5 and 0.2 degrees away and 20 hours old, so it
		// stays. Milano is 3.5 degrees north and Amatrice is 4 days old, so only one row remains.
		LocalDateTime ora = adesso.minusHours(20);
		scrivi("terremoti.csv", evento(ora, "42.5,13.2,2.4,Norcia (PG)") + evento(adesso.minusHours(14), "45.5,9.2,3.0,Milano")
				+ evento(adesso.minusDays(4), "42.1,13.0,4.1,Amatrice (RI)"));
		Location qui = new Location(LocationManager.GPS_PROVIDER);
		qui.setLatitude(42.0);
		qui.setLongitude(13.0);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(qui);
		apri();
		assertEquals("1: " + locale(ora) + " | Norcia (PG) | 2.4", riga(0));
	}

	@Test
	public void senzaPosizioneNessunLimiteDiArea() throws Exception {
		scrivi("terremoti.csv", evento(adesso.minusHours(20), "42.5,13.2,2.4,Norcia (PG)") + evento(adesso.minusHours(14), "45.5,9.2,3.0,Milano"));
		apri();
		// Without a fix both rows count, and the 14-hour-old Milano event comes before the
		// 20-hour-old one.
		assertEquals("2: " + locale(adesso.minusHours(14)) + " | Milano | 3.0", riga(0));
	}

	@Test
	public void nessunTerremoto() throws Exception {
		scrivi("terremoti.csv", evento(adesso.minusDays(4), "42.5,13.2,2.4,Norcia (PG)"));
		apri();
		assertEquals(app.getString(R.string.no_terremoti_around), ((TextView) schermo.findViewById(R.id.textView1)).getText());
	}

	@Test
	public void servizioNonRaggiungibile() throws Exception {
		server.ferma();
		apri();
		assertEquals(app.getString(R.string.webservice_no_available), ((TextView) schermo.findViewById(R.id.textView1)).getText());
		assertNull(((ListView) schermo.findViewById(R.id.keylistView1)).getAdapter());
	}

	@Test
	public void spazioDeiNomiTolto() {
		EarthQuakeActivity e = new EarthQuakeActivity();
		assertEquals("<quakeml><a>1</a></quakeml>", e.clearNamespace("<q:quakeml xmlns=\"u\" xmlns:q=\"v\"><a>1</a></q:quakeml>"));
		assertEquals("<a>1</a>", e.clearNamespace("<a>1</a>"));
	}
}
