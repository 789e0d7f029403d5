/*
 * Fetches one image off the UI thread and shows it. doInBackground opens and decodes only the
 * first URL, and onPostExecute, which AsyncTask runs on the main thread, puts the bitmap into the
 * view given to the constructor.
 */
package com.valvizo.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Scarica l'immagine all'indirizzo dato e la mette nella ImageView.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView m_imageView;

	public DownloadImageTask(ImageView imageView) {
		m_imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Any failure to open, read or decode gives null, and onPostExecute then leaves the view
		// unchanged.
		try {
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null)
			m_imageView.setImageBitmap(result);
	}
}
