/*
 * Builds one HTTP request from a URL and the name/value pairs added with AddParam. Execute sends
 * it and keeps the status code and body text for the getters. The pairs are URL-encoded in
 * insertion order and joined with '&': GET appends them to the URL's query and POST writes them as
 * a form body. Parameters and timeouts must be set before Execute, and its IOException reaches the
 * caller.
 */
package com.stepstone.base.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Calls the older service endpoints: the parameters go form-encoded, in the query for GET and in
 * the body for POST. Network failures are thrown to the caller.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private final URL url;
	/**
	 * Pairs are kept in insertion order, and repeated names are all sent.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	/**
	 * Both timeouts are in milliseconds: connect applies to opening the connection, socket to each
	 * read.
	 */
	private int timeoutConnection = 10000;
	private int timeoutSocket = 10000;
	private int responseCode;
	private String response;

	public RestClient(URL url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void setTimeoutConnection(int milliseconds) {
		timeoutConnection = milliseconds;
	}

	public void setTimeoutSocket(int milliseconds) {
		timeoutSocket = milliseconds;
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void Execute(RequestMethod method) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String[] param : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// The pair (q, "a b") becomes q=a+b, since URLEncoder turns spaces into plus signs; a
			// null name or value fails here.
			form.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}

		URL target = url;
		if (method == RequestMethod.GET && form.length() > 0) {
			target = new URL(url + (url.getQuery() == null ? "?" : "&") + form);
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		try {
			connection.setConnectTimeout(timeoutConnection);
			connection.setReadTimeout(timeoutSocket);
			connection.setRequestMethod(method.name());
			if (method == RequestMethod.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream body = connection.getOutputStream();
				body.write(form.toString().getBytes("UTF-8"));
				body.close();
			}
			responseCode = connection.getResponseCode();
			// For status codes of 400 and up the body comes from the error stream, which may be
			// null; readTextFile turns that into an empty response.
			InputStream stream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			response = Utils.readTextFile(stream);
		} finally {
			connection.disconnect();
		}
	}
}
