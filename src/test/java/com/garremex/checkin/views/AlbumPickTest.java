package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.ImageGridActivity;
import com.garremex.checkin.album.ImageBucket;
import com.garremex.checkin.album.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Picking photos: albums from the media store grouped by folder, one album's grid, picks handed back. */
public class AlbumPickTest extends AppTest {

	/** The system media store: images of two folders, newest first; one has a thumbnail. */
	public static class MediaProvider extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Rows are positional, so their values must line up with the projection the app asks
			// for. Thumbnail queries take two columns, image queries four.
			MatrixCursor c = new MatrixCursor(projection);
			// Only image 2 has a thumbnail. The cancel test checks that it reaches the WeiXin
			// album's item.
			if (uri.getPath().contains("thumbnails")) {
				c.addRow(new Object[] { "2", "/sdcard/thumbs/2.jpg" });
			} else {
				c.addRow(new Object[] { "1", "/sdcard/DCIM/Camera/a.jpg", "cam", "Camera" });
				c.addRow(new Object[] { "2", "/sdcard/weixin/b.jpg", "wx", "WeiXin" });
				c.addRow(new Object[] { "3", "/sdcard/DCIM/Camera/c.jpg", "cam", "Camera" });
			}
			return c;
		}

	}

	@Before
	public void media() {
		// Registered under the media store's authority, so the app's media queries land in this
		// provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void picksFromOneAlbumAreHandedBackToTheEditor() {
		Intent start = new Intent();
		// Two photos are already picked. The grid counter starts at 2 and counts on from there.
		start.putExtra("picked_size", 2);
		start.putExtra("max_select", 9);
		AlbumActivity album = launch(AlbumActivity.class, start);

		ListView albums = (ListView) album.findViewById(R.id.album_list);
		// Three images in two folders make two albums. Camera comes first and holds two images.
		assertEquals(2, albums.getAdapter().getCount());
		ImageBucket camera = (ImageBucket) albums.getAdapter().getItem(0);
		assertEquals("Camera", camera.bucketName);
		assertEquals(2, camera.imageList.size());
		assertEquals("WeiXin", ((ImageBucket) albums.getAdapter().getItem(1)).bucketName);

		shadowOf(albums).performItemClick(0);
		Intent toGrid = shadowOf(album).peekNextStartedActivity();
		ImageGridActivity grid = next(album, ImageGridActivity.class);
		assertEquals("2", texts(grid.findViewById(R.id.count)).trim());

		// Item 1 of the Camera album is c.jpg.
		shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(1);
		assertEquals("3", texts(grid.findViewById(R.id.count)).trim());
		grid.findViewById(R.id.bt).performClick();

		// The grid's result is handed back through the same request it was started with.
		shadowOf(album).receiveResult(toGrid, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(album).getResultIntent()
				.getSerializableExtra("img_list");
		// Only the new pick comes back; the two picked earlier are not included.
		assertEquals(1, picked.size());
		assertEquals("/sdcard/DCIM/Camera/c.jpg", picked.get(0).imagePath);
	}

	@Test
	public void cancellingTheGridKeepsTheAlbumListOpen() {
		AlbumActivity album = launch(AlbumActivity.class, null);
		shadowOf((ListView) album.findViewById(R.id.album_list)).performItemClick(1);
		Intent toGrid = shadowOf(album).getNextStartedActivity();
		// Without a max_select extra, the grid gets 0.
		assertEquals(0, toGrid.getIntExtra("max_select", -1));
		ImageItem only = (ImageItem) ((ArrayList<?>) toGrid.getSerializableExtra(ImageGridActivity.EXTRA_IMAGE_LIST)).get(0);
		assertEquals("/sdcard/thumbs/2.jpg", only.thumbnailPath);

		// Cancelling the grid does not finish the album list.
		shadowOf(album).receiveResult(toGrid, Activity.RESULT_CANCELED, null);
		assertFalse(album.isFinishing());
	}
}
