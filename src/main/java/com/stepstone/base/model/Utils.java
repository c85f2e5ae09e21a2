package com.stepstone.base.model;

import android.os.Bundle;
import android.util.Patterns;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers shared by the screens and tasks.
 */
public class Utils {

	public static boolean checkEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; no stream or a failed read gives "".
	 */
	public static String readTextFile(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n = inputStream.read(buffer); n >= 0; n = inputStream.read(buffer)) {
				outputStream.write(buffer, 0, n);
			}
			inputStream.close();
			return outputStream.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Wraps a value in a div of the given CSS class; an empty value gives no element at all.
	 */
	public static String getHtmlStringForElement(String value, String cssClass) {
		if (value == null || value.trim().length() == 0) {
			return "";
		}
		return "<div class='" + cssClass + "'>" + value + "</div>";
	}

	/**
	 * Collects the child elements of the service's message nodes, each under its tag name.
	 */
	public static Bundle parseMessage(NodeList messageNodes) {
		Bundle messages = new Bundle();
		for (int i = 0; i < messageNodes.getLength(); i++) {
			NodeList children = messageNodes.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					messages.putString(child.getNodeName(), child.getTextContent().trim());
				}
			}
		}
		return messages;
	}
}
