/*
 * Builds the same rows as DashboardListAdapter, then sets a selector drawable as the background of
 * each row on every getView call, so recycled rows get it too.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class SelectableDashboardAdapter extends DashboardListAdapter {
  public SelectableDashboardAdapter(Context ctx) {
    super(ctx);
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    View row = super.getView(position, convertView, parent);
    if (row != null) {
      row.setBackgroundResource(R.drawable.dash_list_selector_holo_light);
    }
    return row;
  }
}
