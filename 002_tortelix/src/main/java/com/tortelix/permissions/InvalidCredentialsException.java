/*
 * A checked exception whose message describes the faulty credential string.
 */
package com.tortelix.permissions;

/**
 * Thrown by Credentials when a stored credential string lacks one of its fields.
 */
public class InvalidCredentialsException extends Exception {

	private static final long serialVersionUID = 5412079436113385064L;

	public InvalidCredentialsException(String message) {
		super(message);
	}
}
