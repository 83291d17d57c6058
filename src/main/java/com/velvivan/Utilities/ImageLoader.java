package com.velvivan.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image URL into a view off the main thread. Loaded images are kept in memory and as
 * files in the app's external cache dir, which other apps such as a mail app can read, or the
 * private one where there is no external one ("images", one file per URL, named by the URL's
 * hash code). Every loader uses the same files, so getCachedBitmap finds what any loader has
 * fetched.
 */
public class ImageLoader {
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
	private final Map<View, String> views = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final File cacheDir;
	private final Context context;
	private final Drawable placeholder;

	/** placeholder: shown while an image loads; null shows nothing. */
	public ImageLoader(Context context, Drawable placeholder) {
		this.context = context;
		this.placeholder = placeholder;
		File dir = context.getExternalCacheDir();
		cacheDir = new File(dir != null ? dir : context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		load(url, imageView, null);
	}

	/** As DisplayImage(url, imageView), and adds the Uri of the image's cached file to uris once loaded. */
	public void DisplayImage(String url, ImageView imageView, ArrayList<Uri> uris) {
		load(url, imageView, uris);
	}

	/** The image of the URL from memory or the file cache, without fetching it; null if not there. */
	public Bitmap getCachedBitmap(String url) {
		Bitmap bitmap = memoryCache.get(url);
		File file = fileFor(url);
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	protected void load(String url, View view, ArrayList<Uri> uris) {
		views.put(view, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(view, new BitmapDrawable(context.getResources(), bitmap));
			if (uris != null)
				uris.add(Uri.fromFile(fileFor(url)));
			return;
		}
		if (placeholder != null)
			show(view, placeholder);
		new PhotoLoader(url, view, uris).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void show(View view, Drawable drawable) {
		((ImageView) view).setImageDrawable(drawable);
	}

	private File fileFor(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	class PhotoLoader extends AsyncTask<Void, Void, Bitmap> {
		String url;
		View view;
		ArrayList<Uri> uris;

		PhotoLoader(String url, View view, ArrayList<Uri> uris) {
			this.url = url;
			this.view = view;
			this.uris = uris;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = getCachedBitmap(url);
			if (bitmap != null)
				return bitmap;
			try {
				// Written to a temporary file first, so a half-written file is never read as the image.
				File temp = File.createTempFile("load", null, cacheDir);
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(temp);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				temp.renameTo(fileFor(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getCachedBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			if (uris != null)
				uris.add(Uri.fromFile(fileFor(url)));
			// A recycled row may have been given another URL meanwhile.
			if (url.equals(views.get(view)))
				show(view, new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
