package com.lanvebex.pprgenericws.pprreplica.exceptions;

/**
 * Unchecked exception thrown by the <code>ModelSet</code>.
 */
public class DuplicateNameException extends RuntimeException {
	public DuplicateNameException () {
	}
}
