/*
 * Gives each test one root holding a served container and a local folder, writes test files into
 * it, and polls for results of background work.
 */
package com.meldato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hubic.Access;
import storage.StorageServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/**
 * A storage server from stubs/ over a temporary folder, and an account "acc" on it whose local
 * storage is another temporary folder.
 */
final class TestStorage {
	/**
	 * The server and the account get the same token, so every request the account makes passes the
	 * server's check.
	 */
	static final String TOKEN = "secret";
	final File container;
	final File local;
	final StorageServer server;
	final Access acc;

	TestStorage(File dir) throws IOException {
		// The server maps the path segment after the account to a subfolder of served, so a
		// connector rooted at "default" reaches this folder.
		container = new File(dir, "served/default");
		container.mkdirs();
		local = new File(dir, "local");
		local.mkdirs();
		// Port 0 lets the system choose a free port; getStorageUrl reads the bound port back.
		server = new StorageServer(0, new File(dir, "served"), TOKEN);
		acc = new Access("acc", local.getAbsolutePath() + "/", server.getStorageUrl(), TOKEN);
	}

	/** Writes a w x h JPEG at f. */
	static File picture(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static File file(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Runs the main looper, its clock in step with real time, until condition holds, 10 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s limit; the condition is tested before each round, so
		// one already true costs no wait.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.getAsBoolean());
	}
}
