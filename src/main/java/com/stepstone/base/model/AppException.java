package com.stepstone.base.model;

/**
 * A failure of an application task that the screen reports to the user.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
