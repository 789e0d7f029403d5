/*
 * Tests the Default ad banner against the stub server. The cases are a full banner with texts,
 * colours, image and click-through, a server-supplied layout, a NONE banner and an invalid colour.
 * Each test puts the banner in a plain activity and waits for its children, because the response
 * arrives on another thread.
 */
package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvizo.ads.Default;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BannerTest extends Banco {
	Activity schermo;
	Default banner;

	void mostra() throws Exception {
		schermo = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new Default(schermo);
		schermo.setContentView(banner);
		// The wait polls 100 times at 50 ms each, so about 5 s. For a NONE banner it simply runs
		// out, and the empty view is what gets checked.
		attendi(() -> banner.getChildCount() > 0);
	}

	@Test
	public void bannerMostraTestiColoriImmagineEClick() throws Exception {
		mostra();
		TextView titolo = (TextView) banner.findViewById(R.id.title);
		assertEquals("Sismografo", titolo.getText().toString());
		assertEquals(Color.WHITE, titolo.getCurrentTextColor());
		assertEquals("Recent earthquakes at a glance", ((TextView) banner.findViewById(R.id.description)).getText().toString());
		// The expected texts, colours and link come from the stub banner.json that prepara copies.
		assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) banner.findViewById(R.id.linearLayout).getBackground()).getColor());
		ImageView immagine = (ImageView) banner.findViewById(R.id.imageView1);
		// The image arrives in a second asynchronous step after the texts, so it needs its own
		// wait.
		attendi(() -> immagine.getDrawable() != null);
		assertNotNull(immagine.getDrawable());
		// The click opens the banner's link and also sends feedback to the server. That feedback
		// arrives asynchronously, so the test waits until the server has recorded it.
		banner.performClick();
		Intent link = shadowOf(schermo).getNextStartedActivity();
		assertEquals("http://ads.example/sismografo", link.getDataString());
		attendi(() -> !server.feedback.isEmpty());
		assertTrue(server.feedback.toString(), server.feedback.get(0).contains("appName=Sismografo"));
	}

	@Test
	public void layoutDelServerMostraIlBanner() throws Exception {
		// The layout is an empty LinearLayout; the assertion shows the title still appears when
		// the server supplies the layout.
		scrivi("banner.json", "{\"myType\":\"VALVIZO_TXT\",\"layout\":\"<LinearLayout xmlns:android='http://schemas.android.com/apk/res/android'/>\","
				+ "\"title\":\"T\",\"description\":\"D\",\"colorBackground\":\"#000000\",\"colorTitle\":\"#FFFFFF\",\"colorDescription\":\"#FFFFFF\"}");
		mostra();
		assertEquals("T", ((TextView) banner.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void bannerNoneResteVuoto() throws Exception {
		scrivi("banner.json", "{\"myType\":\"NONE\"}");
		mostra();
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void coloreSbagliatoNascondeIlBanner() throws Exception {
		// "blu" is not a colour name that Color.parseColor accepts. The expected outcome is that
		// the whole banner layout becomes GONE.
		scrivi("banner.json", "{\"myType\":\"VALVIZO_TXT\",\"title\":\"T\",\"description\":\"D\",\"colorBackground\":\"blu\"}");
		mostra();
		assertEquals(View.GONE, banner.findViewById(R.id.linearLayout).getVisibility());
	}
}
