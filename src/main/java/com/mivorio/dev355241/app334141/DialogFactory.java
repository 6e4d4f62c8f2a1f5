package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

final class DialogFactory {
    /**
     * The About dialog: the app's name as title, its version name as message and an OK button.
     */
    static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(getVersionText(activity))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * The dialog is kept by the activity between showings, so its text is read again each time.
     */
    static void prepareDialog(Dialog dialog) {
        Context context = dialog.getContext();
        ((AlertDialog) dialog).setMessage(getVersionText(context));
    }

    private static String getVersionText(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getString(R.string.about_version, versionName);
    }
}
