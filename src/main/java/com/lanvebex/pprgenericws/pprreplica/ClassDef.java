package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;
import com.lanvebex.catjsystem.catjsyxmlparser.Util;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

import java.io.IOException;
import java.io.Writer;

/**
 * ClassDef describes the instances of a <code>Model</code>: a class with <code>AttributeDef</code>s,
 * optionally extending another ClassDef by name, and its metadata (null or false when unset).
 * XsdNumber is -1 unless the ClassDef was read from a schema document: it is then the index in
 * the replica's documents of the one that declared it.
 */
public class ClassDef implements Streamable {
	private String _className;
	private String _superName;
	private AttributeDefList _attributes = new AttributeDefList ();
	private String _uuid;
	private boolean _abstract;
	private boolean _extensible;
	private boolean _persistent;
	private String _caaComment;
	private String _caaDerivability;
	private ClassType _classType;
	private String[] _scopeNames;
	private Visibility _softwareVisibility;
	private String _superRef;
	private int _xsdNumber = -1;

	/**
	 * Deserialization constructor.
	 */
	public ClassDef () {
	}

	public ClassDef (String className) {
		_className = className;
	}

	public String getClassName () { return _className; }

	public String getSuperName () { return _superName; }

	public void setSuperName (String superName) { _superName = superName; }

	public AttributeDefList getAttributes () { return _attributes; }

	public String getUuid () { return _uuid; }

	public void setUuid (String uuid) { _uuid = uuid; }

	public boolean isAbstract () { return _abstract; }

	public void setAbstract (boolean isAbstract) { _abstract = isAbstract; }

	public boolean isExtensible () { return _extensible; }

	public void setExtensibility (boolean extensible) { _extensible = extensible; }

	public boolean isPersistent () { return _persistent; }

	public void setPersistency (boolean persistent) { _persistent = persistent; }

	public String getCAAComment () { return _caaComment; }

	public void setCAAComment (String caaComment) { _caaComment = caaComment; }

	public String getCAADerivability () { return _caaDerivability; }

	public void setCAADerivability (String caaDerivability) { _caaDerivability = caaDerivability; }

	public ClassType getClassType () { return _classType; }

	public void setClassType (ClassType classType) { _classType = classType; }

	public String[] getScopeNames () { return _scopeNames; }

	public void setScopeNames (String[] scopeNames) { _scopeNames = scopeNames; }

	public Visibility getSoftwareVisibility () { return _softwareVisibility; }

	public void setSoftwareVisibility (Visibility softwareVisibility) { _softwareVisibility = softwareVisibility; }

	public String getSuperRef () { return _superRef; }

	public void setSuperRef (String superRef) { _superRef = superRef; }

	public int getXsdNumber () { return _xsdNumber; }

	public void setXsdNumber (int xsdNumber) { _xsdNumber = xsdNumber; }

	boolean hasSuper () { return _superName != null && _superName.length () > 0; }

	/**
	 * Returns true when marshall writes an xds: attribute (metadata of the class or of an own
	 * attribute).
	 */
	boolean needxds () {
		try {
			boolean bRet = marshallMetadata (new StringBuilder ());
			for (int i = 0; i < _attributes.getCount (); i++)
				bRet |= _attributes.getItem (i).marshallMetadata (new StringBuilder ());
			return bRet;
		} catch (IOException e) {
			throw new IllegalStateException (e);
		}
	}

	private boolean marshallMetadata (Appendable sw) throws IOException {
		return xds (sw, "UUID", _uuid) | xds (sw, "Abstract", _abstract) | xds (sw, "Extensibility", _extensible)
			| xds (sw, "Persistency", _persistent) | xds (sw, "CAAComment", _caaComment)
			| xds (sw, "CAADerivability", _caaDerivability) | xds (sw, "ClassType", _classType)
			| xds (sw, "ScopeNames", _scopeNames) | xds (sw, "SoftwareVisibility", _softwareVisibility)
			| xds (sw, "SuperRef", _superRef);
	}

	/**
	 * Writes an xds: attribute unless the value is null or false. The names of a list are encoded
	 * and separated by spaces.
	 * @return true when the attribute is written
	 */
	static boolean xds (Appendable sw, String name, Object value) throws IOException {
		if (value == null || Boolean.FALSE.equals (value))
			return false;
		String text = value.toString ();
		if (value instanceof String[]) {
			StringBuilder sb = new StringBuilder ();
			for (String s : (String[]) value)
				sb.append (sb.length () == 0 ? "" : " ").append (Util.encodeName (s));
			text = sb.toString ();
		}
		sw.append (" xds:").append (name).append ("=\"").append (Model.escape (text)).append ('"');
		return true;
	}

