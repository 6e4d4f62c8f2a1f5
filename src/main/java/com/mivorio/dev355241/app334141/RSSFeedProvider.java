package com.mivorio.dev355241.app334141;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stores the feed channels and their entries in SQLite. Each entry's thumbnail is a JPEG in the
 * cache directory whose path the entry's _data column holds; openFile on entries/<id> opens it.
 */
public class RSSFeedProvider extends ContentProvider {

	private static final String AUTHORITY = "com.mivorio.dev355241.app334141.provider.RSSFeed";
	private static final int CHANNELS = 1;
	private static final int CHANNEL_ID = 2;
	private static final int ENTRIES = 3;
	private static final int ENTRY_ID = 4;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "channels", CHANNELS);
		uriMatcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
		uriMatcher.addURI(AUTHORITY, "entries", ENTRIES);
		uriMatcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
	}

	private DatabaseHelper helper;

	static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "rssfeed.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT,"
					+ " last_update TEXT)");
			db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
					+ " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
					+ " pubdate TEXT, updated TEXT, thumb TEXT, has_date INTEGER, _data TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case CHANNELS:
			case CHANNEL_ID:
				return "channels";
			case ENTRIES:
			case ENTRY_ID:
				return "entries";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static boolean hasId(Uri uri) {
		int match = uriMatcher.match(uri);
		return match == CHANNEL_ID || match == ENTRY_ID;
	}

	/**
	 * Id of the row whose column values match, or -1.
	 */
	private long findRow(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
		Cursor cursor = db.query(table, new String[]{"_id"}, selection, selectionArgs, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * A channel whose link is stored already, or an entry its channel holds with the same link and
	 * title, is not added again: the entry is updated and either way the stored row's URI returned.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri baseUri = table.equals("channels") ? FeedContract.ChannelsTable.CONTENT_URI
				: FeedContract.EntriesTable.CONTENT_URI;
		long id;
		if (table.equals("channels")) {
			id = findRow(db, table, "link=?", new String[]{values.getAsString("link")});
			if (id != -1)
				return ContentUris.withAppendedId(baseUri, id);
			id = db.insert(table, null, values);
		} else {
			id = findRow(db, table, "channel_id=? AND link=? AND title=?", new String[]{
					values.getAsString("channel_id"), values.getAsString("link"), values.getAsString("title")});
			if (id != -1) {
				db.update(table, values, "_id=?", new String[]{Long.toString(id)});
			} else {
				id = db.insert(table, null, values);
				ContentValues file = new ContentValues();
				file.put("_data", new File(getContext().getCacheDir(), "thumb_" + id + ".jpg").getPath());
				db.update(table, file, "_id=?", new String[]{Long.toString(id)});
			}
		}
		Uri rowUri = ContentUris.withAppendedId(baseUri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	/**
	 * Entries come newest pubdate first unless the caller gives an order; rows with the same date
	 * keep the order they were stored in.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (hasId(uri)) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[]{Long.toString(ContentUris.parseId(uri))});
		}
		if (sortOrder == null && table.equals("entries"))
			sortOrder = "pubdate DESC, _id ASC";
		Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (hasId(uri)) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[]{Long.toString(ContentUris.parseId(uri))});
		}
		int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Nothing in the app deletes feed rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return (hasId(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + AUTHORITY + "." + table(uri);
	}

	/**
	 * Opens the thumbnail file of entries/<id> named by its _data column, "w" to write and "r" to
	 * read it.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (uriMatcher.match(uri) != ENTRY_ID)
			throw new FileNotFoundException("No file for " + uri);
		return openFileHelper(uri, mode);
	}
}
