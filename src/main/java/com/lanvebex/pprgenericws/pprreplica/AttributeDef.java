/*
 * Holds one attribute's definition and moves it three ways. isEqual compares the structural fields
 * only. marshallMetadata writes the optional metadata as xds: XML attributes through ClassDef.xds.
 * writeObject and readObject stream every field in one fixed order. Enumerated values travel as
 * strings and are turned back by the enums' lookup methods.
 */
package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

import java.io.IOException;

/**
 * AttributeDef describes one attribute of a <code>ClassDef</code>: its name, type, multi-valuation,
 * length (-1 = no length), aggregation (relationships are Shared unless set) and metadata (null or
 * false when unset).
 */
public class AttributeDef implements Streamable {
	private String _name;
	AttributeType _type;
	/**
	 * Only read for Relationship attributes: ClassDef.marshall and Model.marshall treat
	 * Composition specially and everything else as a reference.
	 */
	private AggregationType _aggregationType = AggregationType.Shared;
	private boolean _multiValuated;
	/**
	 * Only used for String attributes: a length of 40 makes ClassDef.marshall write type
	 * "string40" and register the restriction "string40;xs:string;40".
	 */
	private int _length = -1;
	private String _uuid;
	private AccessMode _accessMode;
	private boolean _mandatory;
	private boolean _unique;
	private String _caaComment;
	private Visibility _softwareVisibility;
	/**
	 * Written by xds as one attribute of space-separated encoded names; a null array writes
	 * nothing.
	 */
	private String[] _targetNames;
	private String[] _targetRefs;

	/**
	 * Deserialization constructor.
	 */
	public AttributeDef () {
	}

	/**
	 * The other fields keep their defaults: Shared, single-valued, length -1, metadata unset.
	 */
	public AttributeDef (String name, AttributeType type) {
		_name = name;
		_type = type;
	}

	public String getAttributeName () { return _name; }

	public AttributeType getAttributeType () { return _type; }

	public AggregationType getAggregationType () { return _aggregationType; }

	public void setAggregationType (AggregationType aggregationType) { _aggregationType = aggregationType; }

	public boolean isMultiValuated () { return _multiValuated; }

	/**
	 * When true, Instance.setValue accepts only an array whose component type fits the value
	 * class, e.g. String[] for a String attribute.
	 */
	public void setMultiValuation (boolean multiValuated) { _multiValuated = multiValuated; }

	public int getLength () { return _length; }

	public void setLength (int length) { _length = length; }

	public String getUuid () { return _uuid; }

	public void setUuid (String uuid) { _uuid = uuid; }

	public AccessMode getAccessMode () { return _accessMode; }

	public void setAccessMode (AccessMode accessMode) { _accessMode = accessMode; }

	public boolean isMandatory () { return _mandatory; }

	public void setMandatory (boolean mandatory) { _mandatory = mandatory; }

	public boolean isUnique () { return _unique; }

	public void setUnicity (boolean unique) { _unique = unique; }

	public String getCAAComment () { return _caaComment; }

	public void setCAAComment (String caaComment) { _caaComment = caaComment; }

	public Visibility getSoftwareVisibility () { return _softwareVisibility; }

	public void setSoftwareVisibility (Visibility softwareVisibility) { _softwareVisibility = softwareVisibility; }

	public String[] getTargetNames () { return _targetNames; }

	public void setTargetNames (String[] targetNames) { _targetNames = targetNames; }

	public String[] getTargetRefs () { return _targetRefs; }

	public void setTargetRefs (String[] targetRefs) { _targetRefs = targetRefs; }

	/**
	 * Indicates whether this definition is the same as another one: name, type, multi-valuation,
	 * length and aggregation.
	 */
	boolean isEqual (AttributeDef other) {
		// Metadata such as UUID or Mandatory is not compared, so definitions that differ only
		// there are equal.
		return _name.equals (other._name) && _type == other._type && _multiValuated == other._multiValuated
			&& _length == other._length && _aggregationType == other._aggregationType;
	}

	/**
	 * Writes the xds: metadata attributes of this definition.
	 * @return true when at least one is written
	 */
	boolean marshallMetadata (Appendable sw) throws IOException {
		// Uses non-short-circuit | so every xds call runs and writes its attribute; with ||
		// writing would stop after the first one. ClassDef.needxds passes a throwaway
		// StringBuilder just to get the result.
		return ClassDef.xds (sw, "UUID", _uuid) | ClassDef.xds (sw, "AccessMode", _accessMode)
			| ClassDef.xds (sw, "Mandatory", _mandatory) | ClassDef.xds (sw, "Unicity", _unique)
			| ClassDef.xds (sw, "CAAComment", _caaComment) | ClassDef.xds (sw, "SoftwareVisibility", _softwareVisibility)
			| ClassDef.xds (sw, "TargetNames", _targetNames) | ClassDef.xds (sw, "TargetRefs", _targetRefs);
	}

	/**
	 * Serializes the object. Enumerated values are written as their XSD strings.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		// The write order must match readObject field for field; each value is boxed so that it
		// goes through writeObject.
		ostream.writeObject (_name);
		// Double becomes "xs:double", which getAttributeTypeFromXsd maps back.
		ostream.writeObject (_type.getXsdType ());
		// Written as the constant name, and read back with valueOf, so renaming a constant breaks
		// existing streams.
		ostream.writeObject (_aggregationType.toString ());
		ostream.writeObject (Boolean.valueOf (_multiValuated));
		ostream.writeObject (Integer.valueOf (_length));
		ostream.writeObject (_uuid);
		// An unset access mode is written as null rather than calling toString on it.
		ostream.writeObject (_accessMode == null ? null : _accessMode.toString ());
		ostream.writeObject (Boolean.valueOf (_mandatory));
		ostream.writeObject (Boolean.valueOf (_unique));
		ostream.writeObject (_caaComment);
		ostream.writeObject (_softwareVisibility == null ? null : _softwareVisibility.toString ());
		ostream.writeObject (_targetNames);
		ostream.writeObject (_targetRefs);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_name = (String) istream.readObject ();
		_type = AttributeType.getAttributeTypeFromXsd ((String) istream.readObject ());
		// valueOf throws IllegalArgumentException if the stream holds a name that no constant has.
		_aggregationType = AggregationType.valueOf ((String) istream.readObject ());
		// writeObject always writes a Boolean here, so the unboxing matches.
		_multiValuated = ((Boolean) istream.readObject ()).booleanValue ();
		_length = ((Integer) istream.readObject ()).intValue ();
		_uuid = (String) istream.readObject ();
		_accessMode = AccessMode.getAccessModeFromXsd ((String) istream.readObject ());
		_mandatory = ((Boolean) istream.readObject ()).booleanValue ();
		_unique = ((Boolean) istream.readObject ()).booleanValue ();
		_caaComment = (String) istream.readObject ();
		_softwareVisibility = Visibility.getVisibilityFromXsd ((String) istream.readObject ());
		_targetNames = (String[]) istream.readObject ();
		_targetRefs = (String[]) istream.readObject ();
	}
}
