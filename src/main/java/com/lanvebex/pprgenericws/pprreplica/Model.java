package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;
import com.lanvebex.catjsystem.catjsyxmlparser.Util;

import java.io.IOException;
import java.io.Writer;

/**
 * Model holds the instances of one <code>ClassDef</code> in a <code>Replica</code>. Once added to a
 * replica, a ClassDef with a super name holds its super's AttributeDefs first, and keeps getting
 * those added to its super afterwards.
 */
public class Model implements Streamable {
	private ClassDef _classDef;
	private InstanceSet _instances;
	private Replica _replica;
	private AttributeDefList _listened;

	/**
	 * Deserialization constructor.
	 */
	public Model () {
	}

	public Model (ClassDef classDef) {
		_classDef = classDef;
		_instances = new InstanceSet (this);
	}

	public ClassDef getClassDef () { return _classDef; }

	public InstanceSet getInstances () { return _instances; }

	/**
	 * Creates a new instance, listed in this model's <code>InstanceSet</code>.
	 */
	public Instance createInstance () {
		Instance instance = new Instance ();
		instance.setInstanceSet (_instances);
		_instances._items.addElement (instance);
		return instance;
	}

	void setReplica (Replica replica) { _replica = replica; }

	/**
	 * Gives the ClassDef the AttributeDefs of its super's, found by name in the replica.
	 * @exception IllegalArgumentException the replica has no model of the super name
	 */
	void verify () {
		if (!_classDef.hasSuper ())
			return;
		AttributeDefList superList = getSuperAttributes ();
		AttributeDefList list = _classDef.getAttributes ();
		for (int i = 0; i < superList.getCount (); i++)
			if (list.indexOf (superList.getItem (i)) == -1)
				list.insert (i, superList.getItem (i));
	}

	/**
	 * Makes the ClassDef's AttributeDefList listen to its super's.
	 */
	void addListeners () {
		if (!_classDef.hasSuper ())
			return;
		_listened = getSuperAttributes ();
		if (!_listened._listeners.contains (_classDef.getAttributes ()))
			_listened._listeners.addElement (_classDef.getAttributes ());
	}

	void removeListeners () {
		if (_listened != null)
			_listened._listeners.removeElement (_classDef.getAttributes ());
		_listened = null;
	}

	/**
	 * Sets the listeners again after a binary read.
	 */
	void addBehavior () {
		addListeners ();
	}

	private AttributeDefList getSuperAttributes () {
		Model superModel = _replica.getModels ().getItem (_classDef.getSuperName ());
		if (superModel == null)
			throw new IllegalArgumentException ("Super class " + _classDef.getSuperName () + " of " + _classDef.getClassName () + " is not in the replica");
		return superModel.getClassDef ().getAttributes ();
	}

	/**
	 * Writes each instance that is not deleted.
	 */
	void marshall (Writer writer) throws IOException {
		for (int i = 0; i < _instances.getCount (); i++)
			if (!_instances.getItem (i).isDeleted ())
				marshall (writer, _instances.getItem (i), _replica);
	}

	/**
	 * Writes an instance as an element named by its class, with its reference ID when it is
	 * referenced and one child element per valued attribute (repeated when multi-valued). A shared
	 * relationship holds its targets' reference IDs; a composition holds its targets.
	 */
	private static void marshall (Writer writer, Instance instance, Replica replica) throws IOException {
		String className = Util.encodeName (instance.getClassDef ().getClassName ());
		String id = replica.getReferenceID (instance);
		writer.write ("<" + className + (id == null ? "" : " id=\"" + id + "\"") + ">");
		AttributeDefList attDefList = instance.getClassDef ().getAttributes ();
		for (int k = 0; k < attDefList.getCount (); k++) {
			if (!instance.isValuated (k))
				continue;
			AttributeDef attDef = attDefList.getItem (k);
			String name = Util.encodeName (attDef.getAttributeName ());
			Object[] values = attDef.isMultiValuated () ? (Object[]) instance.getValue (k) : new Object[] { instance.getValue (k) };
			for (int l = 0; l < values.length; l++) {
				writer.write ("<" + name + ">");
				if (attDef.getAttributeType () != AttributeType.Relationship)
					writer.write (escape (attDef.getAttributeType ().getStringFromObject (values[l])));
				else if (attDef.getAggregationType () == AggregationType.Composition)
					marshall (writer, (Instance) values[l], replica);
				else
					writer.write (replica.getReferenceID ((Instance) values[l]));
				writer.write ("</" + name + ">");
			}
		}
		writer.write ("</" + className + ">");
	}

