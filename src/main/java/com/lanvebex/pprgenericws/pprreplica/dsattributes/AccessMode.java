package com.lanvebex.pprgenericws.pprreplica.dsattributes;

/**
 * Access mode of an <code>AttributeDef</code>. <code>toString()</code> gives the XSD string.
 */
public enum AccessMode {
	ReadWrite, ReadOnly;

	/**
	 * @return the value whose XSD string is s, or null
	 */
	public static AccessMode getAccessModeFromXsd (String s) {
		for (AccessMode value : values ())
			if (value.toString ().equals (s))
				return value;
		return null;
	}
}
