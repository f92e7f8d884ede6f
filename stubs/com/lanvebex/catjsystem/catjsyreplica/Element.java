// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls. A named element carrying properties.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

public class Element {
	private final String _name;
	private final Vector<Property> _properties = new Vector<Property> ();

	Element (String name) {
		_name = name;
	}

	public String getName () { return _name; }

	public Property[] getProperties () { return _properties.toArray (new Property[0]); }

	public void addProperty (Property property) { _properties.addElement (property); }
}
