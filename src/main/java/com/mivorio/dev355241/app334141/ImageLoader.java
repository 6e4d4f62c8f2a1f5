package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads the dashboard thumbnails off the UI thread. The adapter queues PendingLoads and starts
 * workerThread; the loader waits on the queue, caches each icon and sets it on its view.
 */
final class ImageLoader {
    final Cache cache = new Cache();
    final LinkedBlockingQueue<PendingLoad> pendingLoads = new LinkedBlockingQueue<PendingLoad>();
    final Runnable loader = new Runnable() {
        public void run() {
            // The thread waits for loads until clear() interrupts it; the adapter then starts a new
            // one for later loads.
            while (!Thread.currentThread().isInterrupted()) {
                PendingLoad pendingLoad;
                try {
                    pendingLoad = pendingLoads.take();
                } catch (InterruptedException e) {
                    return;
                }
                final ImageRequest request = pendingLoad.request;
                Drawable drawable = cache.get(pendingLoad.position);
                if (drawable == null) {
                    drawable = source.getDrawable(pendingLoad.position);
                    cache.put(pendingLoad.position, drawable);
                }
                final Drawable image = drawable;
                handler.post(new Runnable() {
                    public void run() {
                        // A recycled view may show another position by now.
                        if (Integer.valueOf(request.position).equals(request.imageView.getTag())) {
                            request.imageView.setImageDrawable(image);
                        }
                    }
                });
            }
        }
    };
    Thread workerThread = new Thread(loader);
    private final ResourceSource source;
    private final Handler handler;

    ImageLoader(ResourceSource source, Context context) {
        this.source = source;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Drops queued loads and cached icons.
     */
    void clear() {
        workerThread.interrupt();
        pendingLoads.clear();
        cache.clear();
    }

    /**
     * Reads icons from the given Resources from now on; icons cached from the old ones are dropped.
     */
    void refresh(Resources resources) {
        source.resources = resources;
        cache.clear();
    }

    final class PendingLoad {
        int position;
        ImageRequest request;
    }

    /**
     * Icons by position, shared by the UI thread and the loader thread.
     */
    static final class Cache {
        private final SparseArray<Drawable> drawables = new SparseArray<Drawable>();

        synchronized boolean contains(int position) {
            return drawables.get(position) != null;
        }

        synchronized Drawable get(int position) {
            return drawables.get(position);
        }

        synchronized void put(int position, Drawable drawable) {
            drawables.put(position, drawable);
        }

        synchronized void clear() {
            drawables.clear();
        }
    }

    /**
     * Gives the icon for a position from the resource array activity_icons.
     */
    static final class ResourceSource {
        private volatile Resources resources;

        ResourceSource(Context context) {
            resources = context.getResources();
        }

        Drawable getDrawable(int position) {
            TypedArray icons = resources.obtainTypedArray(R.array.activity_icons);
            Drawable drawable = icons.getDrawable(position);
            icons.recycle();
            return drawable;
        }
    }
}
