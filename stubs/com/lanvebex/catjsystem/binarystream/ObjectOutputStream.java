// Stand-in for the catjsystem framework's binary object stream (not available here). Writes null,
// Strings, boxed values, Dates, Vectors, Hashtables, object arrays and Streamables (by class name);
// an object met again is written as a reference to its first place. finish() writes the whole
// stream, encrypted with AES/GCM (javax.crypto) when asked.
package com.lanvebex.catjsystem.binarystream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ObjectOutputStream {
	static final int MAGIC = 0x50505242, NULL = 0, REF = 1, STRING = 2, INTEGER = 3, DOUBLE = 4, BOOLEAN = 5,
		LONG = 6, DATE = 7, VECTOR = 8, HASHTABLE = 9, ARRAY = 10, STREAMABLE = 11;

	private final OutputStream _out;
	private final boolean _encrypt;
	private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream ();
	private final DataOutputStream _data = new DataOutputStream (_buffer);
	private final IdentityHashMap<Object, Integer> _handles = new IdentityHashMap<Object, Integer> ();

	public ObjectOutputStream (OutputStream out, boolean encrypt) throws IOException {
		_out = out;
		_encrypt = encrypt;
		_data.writeInt (MAGIC);
	}

	public void writeObject (Object o) throws IOException {
		if (o == null) {
			_data.writeByte (NULL);
			return;
		}
		Integer handle = _handles.get (o);
		if (handle != null) {
			_data.writeByte (REF);
			_data.writeInt (handle.intValue ());
			return;
		}
		_handles.put (o, Integer.valueOf (_handles.size ()));
		if (o instanceof String) {
			byte[] bytes = ((String) o).getBytes (StandardCharsets.UTF_8);
			_data.writeByte (STRING);
			_data.writeInt (bytes.length);
			_data.write (bytes);
		} else if (o instanceof Integer) {
			_data.writeByte (INTEGER);
			_data.writeInt (((Integer) o).intValue ());
		} else if (o instanceof Double) {
			_data.writeByte (DOUBLE);
			_data.writeDouble (((Double) o).doubleValue ());
		} else if (o instanceof Boolean) {
			_data.writeByte (BOOLEAN);
			_data.writeBoolean (((Boolean) o).booleanValue ());
		} else if (o instanceof Long) {
			_data.writeByte (LONG);
			_data.writeLong (((Long) o).longValue ());
		} else if (o instanceof Date) {
			_data.writeByte (DATE);
			_data.writeLong (((Date) o).getTime ());
		} else if (o instanceof Vector) {
			Vector v = (Vector) o;
			_data.writeByte (VECTOR);
			_data.writeInt (v.size ());
			for (int i = 0; i < v.size (); i++)
				writeObject (v.elementAt (i));
		} else if (o instanceof Hashtable) {
			Hashtable h = (Hashtable) o;
			_data.writeByte (HASHTABLE);
			_data.writeInt (h.size ());
			for (Enumeration e = h.keys (); e.hasMoreElements (); ) {
				Object key = e.nextElement ();
				writeObject (key);
				writeObject (h.get (key));
			}
		} else if (o instanceof Object[]) {
			Object[] array = (Object[]) o;
			_data.writeByte (ARRAY);
			_data.writeUTF (o.getClass ().getComponentType ().getName ());
			_data.writeInt (array.length);
			for (int i = 0; i < array.length; i++)
				writeObject (array[i]);
		} else if (o instanceof Streamable) {
			_data.writeByte (STREAMABLE);
			_data.writeUTF (o.getClass ().getName ());
			((Streamable) o).writeObject (this);
		} else
			throw new IOException ("Not streamable: " + o.getClass ().getName ());
	}

	public void finish () throws IOException {
		_data.flush ();
		byte[] bytes = _buffer.toByteArray ();
		if (_encrypt) {
			byte[] iv = new byte[12];
			new SecureRandom ().nextBytes (iv);
			_out.write (iv);
			bytes = cipher (Cipher.ENCRYPT_MODE, iv, bytes);
		}
		_out.write (bytes);
		_out.flush ();
	}

	static byte[] cipher (int mode, byte[] iv, byte[] bytes) throws IOException {
		try {
			byte[] key = MessageDigest.getInstance ("SHA-256").digest ("catjsystem.binarystream".getBytes (StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance ("AES/GCM/NoPadding");
			cipher.init (mode, new SecretKeySpec (key, "AES"), new GCMParameterSpec (128, iv));
			return cipher.doFinal (bytes);
		} catch (GeneralSecurityException e) {
			throw new IOException (e);
		}
	}
}
