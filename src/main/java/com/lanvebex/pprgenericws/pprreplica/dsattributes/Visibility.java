package com.lanvebex.pprgenericws.pprreplica.dsattributes;

/**
 * Software visibility of a <code>ClassDef</code> or an <code>AttributeDef</code>. <code>toString()</code> gives the XSD string.
 */
public enum Visibility {
	Public, Protected, Private;

	/**
	 * @return the value whose XSD string is s, or null
	 */
	public static Visibility getVisibilityFromXsd (String s) {
		for (Visibility value : values ())
			if (value.toString ().equals (s))
				return value;
		return null;
	}
}
