package com.velvivan.Utilities;

import android.app.ProgressDialog;
import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the clinic web service: every request is a POST, either the JSON envelope
 * {data, action, status} or a multipart form. Also shows the one progress dialog of the app.
 */
public class ContainerClass {

	private static ProgressDialog progressDialog;

	/** Posts the JSON envelope. Returns the answer's stream, or null when there is no answer. */
	public InputStream connectionEstablished(String url, JSONObject envelope) {
		return post(url, new StringEntity(envelope.toString(), ContentType.APPLICATION_JSON));
	}

	/** Posts the multipart form. Returns the answer's stream, or null when there is no answer. */
	public InputStream connectionEstablished(String url, MultipartEntity entity) {
		return post(url, entity);
	}

	private InputStream post(String url, HttpEntity entity) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads the whole answer as UTF-8 text; "" when it cannot be read. */
	public String converResponseToString(InputStream is) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			is.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Shows the progress dialog with the message, replacing one already showing. */
	public static void viewProgressVisible(Context context, String message) {
		viewProgressGone();
		progressDialog = ProgressDialog.show(context, null, message, true, false);
	}

	public static void viewProgressGone() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}
}