	/**
	 * Writes the xs:complexType of this ClassDef (an xs:extension of its super when it has one), with
	 * an xs:element per own attribute, and the reference ID attribute on a root ClassDef.
	 */
	void marshall (Writer sw, Replica replica) throws IOException {
		sw.write ("<xs:complexType name=\"" + Util.encodeName (_className) + "\"");
		marshallMetadata (sw);
		sw.write (">");
		AttributeDefList inherited = new AttributeDefList ();
		if (hasSuper ()) {
			inherited = replica.getModels ().getItem (_superName).getClassDef ().getAttributes ();
			sw.write ("<xs:complexContent><xs:extension base=\"" + Util.encodeName (_superName) + "\">");
		}
		sw.write ("<xs:sequence>");
		for (int i = 0; i < _attributes.getCount (); i++) {
			AttributeDef attDef = _attributes.getItem (i);
			if (inherited.indexOf (attDef) != -1)
				continue;
			sw.write ("<xs:element name=\"" + Util.encodeName (attDef.getAttributeName ()) + "\" minOccurs=\"0\"");
			if (attDef.isMultiValuated ())
				sw.write (" maxOccurs=\"unbounded\"");
			String type = attDef.getAttributeType ().getXsdType ();
			if (attDef.getAttributeType () == AttributeType.String && attDef.getLength () != -1) {
				type = "string" + attDef.getLength ();
				replica.addTypeRestriction (type + ";xs:string;" + attDef.getLength ());
			}
			if (attDef.getAttributeType () == AttributeType.Relationship && attDef.getAggregationType () == AggregationType.Composition) {
				// A composed target is written inside the attribute element, named by its class.
				attDef.marshallMetadata (sw);
				sw.write ("><xs:complexType><xs:sequence><xs:any namespace=\"##targetNamespace\" processContents=\"lax\"/>");
				sw.write ("</xs:sequence></xs:complexType></xs:element>");
			} else {
				sw.write (" type=\"" + type + "\"");
				attDef.marshallMetadata (sw);
				sw.write ("/>");
			}
		}
		sw.write ("</xs:sequence>");
		if (hasSuper ())
			sw.write ("</xs:extension></xs:complexContent>");
		else
			sw.write ("<xs:attribute name=\"id\" type=\"xs:ID\" form=\"unqualified\"/>");
		sw.write ("</xs:complexType>");
	}

	/**
	 * Indicates whether this ClassDef is the same as another one: class name, super name and
	 * attributes.
	 */
	boolean isEqual (ClassDef other) {
		if (!_className.equals (other._className) || !(hasSuper () ? _superName : "").equals (other.hasSuper () ? other._superName : "")
			|| _attributes.getCount () != other._attributes.getCount ())
			return false;
		for (int i = 0; i < _attributes.getCount (); i++)
			if (!_attributes.getItem (i).isEqual (other._attributes.getItem (i)))
				return false;
		return true;
	}

	/**
	 * Serializes the object. Enumerated values are written as their XSD strings.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		ostream.writeObject (_className);
		ostream.writeObject (_superName);
		ostream.writeObject (_attributes);
		ostream.writeObject (_uuid);
		ostream.writeObject (Boolean.valueOf (_abstract));
		ostream.writeObject (Boolean.valueOf (_extensible));
		ostream.writeObject (Boolean.valueOf (_persistent));
		ostream.writeObject (_caaComment);
		ostream.writeObject (_caaDerivability);
		ostream.writeObject (_classType == null ? null : _classType.toString ());
		ostream.writeObject (_scopeNames);
		ostream.writeObject (_softwareVisibility == null ? null : _softwareVisibility.toString ());
		ostream.writeObject (_superRef);
		ostream.writeObject (Integer.valueOf (_xsdNumber));
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_className = (String) istream.readObject ();
		_superName = (String) istream.readObject ();
		_attributes = (AttributeDefList) istream.readObject ();
		_uuid = (String) istream.readObject ();
		_abstract = ((Boolean) istream.readObject ()).booleanValue ();
		_extensible = ((Boolean) istream.readObject ()).booleanValue ();
		_persistent = ((Boolean) istream.readObject ()).booleanValue ();
		_caaComment = (String) istream.readObject ();
		_caaDerivability = (String) istream.readObject ();
		_classType = ClassType.getClassTypeFromXsd ((String) istream.readObject ());
		_scopeNames = (String[]) istream.readObject ();
		_softwareVisibility = Visibility.getVisibilityFromXsd ((String) istream.readObject ());
		_superRef = (String) istream.readObject ();
		_xsdNumber = ((Integer) istream.readObject ()).intValue ();
	}
}
