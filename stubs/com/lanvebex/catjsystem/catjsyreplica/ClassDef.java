// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls. A ClassDef lists only its own attributes; an instance of an
// extension is a chain of parts, one per ClassDef from the root, each part in its own ClassDef's set.
package com.lanvebex.catjsystem.catjsyreplica;

import java.util.Vector;

public class ClassDef extends Element {
	private final ClassDef _extended;
	private final AttributeDefList _attributes = new AttributeDefList ();
	private final InstanceSet _instances = new InstanceSet ();

	ClassDef (String name, ClassDef extended) {
		super (name);
		_extended = extended;
	}

	public boolean isAnExtension () { return _extended != null; }

	public ClassDef getExtendedClassDef () { return _extended; }

	public AttributeDefList getAttributes () { return _attributes; }

	public InstanceSet getInstances () { return _instances; }

	/** Creates the root part of a new chain. */
	public Instance createInstance () {
		return createPart (new Vector<Instance> ());
	}

	/** Adds a part of this ClassDef to the chain of base. */
	public Instance createInstance (Instance base) {
		return createPart (base._chain);
	}

	private Instance createPart (Vector<Instance> chain) {
		Instance instance = new Instance (this, chain);
		chain.addElement (instance);
		_instances._items.addElement (instance);
		return instance;
	}
}
