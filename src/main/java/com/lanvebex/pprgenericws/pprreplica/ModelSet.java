package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;
import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.pprgenericws.pprreplica.exceptions.ArgumentNullException;
import com.lanvebex.pprgenericws.pprreplica.exceptions.DuplicateNameException;
import com.lanvebex.pprgenericws.pprreplica.exceptions.IndexOutOfRangeException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * ModelSet is a <code>Replica</code> member.It contains the <code>Model</code> objects that belong to the
 * <code>Replica</code>.
 */
public class ModelSet implements Streamable {
	private static CATIMonitor mon = CATMonitorManager.get("PPRReplica");

	/**
	 * Holds Model objects in insertion order, at most one per class name. add skips a duplicate
	 * name and append rejects it, but readObject replaces the whole vector unchecked.
	 */
	private Vector _models = new Vector ();
	private Replica _replica;

	/**
	 * Constructor to be only called by this package and all derived classes (not public)
	 *
	 * @param replica
	 *            <code>Replica</code> to set
	 */
	protected ModelSet (Replica replica) {
		// May be null, and the no-arg constructor leaves it null until readObject. add and remove
		// guard the replica calls for that case.
		_replica = replica;
	}

	/**
	 * Deserialization constructor.
	 */
	public ModelSet () {
	}

	/**
	 * Gets the number of <code>Model</code> objects contained in the <code>ModelSet</code> object
	 * @return number of <code>Model</code> elements
	 */
	public int getCount () { return _models.size(); }

	/**
	 * Gets a specified <code>Model</code> element from the <code>ModelSet</code> object
	 *
	 * @param index
	 *            index of the element in the <code>ModelSet</code>
	 * @return <code>Model</code> element
	 * @throws IndexOutOfRangeException
	 *             thrown when index is less than 0 or greater than the number of
	 *             models available in the <code>Replica</code>
	 */
	public Model getItem (int index) {
		// Any exception from the lookup, not only an out-of-range index, is reported as
		// IndexOutOfRangeException with the index as message.
		try {
			return (Model) _models.elementAt (index);
		} catch (Exception exc) {
			throw new IndexOutOfRangeException(Integer.toString(index));
		}
	}

	/**
	 * Gets a specified <code>Model</code> element from the <code>ModelSet</code> object
	 *
	 * @param className
	 *            class name of the <code>ClassDef</code> for <code>Model</code> to be queried in the <code>ModelSet</code>
	 * @return <code>Model</code> element of a specified <code>ClassDef</code>, returns null if there is no
	 *         <code>Model</code> element for the specified <code>ClassDef</code>
	 */
	public Model getItem (String className) {
		for (Iterator it = _models.iterator(); it.hasNext(); ) {
			Model model = (Model) it.next();

			// First match wins. A null className never matches, so the result is null.
			if (model.getClassDef().getClassName().equals(className))
				return model;
		}

		return null;
	}

	/**
	 * Add a Model in the container. If a Model with the same class def name is already in the container, nothing is done.
	 *
	 * @param model
	 *            <code>Model</code> objects passed to be added to the <code>ModelSet</code>
	 * @exception ArgumentNullException
	 *				parameter model is null
	 */
	public void add (Model model) {
		if (model == null)
			throw new ArgumentNullException();

		// A duplicate class name is silently ignored. The given model is then not attached to the
		// replica and gets no listeners.
		if (getItem(model.getClassDef().getClassName ()) != null)
			return;

		_models.addElement (model);
		// The replica is attached before verify and addListeners run, so both see the owning
		// replica.
		model.setReplica(_replica);
		model.verify ();

		model.addListeners ();
		if (_replica != null) {
			// Any change to the model list drops the replica's runtime-view XSD, so
			// isRuntimeViewDefined() becomes false.
			_replica.clearRuntimeViewReference ();
		}
	}

	/**
	 * Indicates whether this collection contains an element of a specified <code>ClassDef</code>.
	 *
	 * @param className
	 *            class name of the <code>ClassDef</code> for the <code>Model</code>
	 *
	 * @return true if the <code>ModelSet</code> contains the element, otherwise false
	 */
	public boolean includes (String className) {
		for (final Object element : _models) {
			final Model model = (Model) element;
			if (model.getClassDef().getClassName().equals(className))
				return true;
		}
		return false;
	}

