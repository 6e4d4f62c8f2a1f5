package com.mivorio.dev355241.app334141;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed dates are stored as "yyyy-MM-dd HH:mm:ss" in UTC, so they sort as text and parseDate reads
 * them back.
 */
public final class DateUtils {

	private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * RFC 822 (RSS, after the day name is cut off; "yy" also takes four-digit years, "z" also
	 * takes +0000 offsets), ISO 8601 (Atom, dc:date; fractions of a second are cut off) and the
	 * stored form itself. A form without a zone is read as UTC.
	 */
	private static final String[] INPUT_FORMATS = {
		"d MMM yy HH:mm:ss z",
		"d MMM yy HH:mm z",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mmXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		STORED_FORMAT,
		"yyyy-MM-dd"
	};

	private static Date parse(String text, String format) {
		SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		parser.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = parser.parse(text, position);
		// Text left over means the form did not match the whole date
		return position.getIndex() == text.length() ? date : null;
	}

	private static String format(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(STORED_FORMAT, Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
	}

	public static String currentTimestamp() {
		return format(new Date());
	}

	/**
	 * Turns a feed date into the stored form; text no form reads is returned as it is.
	 */
	public static String normalize(String text) {
		String cleaned = text.trim().replaceFirst("^[A-Za-z]+,\\s*", "")
				.replaceFirst("(\\d\\d:\\d\\d:\\d\\d)[.,]\\d+", "$1");
		for (String format : INPUT_FORMATS) {
			Date date = parse(cleaned, format);
			if (date != null)
				return format(date);
		}
		return text;
	}

	/**
	 * Reads the stored form; null for anything else.
	 */
	public static Date parseDate(String text) {
		return parse(text, STORED_FORMAT);
	}

	/**
	 * Short text for how long before (or after) now the date is, such as "5 minutes ago".
	 */
	public static String formatRelative(Date date, Date now) {
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
				android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
