package com.mivorio.dev355241.app334141;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

/**
 * One article page: the entry's title and formatted date above an ExtendedWebView that shows the
 * entry's content as HTML or, when links open in the app and the entry has one, the linked page.
 */
public class RSSContentFragment extends SherlockFragment {

	private String title = "";
	private String link = "";
	private String content = "";
	private String formattedDate = "";
	private boolean openLinkInApp = false;
	private ExtendedWebView webView = null;

	private static final String ARG_TITLE = "title";
	private static final String ARG_LINK = "link";
	private static final String ARG_CONTENT = "content";
	private static final String ARG_FORMATTED_DATE = "FORMATTED_DATE";
	private static final String ARG_OPEN_LINK_IN_APP = "OPEN_LINK_IN_APP";

	/**
	 * All values go into the arguments bundle so they survive the fragment being recreated;
	 * onCreate reads them back and turns null strings into "".
	 */
	public static RSSContentFragment newInstance(String title, String link,
			String content, String formattedDate, boolean openLinkInApp) {
		RSSContentFragment fragment = new RSSContentFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_LINK, link);
		args.putString(ARG_CONTENT, content);
		args.putString(ARG_FORMATTED_DATE, formattedDate);
		args.putBoolean(ARG_OPEN_LINK_IN_APP, openLinkInApp);
		fragment.setArguments(args);
		return fragment;
	}

	public RSSContentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			title = args.getString(ARG_TITLE, "");
			link = args.getString(ARG_LINK, "");
			content = args.getString(ARG_CONTENT, "");
			formattedDate = args.getString(ARG_FORMATTED_DATE, "");
			openLinkInApp = args.getBoolean(ARG_OPEN_LINK_IN_APP, false);
		}
		// The activity inflates the menu; the fragment only answers its refresh item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rss_content_fragment,
				container, false);
		TextView textView = (TextView) rootView.findViewById(R.id.title);
		textView.setText(title);
		textView = (TextView) rootView.findViewById(R.id.date);
		textView.setText(formattedDate);
		webView = (ExtendedWebView) rootView.findViewById(R.id.contentWebView);
		if (openLinkInApp && !link.equals("")) {
			// The client keeps the linked page and its redirects inside this web view.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(link);
		} else {
			// The link is the base URL, so relative links and images in the content resolve
			// against the entry's page.
			webView.loadDataWithBaseURL(link, content, "text/html", "utf-8", null);
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
