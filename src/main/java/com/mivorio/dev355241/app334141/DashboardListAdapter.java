/*
 * Supplies one list row for each entry of a title string array, with a matching subtitle and a
 * thumbnail. The constructor reads both string arrays and builds an ImageLoader over a
 * ResourceSource for the context. getView then fills each row, reusing the ViewHolder of a
 * recycled row when one is passed in. A thumbnail found in the loader's cache is shown at once.
 * Otherwise a PendingLoad for that position is queued on the loader, its worker thread is started
 * or replaced, and the view shows no bitmap. releaseResources and refreshResources pass clear and
 * refresh calls through to the loader.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardListAdapter extends BaseAdapter {
  /**
   * These layout and view ids are protected and assigned in the constructor. A subclass can
   * reassign them after super() to point rows at another layout, as long as it does so before the
   * first getView.
   */
  protected int rowLayoutId;
  protected int thumbnailViewId;
  protected int titleViewId;
  protected int subtitleViewId;
  protected final LayoutInflater inflater;
  private final Context context;
  private String[] titles;
  private String[] subtitles;
  private ImageLoader imageLoader = null;
  private int defaultTextColor;
  private Bitmap placeholderBitmap = null;
  private TypedArray typedArray;

  public DashboardListAdapter(Context ctx) {

    context = ctx;
    inflater = LayoutInflater.from(ctx);

    rowLayoutId = R.layout.mivorio_dashboard_list_row;
    thumbnailViewId = R.id.dashboard_thumbnail;
    titleViewId = R.id.dashboard_title;
    subtitleViewId = R.id.dashboard_subtitle;

    Resources r = ctx.getResources();

    if (r != null) {
      titles = r.getStringArray(R.array.activity_titles);
      subtitles = r.getStringArray(R.array.activity_subtitles);
      imageLoader = new ImageLoader(new ImageLoader.ResourceSource(ctx), ctx);

      try {
        defaultTextColor = r.getColor(R.color.secondary_color);
      }
      catch (Resources.NotFoundException e) {
        defaultTextColor = 0xFF0084C1;
      }
    }
    else {
      defaultTextColor = 0xFF0084C1;
    }
  }

  /**
   * Ids are the positions themselves, and they stay stable because the title array is read only
   * once, in the constructor.
   */
  public boolean hasStableIds() {
    return true;
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * The row count comes from titles. getView indexes subtitles by the same position, so subtitles
   * must be at least as long as titles.
   */
  public int getCount() {
    return titles.length;
  }

  public Object getItem(int position) {
    return null;
  }

  static final class ViewHolder {
    TextView title = null;
    TextView subtitle = null;
    ImageView thumbnail = null;
    int position = 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder row;

    View result = convertView;

    // Only a freshly inflated row gets a new ViewHolder stored as its tag. A recycled convertView
    // already carries one from an earlier call.
    if (convertView == null) {
      result = inflater.inflate(rowLayoutId, parent, false);

      if (result != null) {
        row = new ViewHolder();
        row.title = (TextView)result.findViewById(titleViewId);
        row.subtitle = (TextView)result.findViewById(subtitleViewId);
        row.thumbnail = (ImageView)result.findViewById(thumbnailViewId);
        result.setTag(row);
      }
    }

    if (result != null) {
      row = (ViewHolder)result.getTag();
      if (row != null) {
        if (row.thumbnail != null) {
          ImageRequest imageRequest = new ImageRequest(row.thumbnail, position);
          // Ensure the correct thumbnail is lined up with the correct position
          row.thumbnail.setTag(position);
          Drawable cachedImage = null;
          if (imageLoader.cache.contains(position)) {
            cachedImage = imageLoader.cache.get(position);
          }

          if (cachedImage == null) {
            // Not cached yet: queue the thumbnail and make sure the loader thread runs
            ImageLoader.PendingLoad pendingLoad = imageLoader.new PendingLoad();
            pendingLoad.position = position;
            pendingLoad.request = imageRequest;
            imageLoader.pendingLoads.add(pendingLoad);
            // A Java Thread can be started only once. So a NEW thread is started, and a TERMINATED
            // one is replaced by a fresh thread over the same loader runnable. A thread in any
            // other state is left alone.
            if (imageLoader.workerThread.getState() == Thread.State.NEW) {
              imageLoader.workerThread.start();
            } else if (imageLoader.workerThread.getState() == Thread.State.TERMINATED) {
              imageLoader.workerThread = new Thread(imageLoader.loader);
              imageLoader.workerThread.start();
            }
          }

          if (cachedImage != null) {
            row.thumbnail.setImageDrawable(cachedImage);
            // The position tag is cleared once the cached image is set, so only thumbnails still
            // waiting for a load keep it.
            row.thumbnail.setTag(null);
          }
          else {
            row.thumbnail.setImageBitmap(null);
          }
        }

        if (row.subtitle != null) {
            String subtitle = subtitles[position];
            row.subtitle.setText(subtitles[position]);
            // GONE removes an empty subtitle from layout. VISIBLE is set back explicitly because a
            // recycled row may have been hidden for an earlier position.
            if (subtitle.equals("")) {
              row.subtitle.setVisibility(View.GONE);
            } else {
              row.subtitle.setVisibility(View.VISIBLE);
            }
        }

        if (row.title != null)
          row.title.setText(titles[position]);
      }
    }

    return result;
  }

  public final void releaseResources() {
    if (typedArray != null) {
      typedArray.recycle();
    }
    if (imageLoader != null) {
      imageLoader.clear();
    }
  }

  /**
   * Passes the Resources of the given context to the loader. A null context, loader or Resources
   * makes this do nothing.
   */
  public final void refreshResources(Context context) {

    if (context != null) {
      if (imageLoader != null) {
        Resources r = context.getResources();

        if (r != null)
          imageLoader.refresh(r);
      }
    }
  }
}
