package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;

import java.io.IOException;
import java.util.Vector;

/**
 * The instances of a <code>Model</code>, in creation order.
 */
public class InstanceSet implements Streamable {
	private Model _model;
	Vector _items = new Vector ();

	/**
	 * Deserialization constructor.
	 */
	public InstanceSet () {
	}

	InstanceSet (Model model) {
		_model = model;
	}

	Model getModel () { return _model; }

	public int getCount () { return _items.size (); }

	public Instance getItem (int index) { return (Instance) _items.elementAt (index); }

	/**
	 * Drops the deleted instances.
	 */
	public void commit () {
		for (int i = _items.size () - 1; i >= 0; i--)
			if (getItem (i).isDeleted ())
				_items.removeElementAt (i);
	}

	/**
	 * Serializes the object.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		ostream.writeObject (_model);
		ostream.writeObject (_items);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_model = (Model) istream.readObject ();
		_items = (Vector) istream.readObject ();
	}
}
