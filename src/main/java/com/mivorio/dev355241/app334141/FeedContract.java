/*
 * Defines the content URIs and column names that callers use to query the feed content provider:
 * one URI for channels, two for entries, and the entry column names. Both table classes implement
 * BaseColumns, so each also carries the _ID column name.
 */
package com.mivorio.dev355241.app334141;

import android.net.Uri;
import android.provider.BaseColumns;

//Provides access to the channels and items
public final class FeedContract {
	
	public static final class ChannelsTable implements BaseColumns {
		
	    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev355241.app334141.provider.RSSFeed/channels");
	}

	public static final class EntriesTable implements BaseColumns{
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev355241.app334141.provider.RSSFeed/entries");
		/**
		 * A second entries path under the same provider authority, kept distinct from CONTENT_URI.
		 */
		public static final Uri CONTENT_LIST_URI = Uri.parse("content://com.mivorio.dev355241.app334141.provider.RSSFeed/entrieslist");

	    public static final String COLUMN_NAME_TITLE = "title";
	    public static final String COLUMN_NAME_SUMMARY = "summary";
	    public static final String COLUMN_NAME_LINK = "link";
	    public static final String COLUMN_NAME_PUBDATE = "pubdate";
	    public static final String COLUMN_NAME_CONTENT = "content";
	    public static final String COLUMN_NAME_THUMB = "thumb";
	    public static final String COLUMN_NAME_MEDIA_LINK = "media_link";
	}
}
