/*
 * Checks that the feed provider's insert does not make duplicate rows. Inserting a channel with a
 * link that is already stored returns the existing row's uri. Inserting an entry with the same
 * channel, link and title returns the existing entry's uri and stores the new summary, while the
 * same link and title in another channel gets a row of its own.
 */
package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RSSFeedProviderTest {
    @Test
    public void channelReusedByLinkAndEntryUpdatedInsteadOfDuplicated() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues channel = new ContentValues();
        channel.put("link", "http://example.com/feed");
        Uri channelUri = resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, channel);
        // The second insert with the same link yields the first row's uri.
        assertEquals(channelUri, resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, channel));

        ContentValues entry = new ContentValues();
        // Channel 1 is the channel the query at the end filters on.
        entry.put("channel_id", 1);
        entry.put("title", "T");
        entry.put("link", "http://example.com/1");
        entry.put("summary", "old");
        Uri entryUri = resolver.insert(FeedContract.EntriesTable.CONTENT_URI, entry);
        entry.put("summary", "new");
        // Same channel, link and title with a new summary: the existing row's uri comes back.
        assertEquals(entryUri, resolver.insert(FeedContract.EntriesTable.CONTENT_URI, entry));
        // The same link and title in another channel is another entry
        entry.put("channel_id", 2);
        assertNotEquals(entryUri, resolver.insert(FeedContract.EntriesTable.CONTENT_URI, entry));
        try (Cursor c = resolver.query(FeedContract.EntriesTable.CONTENT_URI, new String[]{"summary"},
                "channel_id=?", new String[]{"1"}, null)) {
            // A single row in channel 1, holding "new", shows the second insert updated the row in
            // place.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("new", c.getString(0));
        }
    }
}
