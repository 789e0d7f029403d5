/*
 * Checks Logger on files under Robolectric's external storage. Paths are relative to it, and the
 * append flag keeps earlier content. Writes come less than 5 seconds apart are dropped (subito and
 * due go, uno stays). A level filter drops lower messages, and a Logger built without append
 * empties the file.
 */
package eu.valvizo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	String leggi(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	public void percorsoAccodaLimiteDi5SecondiELivello() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File radice = Environment.getExternalStorageDirectory();
		File file = new File(radice, "a/b/log.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "vecchia\n");
		Logger accoda = new Logger("a/b/log.txt", true);
		Logger info = new Logger("info.txt", Logger.logLevel.LOG_LEVEL_INFO, true, false);
		File fileInfo = new File(radice, "info.txt");
		assertEquals("", leggi(fileInfo));
		accoda.writeFile("subito");
		// Waits just past the 5 seconds so that the next write is kept and the one straight after
		// it is not.
		Thread.sleep(5100);
		accoda.writeFile("uno");
		accoda.writeFile("due");
		info.log("dettaglio", Logger.logLevel.LOG_LEVEL_DEBUG);
		info.log("errore", Logger.logLevel.LOG_LEVEL_ERROR);
		assertEquals("vecchia\nuno\n", leggi(file));
		assertTrue(leggi(fileInfo), leggi(fileInfo).matches(".* \\[LOG_LEVEL_ERROR\\] errore\n"));
		new Logger("a/b/log.txt", false);
		assertEquals("", leggi(file));
	}
}
