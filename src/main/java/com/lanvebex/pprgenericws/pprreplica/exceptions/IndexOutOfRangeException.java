package com.lanvebex.pprgenericws.pprreplica.exceptions;

/**
 * Unchecked exception thrown for an index outside a collection.
 */
public class IndexOutOfRangeException extends RuntimeException {
	public IndexOutOfRangeException (String message) {
		super (message);
	}
}
