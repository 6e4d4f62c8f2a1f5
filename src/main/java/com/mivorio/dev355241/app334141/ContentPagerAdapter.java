/*
 * Pager adapter shared by the content screens: one page per row of the channel's entry cursor.
 * Each page's fragment comes from the subclass's createFragment, called with the cursor moved to
 * that page's row.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class ContentPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * The activity's own cursor, so getItem moves the same cursor the activity reads.
     */
    private Cursor cursor;

    public ContentPagerAdapter(Context ctx, FragmentManager fm, Cursor cursor)
    {
        super(fm);
        this.cursor = cursor;
    }

    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public Fragment getItem(int position)
    {
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount()
    {
        return (cursor != null) ? cursor.getCount() : 0;
    }
}
