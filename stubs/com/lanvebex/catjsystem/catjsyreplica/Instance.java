// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls. One part of an instance chain. Values are kept by the index of
// the part's own ClassDef's attributes: defined once set, cleared when set to null.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.HashMap;
import java.util.Vector;

public class Instance {
	private final ClassDef _classDef;
	final Vector<Instance> _chain;
	private final HashMap<Integer, Object> _values = new HashMap<Integer, Object> ();

	Instance (ClassDef classDef, Vector<Instance> chain) {
		_classDef = classDef;
		_chain = chain;
	}

	public ClassDef getClassDef () { return _classDef; }

	/** @return the other parts of this part's chain. */
	public Instance[] getRelatedInstances () {
		Vector<Instance> others = new Vector<Instance> (_chain);
		others.removeElement (this);
		return others.toArray (new Instance[0]);
	}

	public boolean isDefined (int index) { return _values.containsKey (index); }

	public boolean isCleared (int index) { return isDefined (index) && _values.get (index) == null; }

	public Object getValue (int index) { return _values.get (index); }

	public void setValue (int index, Object value) { _values.put (index, value); }
}
