/*
 * Sends HTTP GET and form-encoded POST requests and returns the response body as a UTF-8 string.
 * GetRequest runs on the caller's thread. Each async variant starts a new thread that calls
 * Request and then tells every registered listener about the outcome through DataReceived or
 * ErrorConnection. That notice runs on the worker thread, or is posted to the main looper for
 * PostRequestAsyncSafe. One instance shares its listeners across all of its requests.
 */
package com.valvizo.sismografo;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Chiamate HTTP ai servizi web. Le chiamate asincrone passano la risposta ai listener sul thread
 * di lavoro; PostRequestAsyncSafe la passa sul thread principale. Gli errori vanno a
 * ErrorConnection.
 */
public class JsonCaller {

	public interface IdataReceived {
		void DataReceived(Object sender, String data);
		void ErrorConnection(Object sender, Throwable e);
	}

	/**
	 * Every listener here hears about every completed request, in the order they were added. No
	 * listener is ever removed.
	 */
	private ArrayList<IdataReceived> m_listeners = new ArrayList<IdataReceived>();

	public void AddListener(IdataReceived listener) {
		m_listeners.add(listener);
	}

	// Restituisce il corpo della risposta; uno stato di errore o un server irraggiungibile lanciano
	public String GetRequest(String url) throws IOException {
		return Request(url, null);
	}

	public void GetRequestAsync(String url) {
		RequestAsync(url, null, false);
	}

	// I parametri arrivano gia' nella forma "chiave=valore&chiave=valore"
	public void PostRequestAsync(String url, String params) {
		RequestAsync(url, params, false);
	}

	public void PostRequestAsyncSafe(String url, String params) {
		RequestAsync(url, params, true);
	}

	private void RequestAsync(final String url, final String params, final boolean mainThread) {
		new Thread(new Runnable() {
			public void run() {
				Runnable notify;
				// Catching Throwable sends every failure to ErrorConnection instead of ending the
				// thread silently. This covers a bad URL, an unreachable host and a status of 300
				// or more.
				try {
					final String data = Request(url, params);
					notify = new Runnable() {
						public void run() {
							for (IdataReceived listener : m_listeners)
								listener.DataReceived(JsonCaller.this, data);
						}
					};
				} catch (final Throwable e) {
					notify = new Runnable() {
						public void run() {
							for (IdataReceived listener : m_listeners)
								listener.ErrorConnection(JsonCaller.this, e);
						}
					};
				}
				// With mainThread set, listeners run on the main looper and may touch views.
				// Otherwise they run on this worker thread.
				if (mainThread)
					new Handler(Looper.getMainLooper()).post(notify);
				else
					notify.run();
			}
		}).start();
	}

	private String Request(String url, String params) throws IOException {
		// A null params keeps the default GET. A non-null value switches to POST and writes the
		// params as the request body.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Statuses of 300 and up become an IOException that carries the code and the URL, so
			// an error page never reaches listeners as data.
			if (status >= 300)
				throw new IOException("HTTP " + status + ": " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Reads in 4 KB chunks until end of stream, then decodes all the bytes at once. This
			// way a UTF-8 character split across two chunks is still decoded correctly.
			while ((n = in.read(b)) != -1)
				buffer.write(b, 0, n);
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			// Runs on both success and exception, so the connection is always released.
			conn.disconnect();
		}
	}
}
