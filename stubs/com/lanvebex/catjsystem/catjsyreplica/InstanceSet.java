// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

public class InstanceSet {
	final Vector<Instance> _items = new Vector<Instance> ();

	public int getCount () { return _items.size (); }

	public Instance getItem (int index) { return _items.elementAt (index); }

	public void remove (Instance instance) { _items.removeElement (instance); }
}
