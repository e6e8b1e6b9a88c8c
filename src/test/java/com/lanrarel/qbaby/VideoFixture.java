/*
 * Supplies the device side the video screens expect under Robolectric. record writes a small file
 * and adds it to a static path list, which the Videos provider serves as a MediaStore-style table.
 * Frames answers MediaMetadataRetriever calls for any non-empty file. Row ids are list positions
 * plus one, so install must run before each test to empty the list and register the provider.
 * Frames only takes effect in test classes that list it in their @Config shadows.
 */
package com.lanrarel.qbaby;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The device side of the video tests: video files, the MediaStore video table, and video frames. */
public class VideoFixture {

	/** A fake MediaStore ("media" authority): one row per video file (_id, _data, title). */
	public static class Videos extends ContentProvider {
		/**
		 * Insertion order defines the ids: the first recorded file is row 1.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "title" });
			List<String> sorted = new ArrayList<String>(paths);
			// Rows come out sorted by file name, but ids still follow insertion order: recording
			// v2 and then v1 returns v1 first, with id 2.
			sorted.sort((a, b) -> new File(a).getName().compareTo(new File(b).getName()));
			for (String p : sorted) {
				long id = paths.indexOf(p) + 1;
				// A uri ending in "media" lists the whole table; any other uri must end in a
				// numeric id, or parseId throws.
				if (uri.getLastPathSegment().equals("media") || ContentUris.parseId(uri) == id) {
					c.addRow(new Object[] { id, p, new File(p).getName() });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports mp4.
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Always null, so rows can only be added through record.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Frames for any existing, non-empty file (Robolectric has no video decoder). */
	@Implements(MediaMetadataRetriever.class)
	public static class Frames extends ShadowMediaMetadataRetriever {
		private String path;

		@Implementation
		protected void setDataSource(String path) {
			// Only the path is kept; the other setDataSource overloads are not shadowed here.
			this.path = path;
		}

		private boolean video() {
			// A missing file has length 0, so a missing file and an empty one both count as no
			// video.
			return path != null && new File(path).length() > 0;
		}

		@Implementation
		protected String extractMetadata(int key) {
			if (!video()) {
				return null;
			}
			// The duration key gives 2000 and the width key gives 320; every other key, height
			// included, gives 240.
			return key == MediaMetadataRetriever.METADATA_KEY_DURATION ? "2000" : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "320" : "240";
		}

		@Implementation
		protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
			if (!video()) {
				return null;
			}
			// The frame has the same size as the reported width and height; the fill makes it
			// non-blank.
			Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xFF3366CC);
			return frame;
		}
	}

	/** Registers an empty fake MediaStore. */
	public static void install() {
		Videos.paths.clear();
		// The list is cleared before registering so ids restart at 1.
		Robolectric.setupContentProvider(Videos.class, "media");
	}

	/** A "recorded" video file dir/name with some bytes, registered in the fake MediaStore; returns its row's Uri. */
	public static Uri record(File dir, String name, String content) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		// Overwrites any earlier file of the same name.
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		Videos.paths.add(f.getAbsolutePath());
		// The id equals the list size after the add, which matches indexOf + 1 in query unless the
		// same path was recorded twice, because indexOf finds the first entry.
		return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Videos.paths.size());
	}
}
