package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class BrowserLauncher {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Accepts links into a bundled page folder: file:///android_asset/<Folder>/<page>.
     */
    static boolean canHandle(String url) {
        return url != null && url.startsWith(ASSET_PREFIX)
                && url.indexOf('/', ASSET_PREFIX.length()) > ASSET_PREFIX.length();
    }

    /**
     * Opens the section whose class is named by the link's folder at the linked page. Returns false
     * when no section matches or the folder is the current activity's own, so the page loads in
     * place.
     */
    static boolean handleUrl(Activity activity, String url) {
        String path = url.substring(ASSET_PREFIX.length());
        int slash = path.indexOf('/');
        String className = ActivityNavigator.resolveClassName(activity, path.substring(0, slash));
        if (className.equals("") || className.equals(activity.getClass().getName())) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every web section loads this page under its own asset folder.
        intent.putExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE", path.substring(slash));
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the URL in another app; ActivityNotFoundException reaches the caller when none takes
     * it.
     */
    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
