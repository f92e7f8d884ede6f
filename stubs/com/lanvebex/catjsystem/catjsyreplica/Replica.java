// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls. A replica holds its ClassDefs.
package com.lanvebex.catjsystem.catjsyreplica;

public class Replica extends Element {
	private final ClassDefSet _classes = new ClassDefSet ();

	public Replica (String name) {
		super (name);
	}

	public ClassDefSet getClasses () { return _classes; }

	public ClassDef createClassDef (String name) {
		return createClassDef (name, null);
	}

	/** Creates a ClassDef that extends the given one (a root ClassDef when it is null). */
	public ClassDef createClassDef (String name, ClassDef extended) {
		ClassDef classDef = new ClassDef (name, extended);
		_classes._items.addElement (classDef);
		return classDef;
	}
}
