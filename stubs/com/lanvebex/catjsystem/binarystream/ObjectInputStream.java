// Stand-in for the catjsystem framework's binary object stream (not available here): reads what
// ObjectOutputStream writes. An object is registered before its content is read, so a back
// reference to it comes back as that same object. Wrong encryption flag or corrupt data: IOException.
package com.lanvebex.catjsystem.binarystream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;

public class ObjectInputStream {
	private final DataInputStream _data;
	private final ArrayList<Object> _handles = new ArrayList<Object> ();

	public ObjectInputStream (InputStream in, boolean encrypt) throws IOException {
		byte[] bytes = in.readAllBytes ();
		if (encrypt) {
			if (bytes.length < 12)
				throw new IOException ("Stream too short");
			bytes = ObjectOutputStream.cipher (Cipher.DECRYPT_MODE, Arrays.copyOf (bytes, 12), Arrays.copyOfRange (bytes, 12, bytes.length));
		}
		_data = new DataInputStream (new ByteArrayInputStream (bytes));
		if (_data.readInt () != ObjectOutputStream.MAGIC)
			throw new IOException ("Not a binary object stream");
	}

	public Object readObject () throws IOException {
		int tag = _data.readByte ();
		if (tag == ObjectOutputStream.NULL)
			return null;
		if (tag == ObjectOutputStream.REF) {
			int handle = _data.readInt ();
			if (handle < 0 || handle >= _handles.size ())
				throw new IOException ("Bad reference " + handle);
			return _handles.get (handle);
		}
		switch (tag) {
		case ObjectOutputStream.STRING:
			byte[] bytes = new byte[_data.readInt ()];
			_data.readFully (bytes);
			return register (new String (bytes, StandardCharsets.UTF_8));
		case ObjectOutputStream.INTEGER:
			return register (Integer.valueOf (_data.readInt ()));
		case ObjectOutputStream.DOUBLE:
			return register (Double.valueOf (_data.readDouble ()));
		case ObjectOutputStream.BOOLEAN:
			return register (Boolean.valueOf (_data.readBoolean ()));
		case ObjectOutputStream.LONG:
			return register (Long.valueOf (_data.readLong ()));
		case ObjectOutputStream.DATE:
			return register (new Date (_data.readLong ()));
		case ObjectOutputStream.VECTOR: {
			int size = _data.readInt ();
			Vector v = (Vector) register (new Vector ());
			for (int i = 0; i < size; i++)
				v.addElement (readObject ());
			return v;
		}
		case ObjectOutputStream.HASHTABLE: {
			int size = _data.readInt ();
			Hashtable h = (Hashtable) register (new Hashtable ());
			for (int i = 0; i < size; i++)
				h.put (readObject (), readObject ());
			return h;
		}
		case ObjectOutputStream.ARRAY: {
			Class type = load (_data.readUTF ());
			Object[] array = (Object[]) register (Array.newInstance (type, _data.readInt ()));
			for (int i = 0; i < array.length; i++)
				array[i] = readObject ();
			return array;
		}
		case ObjectOutputStream.STREAMABLE:
			try {
				Streamable s = (Streamable) register (load (_data.readUTF ()).getConstructor ().newInstance ());
				s.readObject (this);
				return s;
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new IOException (e);
			}
		default:
			throw new IOException ("Bad tag " + tag);
		}
	}

	public void finish () throws IOException {
		if (_data.available () != 0)
			throw new IOException ("Data left after the last object");
	}

	private Object register (Object o) {
		_handles.add (o);
		return o;
	}

	private static Class load (String name) throws IOException {
		try {
			return Class.forName (name);
		} catch (ClassNotFoundException e) {
			throw new IOException (e);
		}
	}
}
