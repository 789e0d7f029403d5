package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TracciaTest extends Banco {
	AnimatedView vista;
	Bitmap schermo;

	// Un fotogramma, come lo chiede il sistema
	void disegna() {
		vista.draw(new Canvas(schermo));
	}

	boolean verde(int x, int y) {
		int p = schermo.getPixel(x, y);
		return Color.green(p) > 100 && Color.red(p) < 50;
	}

	// La prima colonna da sinistra in cui la traccia scende oltre y: il picco della scossa
	int picco(int y) {
		for (int x = 0; x < schermo.getWidth(); x++)
			for (int j = y; j < schermo.getHeight(); j++)
				if (verde(x, j))
					return x;
		return -1;
	}

	@Test
	public void tracciaScorreConLineeDiZeroESoglia() {
		avviaCampionando();
		calibra();
		vista = (AnimatedView) activity.findViewById(R.id.anim_view);
		schermo = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		disegna();
		campiona(5, 9.8f);
		campiona(0, 0, 10.5f);
		disegna();
		// Lo zero a un quarto dell'altezza, le soglie a 110 x 0.2 = 22 px da esso
		int zero = vista.getHeight() / 4;
		assertTrue(verde(5, zero));
		assertTrue(Color.red(schermo.getPixel(5, zero + 22)) > 100);
		assertTrue(Color.red(schermo.getPixel(5, zero - 22)) > 100);
		// Il picco (0.7, limitato a 50 px) entra da destra e scorre verso sinistra con i campioni nuovi
		assertEquals(318, picco(zero + 40));
		campiona(10, 9.8f);
		disegna();
		assertEquals(308, picco(zero + 40));

		// Dopo un riavvio la storia si ridisegna da sinistra, un pixel a campione: la scossa, sesto
		// campione, va a x 4-5, e il campione nuovo la sposta di uno
		controller.pause().stop().restart().start().resume();
		attendi(java.time.Duration.ZERO);
		disegna();
		campiona(1, 9.8f);
		disegna();
		assertEquals(3, picco(zero + 40));
	}
}
