package com.lanvebex.pprgenericws.pprreplica;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Type of an <code>AttributeDef</code>: its XSD type and the Java class of its values. A relationship
 * holds <code>Instance</code> objects, written as reference IDs.
 */
public enum AttributeType {
	String ("xs:string", java.lang.String.class),
	Integer ("xs:int", java.lang.Integer.class),
	Double ("xs:double", java.lang.Double.class),
	Boolean ("xs:boolean", java.lang.Boolean.class),
	Date ("xs:dateTime", java.util.Date.class),
	Relationship ("xs:IDREF", Instance.class);

	private final java.lang.String _xsdType;
	private final Class _valueClass;

	AttributeType (java.lang.String xsdType, Class valueClass) {
		_xsdType = xsdType;
		_valueClass = valueClass;
	}

	public java.lang.String getXsdType () { return _xsdType; }

	Class getValueClass () { return _valueClass; }

	/**
	 * @return the type of that XSD name, or null
	 */
	public static AttributeType getAttributeTypeFromXsd (java.lang.String xsdType) {
		for (AttributeType type : values ())
			if (type._xsdType.equals (xsdType))
				return type;
		return null;
	}

	/**
	 * @return an <code>Enumeration</code> of every attribute type
	 */
	public static Enumeration getAttributeTypes () {
		return Collections.enumeration (Arrays.asList (values ()));
	}

	/**
	 * @return the XSD text of a value of this type (a date as an UTC xs:dateTime)
	 */
	public java.lang.String getStringFromObject (Object value) {
		if (value instanceof java.util.Date)
			return ((java.util.Date) value).toInstant ().toString ();
		return value.toString ();
	}

	/**
	 * @return the value of this type that the XSD text gives
	 */
	Object getObjectFromString (java.lang.String text) {
		switch (this) {
		case Integer: return java.lang.Integer.valueOf (text.trim ());
		case Double: return java.lang.Double.valueOf (text.trim ());
		case Boolean: return java.lang.Boolean.valueOf (text.trim ());
		case Date: return java.util.Date.from (Instant.parse (text.trim ()));
		default: return text;
		}
	}
}
