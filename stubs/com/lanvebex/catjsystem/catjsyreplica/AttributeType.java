// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls. Type names are XML Schema names without a prefix.
package com.lanvebex.catjsystem.catjsyreplica;

public enum AttributeType {
	String ("string"), Integer ("int"), Double ("double"), Boolean ("boolean"), Date ("dateTime"), Relationship ("IDREF");

	private final java.lang.String _xsdType;

	AttributeType (java.lang.String xsdType) {
		_xsdType = xsdType;
	}

	public java.lang.String getXsdType () { return _xsdType; }

	/** @return the type of that name, or null. */
	public static AttributeType getAttributeTypeFromXsd (java.lang.String xsdType) {
		for (AttributeType type : values ())
			if (type._xsdType.equals (xsdType))
				return type;
		return null;
	}
}
