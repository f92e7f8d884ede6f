package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;

import java.io.IOException;
import java.util.Vector;

/**
 * The <code>AttributeDef</code> objects of a <code>ClassDef</code>: those inherited from its super first,
 * then its own. The lists of the sub ClassDefs listen to this one: an AttributeDef added here is
 * inserted at the same index in theirs (the listeners are not streamed).
 */
public class AttributeDefList implements Streamable {
	private Vector _items = new Vector ();
	Vector _listeners = new Vector ();

	public int getCount () { return _items.size (); }

	public AttributeDef getItem (int index) { return (AttributeDef) _items.elementAt (index); }

	/**
	 * @return the first AttributeDef of that name, or null
	 */
	public AttributeDef getItem (String name) {
		for (int i = 0; i < _items.size (); i++)
			if (getItem (i).getAttributeName ().equals (name))
				return getItem (i);
		return null;
	}

	public void add (AttributeDef attributeDef) {
		insert (_items.size (), attributeDef);
	}

	/**
	 * @return the index of this very AttributeDef, or -1
	 */
	public int indexOf (AttributeDef attributeDef) {
		for (int i = 0; i < _items.size (); i++)
			if (_items.elementAt (i) == attributeDef)
				return i;
		return -1;
	}

	void insert (int index, AttributeDef attributeDef) {
		_items.insertElementAt (attributeDef, index);
		for (int i = 0; i < _listeners.size (); i++)
			((AttributeDefList) _listeners.elementAt (i)).insert (index, attributeDef);
	}

	/**
	 * Serializes the object.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		ostream.writeObject (_items);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_items = (Vector) istream.readObject ();
	}
}