	/**
	 * @return the text with the characters that XML text and attribute values can't hold as such escaped
	 */
	static String escape (String text) {
		StringBuilder sb = new StringBuilder ();
		for (char c : text.toCharArray ()) {
			switch (c) {
			case '&': sb.append ("&amp;"); break;
			case '<': sb.append ("&lt;"); break;
			case '>': sb.append ("&gt;"); break;
			case '"': sb.append ("&quot;"); break;
			case '\r': case '\n': case '\t': sb.append ("&#" + (int) c + ";"); break;
			default: sb.append (c);
			}
		}
		return sb.toString ();
	}

	/**
	 * Indicates whether this model is the same as another one: ClassDef, then the instances in
	 * order, value by value.
	 */
	public boolean isEqual (Object objectToCompareWith) {
		if (!(objectToCompareWith instanceof Model))
			return false;
		Model other = (Model) objectToCompareWith;
		if (!_classDef.isEqual (other._classDef) || _instances.getCount () != other._instances.getCount ())
			return false;
		for (int i = 0; i < _instances.getCount (); i++)
			if (!isEqual (_instances.getItem (i), other._instances.getItem (i)))
				return false;
		return true;
	}

	private static boolean isEqual (Instance instance, Instance other) {
		AttributeDefList attDefList = instance.getClassDef ().getAttributes ();
		if (!instance.getClassDef ().getClassName ().equals (other.getClassDef ().getClassName ())
			|| attDefList.getCount () != other.getClassDef ().getAttributes ().getCount ())
			return false;
		for (int k = 0; k < attDefList.getCount (); k++)
			if (!isEqualValue (instance.getValue (k), other.getValue (k)))
				return false;
		return true;
	}

	/**
	 * A relationship target compares by its class and place in its set; a target that its set
	 * does not list (a composed one) compares value by value.
	 */
	private static boolean isEqualValue (Object value, Object other) {
		if (value instanceof Object[] && other instanceof Object[]) {
			Object[] values = (Object[]) value, others = (Object[]) other;
			if (values.length != others.length)
				return false;
			for (int i = 0; i < values.length; i++)
				if (!isEqualValue (values[i], others[i]))
					return false;
			return true;
		}
		if (value instanceof Instance && other instanceof Instance) {
			Instance target = (Instance) value, otherTarget = (Instance) other;
			int index = target._instanceSet._items.indexOf (target);
			if (index != otherTarget._instanceSet._items.indexOf (otherTarget))
				return false;
			return index != -1 ? target.getClassDef ().getClassName ().equals (otherTarget.getClassDef ().getClassName ()) : isEqual (target, otherTarget);
		}
		return value == null ? other == null : value.equals (other);
	}

	/**
	 * Gives the class name.
	 */
	public String toString () {
		return _classDef.getClassName ();
	}

	/**
	 * Serializes the object. The listeners are not streamed: addBehavior sets them again.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		ostream.writeObject (_classDef);
		ostream.writeObject (_instances);
		ostream.writeObject (_replica);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_classDef = (ClassDef) istream.readObject ();
		_instances = (InstanceSet) istream.readObject ();
		_replica = (Replica) istream.readObject ();
	}
}
