/*
 * Checks the albums datasources against Robolectric's SQLite. Albums must come back with their
 * generated ids, and an album's photo references in the order they were added. A reference is
 * deleted only when its album, access id and path all match. Deleting an album removes its
 * references and leaves other albums' references alone.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.AlbumPhotosDatasource;
import database.AlbumsDatasource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	@Test
	public void albumsKeepTheirPhotoReferences() {
		Context c = RuntimeEnvironment.getApplication();
		AlbumsDatasource albums = new AlbumsDatasource(c);
		albums.open();
		// addAlbum returns a long; it is narrowed to int because the other datasource methods take
		// int album ids.
		int holidays = (int) albums.addAlbum("Holidays");
		int family = (int) albums.addAlbum("Family");
		HashMap<Integer, String> expected = new HashMap<Integer, String>();
		expected.put(holidays, "Holidays");
		expected.put(family, "Family");
		assertEquals(expected, albums.getAllAlbums());

		AlbumPhotosDatasource photos = new AlbumPhotosDatasource(c);
		photos.open();
		photos.addPhotoToAlbum(holidays, 1, "a.jpg");
		photos.addPhotoToAlbum(holidays, 2, "photos/x.jpg");
		photos.addPhotoToAlbum(family, 1, "a.jpg");
		// The family row is absent from this list, so the query filters by album id.
		assertEquals(Arrays.asList(Pair.create(1, "a.jpg"), Pair.create(2, "photos/x.jpg")),
				photos.getAllPhotoReferencesFromAlbum(holidays));

		// After both deletes only (2, photos/x.jpg) may remain, so a call with access 2 and path
		// a.jpg must leave the photos/x.jpg row alone.
		photos.deletePhotoAlbum(holidays, 2, "a.jpg");
		photos.deletePhotoReference(holidays, 1, "a.jpg");
		assertEquals(Arrays.asList(Pair.create(2, "photos/x.jpg")), photos.getAllPhotoReferencesFromAlbum(holidays));

		// Deleting an album must also clear its references, while family's identical a.jpg
		// reference survives.
		albums.deleteAlbum(holidays);
		expected.remove(holidays);
		assertEquals(expected, albums.getAllAlbums());
		assertTrue(photos.getAllPhotoReferencesFromAlbum(holidays).isEmpty());
		assertEquals(Arrays.asList(Pair.create(1, "a.jpg")), photos.getAllPhotoReferencesFromAlbum(family));
		// An album with no references must give an empty list; a null would fail on isEmpty.
		List<Pair<Integer, String>> none = photos.getAllPhotoReferencesFromAlbum((int) albums.addAlbum("Empty"));
		assertTrue(none.isEmpty());
		photos.close();
		albums.close();
	}
}