	/**
	 * Gets the index position of the first occurrence of a specified <code>ClassDef</code> element in the
	 * <code>ModelSet</code>.
	 *
	 * @param classDef
	 *            <code>ClassDef</code> for <code>Model</code> to be queried in the <code>ModelSet</code>
	 * @return index of the specified <code>Model</code> element, returns -1 if the
	 *         <code>Model</code> element is not found
	 */
	public int indexOf (ClassDef classDef) {
		if (classDef == null)
			return -1;

		// Compares ClassDef by identity. A different ClassDef object with the same class name is
		// not found; use indexOf(String) for that.
		for (int i = 0; i < _models.size (); i++)
			if (((Model) _models.elementAt (i)).getClassDef() == classDef)
				return i;

		return -1;
	}

	/**
	 * Gets the index position of the first occurrence of a specified <code>Model</code> element in the
	 * <code>ModelSet</code>.
	 *
	 * @param className
	 *            class name of the <code>ClassDef</code> for <code>Model</code> to be queried in the <code>ModelSet</code>
	 * @return index of the specified <code>Model</code> element, returns -1 if the
	 *         <code>Model</code> element is not found
	 */
	public int indexOf (String className) {
		if (className == null)
			return -1;

		for (int i = 0; i < _models.size (); i++)
			if (((Model) _models.elementAt (i)).getClassDef ().getClassName ().equals (className))
				return i;

		return -1;
	}

	/**
	 * Removes the specified <code>Model</code> element from the <code>ModelSet</code> object.
	 *
	 * @param classDef
	 *            <code>ClassDef</code> for <code>Model</code> to be removed from the <code>ModelSet</code>
	 */
	public void remove (ClassDef classDef) {
		int index = indexOf (classDef);
		if (index != -1)
			remove (index);
	}

	/**
	 * Removes the specified <code>Model</code> element from the <code>ModelSet</code> object.
	 *
	 * @param className
	 *            class name of the <code>ClassDef</code> for <code>Model</code> to be removed from the <code>ModelSet</code>
	 */
	public void remove (String className) {
		int index = indexOf (className);
		if (index != -1)
			remove (index);
	}

	/**
	 * Removes the <code>Model</code> element at a specified index position in the <code>ModelSet</code> object.
	 *
	 * @param index
	 *            index of the <code>Model</code> to be removed from the <code>ModelSet</code>
	 */
	public void remove (int index) {
		// An out-of-range index is ignored, unlike getItem(int), which throws.
		if (index < 0 || index >= _models.size ())
			return;

		((Model) _models.elementAt (index)).removeListeners ();
		 // Listeners are detached before the model leaves the list, while it is still reachable by
		 // index.
		 _models.removeElementAt (index);
	    if (_replica != null) {
	      _replica.clearRuntimeViewReference ();
	    }
	}

	/**
	 * Serializes the object.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws java.io.IOException {
		// Field order here must match readObject: replica first, then the model vector.
		ostream.writeObject (_replica);
		ostream.writeObject (_models);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws java.io.IOException {
		_replica = (Replica)istream.readObject ();
		_models = (Vector)istream.readObject ();
	}

	/**
	 * Adds the behavior in the map part (recursive).
	 */
	protected void addBehavior () {
		for (Iterator it = _models.iterator(); it.hasNext(); )
			((Model) it.next ()).addBehavior ();
	}

	/**
	 * Appends a model to the collection.
	 * The model is not verified and no listeners are added.
	 */
	void append (Model model) {
		// Unlike add, a duplicate name throws, and the model is neither verified nor given
		// listeners. The replica's runtime view is kept.
		if (model == null)
			throw new ArgumentNullException();

		String s_ModelName = model.getClassDef().getClassName();

    if (mon.isTracing (3))
      mon.traceText ("append Model " + s_ModelName);

		// check for duplicate
		if (getItem(s_ModelName) != null)
			throw new DuplicateNameException();

		_models.addElement (model);
		model.setReplica(_replica);
	}

	/**
	 * Indicates whether this model set is the same as another model set.
	 */
    public boolean isEqual (Object objectToCompareWith) {
       	if (objectToCompareWith == this)
        		return true;
        else if (objectToCompareWith == null || !(objectToCompareWith instanceof ModelSet))
        		return false;
 		else {
	       	ModelSet modelSetToCompareWith = (ModelSet) objectToCompareWith;

	       	// Equality is positional: the same models in a different order compare unequal.
	       	if (_models.size() != modelSetToCompareWith._models.size())
	       		return false;
	       	for (int i=0; i<_models.size(); i++)
	       		if (!((Model) _models.elementAt (i)).isEqual (modelSetToCompareWith._models.elementAt (i)))
	       			return false;
	       	return true;
 		}
    }
}
