package com.mivorio.dev355241.app334141;

import android.content.ContentResolver;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

// Holds the fields of one feed entry while it is being parsed.
public final class FeedItem {
	boolean pinterestFeed = false;
	long channelId;
	boolean inItem;
	String title, link, mediaLink,description, content, updated, pubDate, encoded, thumb, channelImage;
	private String baseUrl, feedBase;
	ContentResolver contentResolver;
	boolean hasDate;
	String defaultDate;
	boolean loadThumbnails;
	
	/**
	 * Starts with empty text fields so setField can append and compare with equals without null
	 * checks; pubDate begins as the current time from DateUtils.currentTimestamp.
	 */
	FeedItem(ContentResolver contentResolver, long channelId, boolean loadThumbnails, boolean pinterestFeed) {
		this.loadThumbnails = loadThumbnails;
		this.contentResolver = contentResolver;
		this.channelId = channelId;
		this.pinterestFeed = pinterestFeed;
		defaultDate = DateUtils.currentTimestamp();
		reset();
		feedBase="";
		channelImage = "";
	}

	/**
	 * Clears per-entry fields between entries; feedBase and channelImage survive because they
	 * belong to the whole feed.
	 */
	public void reset() {
		title="";
		link="";
		mediaLink = "";
		thumb = "";
		description="";
		content="";
		pubDate=defaultDate;
		updated="";
		encoded="";
		baseUrl="";
		inItem=true;
		hasDate = false;
	}

	/**
	 * Only fills thumb when none is set yet, taking the src of the first img in the HTML; returns
	 * true only when that leaves a non-empty thumb.
	 */
	final boolean extractThumbnail(String c) {
		boolean found = false;
		if (thumb==null || thumb.equals("")) {
			Document d = Jsoup.parse(c);
			if (d==null) {
				d=Jsoup.parseBodyFragment(c);
			}
			if (d!=null) {
				Element img = d.select("img").first();
				if (img!=null) {
					thumb = img.attr("src");
				}
			}
			if (thumb!=null && thumb.equals("")==false) {
				found = true;
			}
		}
		return found;
	}

	public final void setField(String fieldName, String contents) {
		// Field names are compared by reference, so callers must pass the same literal or interned
		// strings or nothing is set.
		if (fieldName=="title") {
			title = contents;
		} 
		else if (fieldName=="link") {
			if (contents.startsWith("/")) contents = contents.substring(1);
			if (contents !=null) {
				if (!baseUrl.equals("") && contents.indexOf("http://")==-1 && contents.indexOf("https://")==-1) {
					link=baseUrl + "/" + contents;
				}
				else {
				    link=contents;
				}
			}
			// Strips NUL characters and surrounding whitespace that some feeds carry in links.
			link = link.replaceAll("\0","");
			link = link.trim();
		} 
		else if (fieldName=="media_link") {
			if (contents.startsWith("/")) contents = contents.substring(1);
			if (contents !=null) {
				if (!baseUrl.equals("") && contents.indexOf("http://")==-1 && contents.indexOf("https://")==-1) {
					mediaLink=baseUrl + "/" + contents;
				}
				else {
				    mediaLink=contents;
				}
			}
			mediaLink = mediaLink.replaceAll("\0","");
		} 
		else if (fieldName=="description") {
			// Join text that arrives in several pieces with a space
			if (description.equals("")==false) {
				description += " ";
			}
			description += contents;
		} 
		else if (fieldName=="content") {
			// Join text that arrives in several pieces with a space
			if (content.equals("")==false) {
				content += " ";
			}
			content += contents;
		} 
		else if (fieldName=="pubdate") {
			// Either date field marks the entry as dated, so the default date from the constructor
			// is not the only one.
			hasDate = true;
			pubDate = DateUtils.normalize(contents);
		} 
		else if (fieldName=="updated") {
			hasDate = true;
			updated = DateUtils.normalize(contents);
		} 
		else if (fieldName=="thumb") {
			thumb = contents;
		} 
		else if (fieldName=="encoded") {
			encoded = contents;
		} 
		else if (fieldName=="xmlbase") {
			// Nested xml:base values stack onto the current base; without a base yet, the
			// feed-level base is used as the root. An absolute base replaces both.
			if (contents.startsWith("/")) contents = contents.substring(1);
			if (contents.endsWith("/")) contents = contents.substring(0,contents.length()-1);
			if (contents.indexOf("://")!=-1) {
				baseUrl = contents;
			}
			else if (!baseUrl.equals("")) {
				baseUrl += "/" + contents;
			}
			else if (!feedBase.equals("")) {
				baseUrl = feedBase + "/" + contents;
			}
			else {
				baseUrl = contents;
			}
		} 
		else if (fieldName=="feed_xmlbase") {
			// See if there is a document name at end of contents, if so truncate; the slash of
			// "://" ends no path, so a bare host is kept.
			int lastSlash = contents.lastIndexOf("/");
			if (lastSlash!=-1 && !contents.startsWith("//", lastSlash-1)) {
				int nextDot = contents.indexOf(".", lastSlash);
				if (nextDot!=-1) {
					// Trim off document name
					contents = contents.substring(0, lastSlash);
				}
			}
			// And trim off extra trailing slash
			if (contents.endsWith("/")) {
				contents = contents.substring(0, contents.length()-1);
			}
			feedBase = contents;
		} 
		else if (fieldName=="channel_image") {
			channelImage = contents;
		} 
	}

	/**
	 * Wraps a stream so skip always covers n bytes unless the stream ends first.
	 */
	static final class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream in) {
			super(in);
		}
		@Override
		public final long skip(long n) throws IOException {
			long remaining = n;
			long nr;
			// Keep skipping until n bytes are gone; read a byte when skip makes no progress.
			while (remaining > 0) {
				nr = in.skip(remaining);
				if (nr == 0) {
					// A skip of zero may not mean end of stream, so one byte is read to tell them
					// apart; -1 stops the loop.
					if (read() < 0) {
						break;
					}
					nr = 1L;
				}
				remaining -= nr;
			}
			return n - remaining;
		}
	}
}
