package com.meldato;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import service.MediaRedirection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MediaRedirectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void streamsTheFileThatWasSet() throws Exception {
		TestStorage st = new TestStorage(tmp.getRoot());
		TestStorage.file(new File(st.container, "music/song one.mp3"), "first song");
		TestStorage.file(new File(st.container, "music/two.mp3"), "second");
		MediaRedirection mr = Robolectric.setupService(MediaRedirection.class);
		mr.setAccess(st.acc);
		mr.setPath("music/song one.mp3");
		HttpURLConnection c = get();
		assertEquals(200, c.getResponseCode());
		// "first song" is 10 bytes in UTF-8, so the header must read "10".
		assertEquals("10", c.getHeaderField("Content-Length"));
		assertEquals("first song", read(c));

		// Each request serves whichever path is set at that moment; nothing is restarted.
		mr.setPath("music/two.mp3");
		assertEquals("second", read(get()));
		mr.setPath("music/three.mp3");
		assertEquals(404, get().getResponseCode());
		st.server.stop();
	}

	/** A GET to the redirection server, once it listens. */
	private static HttpURLConnection get() throws Exception {
		// Tries to connect up to 101 times, 50 ms apart (about 5 s), while the server may still be
		// starting; the failure on i == 100 is rethrown.
		for (int i = 0;; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:2013/").openConnection();
			// Asks for audio content.
			c.setRequestProperty("Accept", "audio/*");
			try {
				c.connect();
				return c;
			} catch (IOException e) {
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
