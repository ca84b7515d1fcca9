/*
 * An unchecked exception that carries only a message, with no cause.
 */
package org.renbenex.medtracker.exception;

public class MTRuntimeException extends RuntimeException {

	public MTRuntimeException(String message) {
		super(message);
	}
}
