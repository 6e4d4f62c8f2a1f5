package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    @Test
    public void feedDatesNormalizedAndReadBack() {
        // RFC 822 with zone name, numeric offset, two-digit year without seconds; ISO 8601 with Z,
        // offset and fraction, and without zone (UTC)
        assertEquals("2003-06-10 04:00:00", DateUtils.normalize("Tue, 10 Jun 2003 04:00:00 GMT"));
        assertEquals("2003-06-10 02:00:00", DateUtils.normalize("Tue, 10 Jun 2003 04:00:00 +0200"));
        assertEquals("2003-06-10 04:00:00", DateUtils.normalize("10 Jun 03 04:00 GMT"));
        assertEquals("2003-12-13 18:30:02", DateUtils.normalize("2003-12-13T18:30:02Z"));
        assertEquals("2003-12-13 17:30:02", DateUtils.normalize("2003-12-13T18:30:02.25+01:00"));
        assertEquals("2003-12-13 18:30:02", DateUtils.normalize("2003-12-13T18:30:02"));
        assertEquals(1055217600000L, DateUtils.parseDate("2003-06-10 04:00:00").getTime());
        // Unreadable text is kept as it is and reads back as no date
        assertEquals("last Tuesday", DateUtils.normalize("last Tuesday"));
        assertNull(DateUtils.parseDate("last Tuesday"));
    }

    @Test
    public void relativeText() {
        Date now = new Date(1055217600000L);
        assertEquals("5 minutes ago", DateUtils.formatRelative(new Date(now.getTime() - 5 * 60000), now));
    }
}
