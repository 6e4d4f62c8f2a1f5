/*
 * Downloads one feed per intent on the IntentService worker thread and parses it with a rule-based
 * XML parser into a FeedItem tied to the content resolver and a channel id, with start and finish
 * broadcasts around the work. Intent extras pick the path: a Flickr activity feed uses RSS 2.0
 * rules only, while other feeds have their first 1024 bytes sniffed for RDF, Atom or RSS markers
 * to choose rule sets. Errors become toasts posted to a Handler made in onCreate. The parser sits
 * in a static field so onDestroy can stop a parse in progress.
 */
package com.mivorio.dev355241.app334141;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.xml.parser.RuleParser;
import com.xml.parser.rules.Rule;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
	/**
	 * Set while a parse runs and cleared after each intent; onDestroy calls stop() on it if it is
	 * still set.
	 */
	private static RuleParser<FeedItem> parser = null;
	/**
	 * Raised before each fetch and lowered after it; FEED_PROCESSED is broadcast only when it
	 * falls back to zero.
	 */
	private static int activeRequests = 0;
	private long channelId = -1;
	private String url = "";
	private WeakReference<Handler> handlerRef = null;
	private FeedItem feedItem = null;
	/**
	 * Helper that fills a list with the Rule objects for each feed format.
	 */
	private FeedRules rules = new FeedRules();

	public RssService() {
		super("RssService");
	}

	/**
	 * The toast is posted to the Handler created in onCreate, so it runs on that thread; nothing
	 * happens once the handler is gone.
	 */
	private void showToast(String msg) {
		if (handlerRef != null) {
			Handler handler = handlerRef.get();
			if (handler != null) {
				handler.post(new ToastRunnable(msg));
			}
		}
	}

	private final class ToastRunnable implements Runnable {
		String msg;

		public ToastRunnable(String msg) {
			this.msg = msg;
		}

		@Override
		public final void run() {
			Toast.makeText(RssService.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without extras do no work and send no broadcasts.
		Bundle extras = intent.getExtras();
		url = "";
		if (extras != null) {
			channelId = extras.getLong("CHANNEL_ID", 0);
			url = extras.getString("URL");
			boolean mediaSupport = extras.getBoolean(
					"MEDIA_SUPPORT", false);
			boolean flickrActivityFeed = extras.getBoolean(
					"FLICKR_ACTIVITY", false);
			boolean youtubeFeed = extras
							.getBoolean("YOU_TUBE_FEED", false);
			// Pinterest is detected only by the host name appearing in the URL.
			boolean pinterestFeed = url != null
					&& !url.equals("")
					&& url.contains("www.pinterest.com");

			// YouTube feeds turn off general media rules, but FeedItem below still gets true
			// through the youtubeFeed term.
			if (youtubeFeed) {
				mediaSupport = false;
			}

			// FEED_STARTING carries the URL and STARTING=true so listeners can show progress for
			// this feed.
			Intent notificationIntent = new Intent();
			notificationIntent
					.setAction("com.mivorio.dev355241.app334141.intent.action.FEED_STARTING");
			notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
			notificationIntent.putExtra("URL", url);
			notificationIntent.putExtra("STARTING",
					true);
			sendBroadcast(notificationIntent);
			++activeRequests;
			if (flickrActivityFeed) {
				feedItem = new FeedItem(getContentResolver(), channelId, true,
						false);
				System.setProperty("httpclient.useragent",
						"com.mivorio.dev355241.app334141");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpResponse response;
				try {
					HttpGet get = new HttpGet(url);
					// SO_TIMEOUT is the socket read timeout in milliseconds.
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
							new Integer(10000)); // 10 second
					// Redirects are followed, so a feed that has moved is read from its new address.
					HttpClientParams.setRedirecting(params, true);
					response = client.execute(get);
					InputStream content = response.getEntity().getContent();
					PushbackInputStream pis = null;
					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						// The body is unzipped only when the server declares gzip in
						// Content-Encoding.
						content = new GZIPInputStream(content);
					}
					try {
						pis = new PushbackInputStream(content, 1024);
						ArrayList<Rule<FeedItem>> list = new ArrayList<Rule<FeedItem>>();
						rules.addRules(list, new FeedRules.Rss20Rules(true), true, false,
								false);
						Rule[] rules = list.toArray(new Rule[list.size()]);
						parser = new RuleParser<FeedItem>(rules);
						parser.parse(pis, feedItem);
					} catch (com.xml.parser.ParserException e) {
						showToast(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						showToast(getString(R.string.error_parsing_xml));
					} finally {
						// Both the wrapper and the raw stream are closed, whether parsing
						// succeeded or not.
						if (pis != null)
							pis.close();
						content.close();
					}
				} catch (UnknownHostException e) {
					showToast(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					showToast(e.getMessage());
				} catch (IllegalArgumentException e) {
					showToast(e.getMessage());
				} catch (IllegalStateException e) {
					showToast(getString(R.string.invalid_url_unable_to_process_data));
				}
				// Reached after success or any of the caught errors, so connections are released
				// for each intent.
				client.getConnectionManager().shutdown();
			} else {
				feedItem = new FeedItem(getContentResolver(), channelId,
						mediaSupport || youtubeFeed, pinterestFeed);
				System.setProperty("httpclient.useragent",
						"Mozilla/5.0 (com.mivorio.dev355241.app334141)");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpResponse response;
				try {
					HttpGet get = new HttpGet(url);
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
							new Integer(10000));
					params.setParameter("http.useragent",
							"Mozilla/5.0 (com.mivorio.dev355241.app334141)");
					HttpClientParams.setRedirecting(params, true);
					response = client.execute(get);
					InputStream content = response.getEntity().getContent();
					PushbackInputStream pis = null;
					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						content = new GZIPInputStream(content);
					}
					try {
						{

							// FullSkipInputStream sits under the pushback buffer, so skips
							// requested through it run to completion.
							FullSkipInputStream fulled = new RssService.FullSkipInputStream(
									content);
							pis = new PushbackInputStream(fulled, 1024);

							// Peek at the start of the document to detect the feed format
							byte[] firstBit = new byte[1024];
							// One read may return fewer than 1024 bytes, and the unfilled tail
							// stays zero, which cannot match a marker. A document starting
							// "<?xml?><feed xmlns=" sets bAtom; a marker past the bytes read is
							// missed.
							int amountRead = pis.read(firstBit);
							String firstBitStr = new String(firstBit);
							boolean bRDF = firstBitStr.contains("<rdf:RDF");
							boolean bAtom = firstBitStr.contains("<feed");
							boolean bRSS = firstBitStr.contains("<rss");
							if (amountRead > 0) {
								// Pushing back exactly the bytes read lets the parser see the
								// document from its first byte; the 1024-byte pushback capacity
								// fits a full buffer.
								pis.unread(firstBit, 0, amountRead);
							}

							// With no marker found, both RSS and Atom rules are tried.
							if (!bRDF && !bAtom && !bRSS) {
								bRSS = true;
								bAtom = true;
							}
							ArrayList<Rule<FeedItem>> list = new ArrayList<Rule<FeedItem>>();
							{
								// RDF documents also get the Netscape rules, so both rule sets
								// apply to the same stream.
								if (bRDF) {
									rules.addRules(list, new FeedRules.RdfRules(), mediaSupport,
											youtubeFeed, true);
									rules.addRules(list, new FeedRules.NetscapeRules(), mediaSupport,
											youtubeFeed, true);
								}
								if (bRSS) {
									rules.addRules(list, new FeedRules.Rss20Rules(mediaSupport),
											mediaSupport, youtubeFeed, true);
								}
								if (bAtom) {
									rules.addRules(list, new FeedRules.AtomRules(), mediaSupport,
											youtubeFeed, true);
								}
							}

							Rule[] rules = list
									.toArray(new Rule[list.size()]);
							parser = new RuleParser<FeedItem>(rules);
							parser.parse(pis, feedItem);
						}
					} catch (com.xml.parser.ParserException e) {
						showToast(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						showToast(getString(R.string.error_parsing_xml));
					} finally {
						if (pis != null)
							pis.close();
						content.close();
					}
				} catch (UnknownHostException e) {
					showToast(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					showToast(e.getMessage());
				} catch (IllegalArgumentException e) {
					showToast(e.getMessage());
				} catch (IllegalStateException e) {
					showToast(getString(R.string.invalid_url_unable_to_process_data));
				}
				client.getConnectionManager().shutdown();
			}
			// Each intent reaches this point whatever the fetch outcome, apart from exceptions not
			// caught above.
			--activeRequests;
			if (activeRequests == 0) {
				Intent finishedIntent = new Intent();
				finishedIntent
						.setAction("com.mivorio.dev355241.app334141.intent.action.FEED_PROCESSED");
				finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				finishedIntent.putExtra("URL", url);
				finishedIntent.putExtra("STARTING",
						false);
				sendBroadcast(finishedIntent);
			}
			// Cleared so onDestroy does not stop a parser that has already finished.
			if (parser != null) {
				parser = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Read once, as the worker thread may clear the field at any time.
		RuleParser<FeedItem> running = parser;
		if (running != null) {
			// Asks the running parse to end.
			running.stop();
			parser = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so the Handler posts toasts to the main looper.
		handlerRef = new WeakReference<Handler>(new Handler());
	}

	/**
	 * Input stream whose skip() keeps skipping until the requested number of
	 * bytes has been skipped or the end of the stream is reached.
	 */
	static final class FullSkipInputStream extends FilterInputStream {

		public FullSkipInputStream(InputStream in) {
			super(in);
		}

		@Override
		public final long skip(long numChars) throws IOException {
			long totalSkipped = 0;
			while (totalSkipped < numChars) {
				long skipped = in.skip(numChars - totalSkipped);
				// A zero skip can happen before the end of the stream, so one read() tells the two
				// apart: -1 returns the count so far, while a byte counts as one skipped. For
				// example, with numChars 10, skips of 4, then 0 with a byte read, give 5 and the
				// loop continues.
				if (skipped == 0) {
					// Try reading a char to see if we are at the end of the
					// stream
					if (read() < 0) {
						return totalSkipped;
					} else {
						skipped = 1;
					}
				}
				totalSkipped += skipped;
			}
			return totalSkipped;
		}

	}

}
