package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;

import java.io.IOException;
import java.util.Hashtable;

/**
 * An instance of a <code>Model</code>, owned by its <code>InstanceSet</code>. A value is the attribute
 * type's Java object, or an array of it for a multi-valued attribute (<code>Instance[]</code> for a
 * relationship); values are kept by <code>AttributeDef</code>, so inherited attributes added later keep
 * them in place.
 */
public class Instance implements Streamable {
	InstanceSet _instanceSet;
	private Hashtable _values = new Hashtable ();
	private boolean _deleted;

	/**
	 * Creates an instance without owner; <code>Model.createInstance()</code> creates one listed in its set.
	 */
	public Instance () {
	}

	/**
	 * Sets the owner only: the instance is not listed in the set.
	 */
	public void setInstanceSet (InstanceSet instanceSet) { _instanceSet = instanceSet; }

	public ClassDef getClassDef () { return _instanceSet.getModel ().getClassDef (); }

	public boolean isValuated (int index) { return _values.containsKey (getClassDef ().getAttributes ().getItem (index)); }

	public boolean isValuated (String name) { return _values.containsKey (attributeDef (name)); }

	public Object getValue (int index) { return _values.get (getClassDef ().getAttributes ().getItem (index)); }

	public Object getValue (String name) { return _values.get (attributeDef (name)); }

	/**
	 * Sets a value, null to unvalue.
	 * @exception IllegalArgumentException
	 *				the value does not fit the attribute: its type, and an array exactly when multi-valued
	 */
	public void setValue (String name, Object value) {
		setValue (name, value, false);
	}

	/**
	 * Sets a value, null to unvalue; with unchecked true, the value is stored as it is.
	 */
	public void setValue (String name, Object value, boolean unchecked) {
		AttributeDef attDef = attributeDef (name);
		if (value == null) {
			_values.remove (attDef);
			return;
		}
		Class valueClass = attDef.getAttributeType ().getValueClass ();
		if (!unchecked && !(attDef.isMultiValuated ()
				? value instanceof Object[] && valueClass.isAssignableFrom (value.getClass ().getComponentType ())
				: valueClass.isInstance (value)))
			throw new IllegalArgumentException (value.getClass ().getSimpleName () + " does not fit attribute " + name);
		_values.put (attDef, value);
	}

	/**
	 * Marks the instance deleted; <code>InstanceSet.commit()</code> drops it.
	 */
	public void delete () { _deleted = true; }

	public boolean isDeleted () { return _deleted; }

	private AttributeDef attributeDef (String name) {
		AttributeDef attDef = getClassDef ().getAttributes ().getItem (name);
		if (attDef == null)
			throw new IllegalArgumentException ("Unknown attribute " + name);
		return attDef;
	}

	/**
	 * Serializes the object.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		ostream.writeObject (_instanceSet);
		ostream.writeObject (_values);
		ostream.writeObject (Boolean.valueOf (_deleted));
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_instanceSet = (InstanceSet) istream.readObject ();
		_values = (Hashtable) istream.readObject ();
		_deleted = ((Boolean) istream.readObject ()).booleanValue ();
	}
}
