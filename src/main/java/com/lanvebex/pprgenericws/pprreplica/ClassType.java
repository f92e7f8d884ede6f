package com.lanvebex.pprgenericws.pprreplica;

/**
 * Type of a <code>ClassDef</code>. <code>toString()</code> gives the XSD string.
 */
public enum ClassType {
	Product, Process, Resource;

	/**
	 * @return the value whose XSD string is s, or null
	 */
	public static ClassType getClassTypeFromXsd (String s) {
		for (ClassType value : values ())
			if (value.toString ().equals (s))
				return value;
		return null;
	}
}
