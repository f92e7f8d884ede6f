// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

public class ClassDefSet {
	final Vector<ClassDef> _items = new Vector<ClassDef> ();

	public int getCount () { return _items.size (); }

	public ClassDef getItem (int index) { return _items.elementAt (index); }
}
