package org.renbenex.hapi;

/** Failure of a hAPI operation: a request that could not be made or got a non-2xx reply, or an encoding error. */
public class MHHapiException extends Exception {

	public MHHapiException(String message) {
		super(message);
	}

	public MHHapiException(String message, Throwable cause) {
		super(message, cause);
	}
}
