package com.stepstone.base.toolbox;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to the job service that can carry extra headers, such as the Basic credentials.
 */
public class StepstoneJsonObjectRequest extends JsonObjectRequest {

	private final Map<String, String> headers = new HashMap<String, String>();

	public StepstoneJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * The root of the service's API on the given host, over https, asking for answers in the given
	 * language; callers append the "m/api/..." path. The environment is already part of the host.
	 */
	public static Uri.Builder getBaseUri(String serviceHost, String environment, String language) {
		return new Uri.Builder().scheme("https").encodedAuthority(serviceHost).appendQueryParameter("lang", language);
	}
}
