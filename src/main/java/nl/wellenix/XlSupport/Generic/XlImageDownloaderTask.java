/*
 * Fetches an image over HTTP on a background thread, decodes it, and on the UI thread either puts
 * it in the view or reports to an optional listener. doInBackground stores any exception in
 * m_Exception and returns null, so onPostExecute, which runs after it, tells failure from success
 * by the null bitmap alone.
 */
package nl.wellenix.XlSupport.Generic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.wellenix.android.map.XlHelper;

/**
 * Downloads an image, optionally crops it to a circle, and shows it in an ImageView.
 */
public class XlImageDownloaderTask extends AsyncTask<String, Void, Bitmap>
{
	/**
	 * After each completed download onPostExecute calls one of these on the UI thread, when a
	 * listener was given.
	 */
	public interface XlImageDownloaderTaskListener
	{
		void onDownloadFinished();
		void onDownloadFailed(Exception ex);
	}

	private final ImageView m_ImageView;
	private final String m_Url;
	private final boolean m_AsCircle;
	private final XlImageDownloaderTaskListener m_Listener;
	private Exception m_Exception;

	public XlImageDownloaderTask(ImageView imageView, String url, boolean asCircle, Context context)
	{
		this(imageView, url, asCircle, context, null);
	}

	public XlImageDownloaderTask(ImageView imageView, String url, boolean asCircle, Context context, XlImageDownloaderTaskListener listener)
	{
		m_ImageView = imageView;
		m_Url = url;
		m_AsCircle = asCircle;
		m_Listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... urls)
	{
		try
		{
			// A URL passed to execute takes precedence over the one given to the constructor;
			// execute() with no arguments uses m_Url.
			HttpURLConnection connection = (HttpURLConnection)new URL(urls.length > 0 ? urls[0] : m_Url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data it cannot decode; that becomes an exception so the
			// listener gets a cause.
			if (bitmap == null)
				throw new java.io.IOException("Not an image: " + m_Url);
			return m_AsCircle ? XlHelper.getCircleBitmap(bitmap) : bitmap;
		}
		catch (Exception ex)
		{
			m_Exception = ex;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			if (m_Listener != null)
				m_Listener.onDownloadFailed(m_Exception);
			return;
		}
		m_ImageView.setImageBitmap(bitmap);
		if (m_Listener != null)
			m_Listener.onDownloadFinished();
	}
}
