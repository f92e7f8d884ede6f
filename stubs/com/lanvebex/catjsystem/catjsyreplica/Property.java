// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

public class Property {
	private final String _name;
	private final Vector<PropertyField> _fields = new Vector<PropertyField> ();

	public Property (String name) {
		_name = name;
	}

	public String getPropertyName () { return _name; }

	public PropertyField[] getPropertyFields () { return _fields.toArray (new PropertyField[0]); }

	public void addField (PropertyField field) { _fields.addElement (field); }
}
