// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

public class AttributeDefList {
	private final Vector<AttributeDef> _items = new Vector<AttributeDef> ();

	public int getCount () { return _items.size (); }

	public AttributeDef getItem (int index) { return _items.elementAt (index); }

	public void add (AttributeDef attributeDef) { _items.addElement (attributeDef); }
}
