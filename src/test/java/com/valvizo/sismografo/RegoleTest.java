/*
 * Unit tests of three helpers that run without the activity: EventQueue's interval rule,
 * Vector3DQueue's size limit and read marks, and RectManager's shifted rectangles.
 */
package com.valvizo.sismografo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegoleTest {

	@Test
	public void eventQueueAllarmeSeGliUltimiDueIntervalliSiSomigliano() {
		EventQueue q = new EventQueue(25);
		q.now = 1000;
		q.Add(1000);
		q.Add(1300);
		// 300 e 400: la tolleranza e' un quarto dell'ultimo intervallo, estremi esclusi
		q.Add(1700);
		assertFalse(q.isTrueAlarm);
		// After intervals of 300 and 400, the tolerance is 400/4 = 100, and a difference of
		// exactly 100 gives no alarm. At 2099 the interval is 399, the tolerance is 99.75 and the
		// difference is 1, so the alarm is raised.
		q.Add(2099);
		assertTrue(q.isTrueAlarm);
		q.Reset();
		assertFalse(q.isTrueAlarm);
	}

	@Test
	public void vector3DQueueLimiteESegniDiLettura() {
		Vector3DQueue q = new Vector3DQueue(3);
		for (int i = 1; i <= 4; i++)
			q.Add(new Vector3D(i, 0, 0));
		// With a limit of 3, adding 1 to 4 drops 1. The first read returns 2, 3 and 4 and marks
		// them read, so the next read is empty.
		Queue<Vector3D> nuovi = q.GetNotRead();
		assertEquals(3, nuovi.size());
		assertEquals(2f, nuovi.peek().X(), 0);
		assertTrue(q.GetNotRead().isEmpty());
		q.Add(new Vector3D(5, 0, 0));
		assertEquals(5f, q.GetNotRead().peek().X(), 0);
		q.Add(new Vector3D(6, 0, 0));
		// GetAll also marks entries as read: 6 was never returned by GetNotRead, yet the next read
		// is empty.
		assertEquals(3, q.GetAll().size());
		assertTrue(q.GetNotRead().isEmpty());
	}

	@Test
	public void rectManagerSpostaDiSizePixelERiusaIRettangoli() {
		RectManager r = new RectManager(100, 50);
		// With size 5 on a 100x50 area, src drops the 5 leftmost pixels and dest the 5 rightmost.
		// The right and bottom edges sit at width-1 and height-1. A repeated Get returns the same
		// instance.
		assertEquals(new Rect(5, 0, 99, 49), r.Get(RectManager.type.src, 5));
		Rect dest = r.Get(RectManager.type.dest, 5);
		assertEquals(new Rect(0, 0, 94, 49), dest);
		assertSame(dest, r.Get(RectManager.type.dest, 5));
	}
}
