/*
 * Builds an AlertDialog whose content is a custom inflated layout with a forced inverse
 * background. setMessage is redirected into that layout's message TextView, so callers still set
 * the text the usual way.
 */
package com.stepstone.base;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class WhiteAlertDialog extends AlertDialog{
	private View _layout;
	private TextView _messageView;

	public WhiteAlertDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_layout = inflater.inflate(R.layout.alert_dialog, null);
		_messageView = (TextView) _layout.findViewById(R.id.alertDialogMessageView);
		setView(_layout);
		setInverseBackgroundForced(true);
	}
	
	@Override
	public void setMessage(CharSequence message) {
		_messageView.setText(message);
	}

}
