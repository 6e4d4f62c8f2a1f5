/*
 * Maps between the app's activity names, classes and titles, which live in two parallel
 * string-array resources where index i of each list describes the same screen, and wires them into
 * the action bar. Class entries are short names, made full by prefixing the package name and a
 * dot. The home button returns to a launcher activity named in a string resource, and a
 * list-navigation spinner starts other screens or helper classes by reflection.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.Assert;

final class ActivityNavigator {
    /**
     * Case-insensitive lookup in the class list. It returns the full name in the array's own
     * spelling, or an empty string when nothing matches. Every entry is checked, so if two differ
     * only in case the last one wins. Example: input "x" with entry "X" gives packageName + ".X".
     */
    static String resolveClassName(Context context, String resolveClassName) {
        String className = "";
        String[] classes = context.getResources().getStringArray(R.array.activity_classes);
        String fqClassName = context.getPackageName() + ".";
        for(String classname : classes) {
            if (resolveClassName.equalsIgnoreCase(classname)) className = fqClassName + classname;
        }
        return className;
    }

    /**
     * Compares the running context's class exactly against each full name. It returns the list
     * position, which also indexes the title list, or -1 when the class is not listed.
     */
    static int indexOfCurrentActivity(Context context) {
        int i=0;
        String[] classes = context.getResources().getStringArray(R.array.activity_classes);
        String className = context.getClass().getName();
        String fqClassName = context.getPackageName() + ".";
        for(String classname : classes) {
            if (className.equals(fqClassName + classname)) return i;
            i++;
        }
        return -1;
    }

    /**
     * Returns an empty string for -1 or any index past the array, so a result of
     * indexOfCurrentActivity can be passed in directly.
     */
    static String getActivityTitle(Context context, int index) {
        String title = "";
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        if (titles != null && index >= 0 && index < titles.length) title = titles[index];
        return title;
    }

    /**
     * Returns null when the launcher name resource is empty, when the class cannot be loaded or is
     * not an Activity, or when the caller already is the launcher.
     */
    private static Intent buildLauncherIntent(Context context) {
        Intent intent = null;
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        String launcherName = context.getResources().getString(R.string.activity_launcher_name);
        Class<?> launcherClass = null;
        if (!launcherName.equals("")) {
            String fqLauncherName = packageName + "." + launcherName;
            try {
                launcherClass = Class.forName(fqLauncherName);
                if (Activity.class.isAssignableFrom(launcherClass)) {
                    if (!className.equals(launcherClass.getName())) {
                        intent = new Intent(context, launcherClass);
                        // CLEAR_TOP finishes the activities stacked above an existing launcher
                        // instead of starting a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    static void inflateMenus(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
    }
    
    /**
     * Returns true only when the item was acted on. It returns false for unknown ids, and for home
     * when no launcher intent can be built, so the caller can pass the item on.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent myIntent = buildLauncherIntent(activity);
            if (myIntent != null) {
                activity.startActivity(myIntent);
            }
            else {
                success = false;
            }
            break;
        case R.id.preferences:
            Intent intent = new Intent(activity, MivorioPreferencesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            break;
        case R.id.about:
            activity.showDialog(0);
            break;
        default:
            success = false;
        }
        return success;
    }

    /**
     * Enabling the home button makes its clicks arrive as android.R.id.home, which
     * handleOptionsItem answers. The title is shown only when showIcon is true.
     */
    static void setupHomeUp(ActionBar actionBar, boolean showIcon) {
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(showIcon);
        }
    }

    static void setTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    static void selectNavigationItem(ActionBar actionBar, int index) {
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(index);
        }
    }

    /**
     * myIndex is this screen's position and must not be negative. After every launch attempt other
     * than starting an Activity, the selection goes back to myIndex so the spinner keeps showing
     * the current screen.
     */
    static void setupTitleSpinner(final ActionBar actionBar, final int myIndex) {
        Assert.assertTrue(myIndex >= 0);
        if (actionBar != null) {
            final Context themedContext = actionBar.getThemedContext();
            ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(themedContext, R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
            list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
          
                final String[] titles = themedContext.getResources().getStringArray(R.array.activity_titles);
                final String[] classes = themedContext.getResources().getStringArray(R.array.activity_classes);
                final String packageName = themedContext.getPackageName();

                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    String title = titles[itemPosition];
                    // Picking the current position does nothing, so the resets to myIndex below do
                    // not launch anything again.
                    if(itemPosition != myIndex) {
                        if (itemPosition < classes.length) {
                            String className = packageName + "." + classes[itemPosition];
                            Class<?> toLaunch = null;
                            try {
                                toLaunch = Class.forName(className);
                                if (Activity.class.isAssignableFrom(toLaunch)) {
                                    Intent intent = new Intent(themedContext, toLaunch);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    themedContext.startActivity(intent);
                                }
                                else {
                                    // A class that is not an Activity is built with its
                                    // no-argument constructor. Each declared method named
                                    // runIntent is then called with the context, and exceptions
                                    // thrown inside it are printed.
                                    Object instance = toLaunch.newInstance();
                                    for (Method method : toLaunch.getDeclaredMethods()) {
                                        if (method.getName().equals("runIntent")) {
                                            try {
                                                method.invoke(instance, themedContext);
                                                actionBar.setSelectedNavigationItem(myIndex);
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                                actionBar.setSelectedNavigationItem(myIndex);
                                            }
                                        }
                                    }
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(themedContext, "Unknown class '" + className + "' for '" + title + "' activity.", Toast.LENGTH_SHORT).show();
                                actionBar.setSelectedNavigationItem(myIndex);
                            } catch (InstantiationException e) {
                                actionBar.setSelectedNavigationItem(myIndex);
                            } catch (IllegalAccessException e) {
                                actionBar.setSelectedNavigationItem(myIndex);
                            }
                        }
                        else {
                            // Reached when the title list is longer than the class list. For
                            // example, five titles and four classes make position 4 land here.
                            Toast.makeText(themedContext, "The '" + title + "' activity does not exist yet.", Toast.LENGTH_SHORT).show();
                            actionBar.setSelectedNavigationItem(myIndex);
                        }
                    }
                    return true;
                }
            });
        }
    }
}
