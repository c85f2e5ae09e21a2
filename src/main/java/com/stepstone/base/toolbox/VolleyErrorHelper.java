/*
 * Maps an error to dialog text, checking cases in a fixed order. The two known marker strings get
 * their resource texts, and any other string is returned as it is. Timeout and network failures
 * get the no-connection text. A failed response gets the non-empty message field of its JSON body.
 * Everything else, including null and bodies that are not JSON, gets the generic error text.
 */
package com.stepstone.base.toolbox;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.stepstone.base.R;
import com.stepstone.base.Static.Static;

import org.json.JSONObject;

/**
 * Turns a failed request, or a message already made from one, into the text of the error
 * dialogs.
 */
public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof String) {
			if (Static.ERROR_MESSAGE_NO_CONNECTION.equals(error)) {
				return context.getString(R.string.alert_dialog_error_message_no_connection);
			}
			if (Static.ERROR_MESSAGE_OTHER.equals(error)) {
				return context.getString(R.string.alert_dialog_error_message_other);
			}
			// A string matching neither marker is taken as ready-made text.
			return (String) error;
		}
		if (error instanceof TimeoutError || error instanceof NetworkError) {
			return context.getString(R.string.alert_dialog_error_message_no_connection);
		}
		if (error instanceof VolleyError) {
			NetworkResponse response = ((VolleyError) error).networkResponse;
			if (response != null && response.data != null) {
				try {
					// A body like {"message":"Offer expired"} yields that text; a missing field
					// gives an empty string and falls through to the generic text.
					String message = new JSONObject(new String(response.data, "UTF-8")).optString("message");
					if (message.length() > 0) {
						return message;
					}
				} catch (Exception e) {
					// not the service's JSON: the generic text below
				}
			}
		}
		return context.getString(R.string.error_generic_error);
	}
}
