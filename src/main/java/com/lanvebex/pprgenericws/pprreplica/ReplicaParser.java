package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;
import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.catjsystem.catjsyxmlparser.Util;
import com.lanvebex.catjsystem.catjsyxmlparser.XmlParserStuff;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ReplicaParser is the SAX handler that fills its <code>Replica</code> from XML: a replica document,
 * with an inline xs:schema or with its schema in the .xsd file that its xsi:schemaLocation (or else
 * the default schemaLocation) names, a bare xs:schema document, and the documents that a schema
 * includes. The models of a schema are appended parents first; reference IDs resolve at the end of
 * the document.
 */
public class ReplicaParser extends DefaultHandler {
	static CATIMonitor mon = CATMonitorManager.get ("PPRReplica");
	static boolean bFastParser;
	static boolean bXsdCache;
	static boolean bValidateXml;
	static String _schemaLocation;
	/** The text of the .xsd that the last replica document read named, its runtime view. */
	static String temporaryRuntimeViewXsd;
	/** With XSDCACHE on: the text of each .xsd file read, by absolute path. */
	private static Hashtable xsdCache = new Hashtable ();

	/**
	 * One entry per document read, the first one first; an included document holds its file name,
	 * the replica's own documents (the replica document and the schema it names) none.
	 */
	XmlDocument[] _xmls = new XmlDocument[0];
	/** The global type names that the included documents declare. */
	Hashtable _importedGlobalNames = new Hashtable ();

	private Locator _locator;
	private Document _doc;
	private int _nesting;
	private Hashtable _ids;
	private Vector _references;
	private Hashtable _restrictions = new Hashtable ();

	/**
	 * A document read, as streamed with its replica.
	 */
	public static class XmlDocument implements Streamable {
		private String _file;

		/**
		 * Deserialization constructor.
		 */
		public XmlDocument () {
		}

		public String getFile () { return _file; }

		public void setFile (String file) { _file = file; }

		public void writeObject (ObjectOutputStream ostream) throws IOException {
			ostream.writeObject (_file);
		}

		public void readObject (ObjectInputStream istream) throws IOException {
			_file = (String) istream.readObject ();
		}
	}

	/** Where the parse of one document stands. */
	private static class Document {
		int index, depth, schemaDepth = -1, classDepth = -1, attDepth = -1;
		File folder;
		String location, simpleType, restrictionBase;
		ClassDef classDef;
		Object[] attribute;
		Vector classDefs = new Vector (), attributes = new Vector (), frames = new Vector ();
	}

	/** An element of the instance part: an instance, or one of its attributes. */
	private static class Frame {
		Instance instance;
		AttributeDef attDef;
		StringBuilder text = new StringBuilder ();
		Object value;
		Hashtable multiValues = new Hashtable ();

		Frame (Instance instance, AttributeDef attDef) {
			this.instance = instance;
			this.attDef = attDef;
		}
	}

	static File getAbsoluteFile (String filename) {
		return new File (filename).getAbsoluteFile ();
	}

	/**
	 * Reads an XSD file as an included document.
	 */
	void processXsdInclude (String filename) throws Exception {
		include (filename, getAbsoluteFile (filename));
	}

	/**
	 * Reads a schema document into a new entry of _xmls, unless a document of that name is read
	 * already; a null name reads it as the replica's own. With XSDCACHE on, a file read once is
	 * taken from the cache.
	 * @return the text read, or null
	 */
	private String include (String name, File file) throws Exception {
		for (int i = 0; i < _xmls.length; i++)
			if (name != null && name.equals (_xmls[i].getFile ()))
				return null;
		String text = bXsdCache ? (String) xsdCache.get (file.getPath ()) : null;
		if (text == null) {
			text = new String (Files.readAllBytes (file.toPath ()), StandardCharsets.UTF_8);
			if (bXsdCache)
				xsdCache.put (file.getPath (), text);
		}
		Document saved = _doc;
		_doc = newDocument (name, file.getParentFile ());
		_nesting++;
		try {
			XmlParserStuff.extract (this, text, false, bFastParser);
		} finally {
			_nesting--;
			_doc = saved;
		}
		return text;
	}

	/**
	 * Includes a document named relative to the folder of the document being read; an own document
	 * keeps no file name, as an inline schema.
	 */
	private String include (String name, boolean own) throws Exception {
		File file = new File (name);
		return include (own ? null : name, (file.isAbsolute () ? file : new File (_doc.folder, name)).getAbsoluteFile ());
	}

	private Document newDocument (String file, File folder) {
		XmlDocument[] xmls = new XmlDocument[_xmls.length + 1];
		System.arraycopy (_xmls, 0, xmls, 0, _xmls.length);
		xmls[_xmls.length] = new XmlDocument ();
		xmls[_xmls.length].setFile (file);
		_xmls = xmls;
		Document doc = new Document ();
		doc.index = _xmls.length - 1;
		doc.folder = folder;
		return doc;
	}

	public void setDocumentLocator (Locator locator) {
		_locator = locator;
	}

	public void startDocument () {
		if (_nesting > 0)
			return;
		String systemId = _locator == null ? null : _locator.getSystemId ();
		_doc = newDocument (null, systemId == null ? null : new File (URI.create (systemId)).getParentFile ());
		_ids = new Hashtable ();
		_references = new Vector ();
	}

	public void endDocument () {
		if (_nesting > 0)
			return;
		for (Enumeration e = _references.elements (); e.hasMoreElements (); ) {
			Object[] reference = (Object[]) e.nextElement ();
			Object value = _ids.get (reference[2]);
			if (reference[2] instanceof Vector) {
				Vector ids = (Vector) reference[2];
				Instance[] targets = new Instance[ids.size ()];
				for (int i = 0; i < targets.length; i++)
					targets[i] = (Instance) _ids.get (ids.elementAt (i));
				value = targets;
			}
			((Instance) reference[0]).setValue (((AttributeDef) reference[1]).getAttributeName (), value, true);
		}
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Document d = _doc;
		String name = localName != null && localName.length () > 0 ? localName : local (qName);
		d.depth++;
		if (d.schemaDepth == -1 && name.equals ("schema") && d.frames.isEmpty ()) {
			d.schemaDepth = d.depth;
			d.location = null;
		} else if (d.schemaDepth != -1)
			startSchemaElement (d, name, attributes);
		else if (d.depth == 1) {
			((Replica) this).setName (Util.decodeName (name));
			// xsi:schemaLocation pairs the replica namespace, first, with its .xsd.
			String location = attribute (attributes, "schemaLocation");
			String[] locations = location == null ? new String[0] : location.trim ().split ("\\s+");
			d.location = locations.length > 1 ? locations[1] : _schemaLocation;
		} else
			startInstanceElement (d, name, attributes);
	}

	public void characters (char[] ch, int start, int length) {
		if (!_doc.frames.isEmpty ())
			((Frame) _doc.frames.lastElement ()).text.append (ch, start, length);
	}

	public void endElement (String uri, String localName, String qName) throws SAXException {
		Document d = _doc;
		if (d.schemaDepth != -1) {
			if (d.depth == d.attDepth)
				d.attribute = null;
			if (d.depth == d.classDepth)
				d.classDef = null;
			if (d.depth == d.schemaDepth + 1)
				d.simpleType = null;
			if (d.depth == d.schemaDepth) {
				endSchema (d);
				d.schemaDepth = -1;
			}
		} else if (!d.frames.isEmpty ())
			endInstanceElement (d);
		else if (d.depth == 1)
			readSchemaLocation (d);
		d.depth--;
	}

	/**
	 * Reads the schema that the replica document names, unless it holds one itself; its text is
	 * the runtime view.
	 */
	private void readSchemaLocation (Document d) throws SAXException {
		if (d.location == null)
			return;
		try {
			String text = include (d.location, true);
			if (text != null)
				temporaryRuntimeViewXsd = text;
		} catch (Exception e) {
			throw new SAXException ("Can't read schema " + d.location, e);
		}
		d.location = null;
	}

	private void startSchemaElement (Document d, String name, Attributes attributes) throws SAXException {
		if (d.depth == d.schemaDepth + 1) {
			String typeName = attribute (attributes, "name");
			if (name.equals ("include")) {
				try {
					include (attribute (attributes, "schemaLocation"), false);
				} catch (Exception e) {
					throw new SAXException ("Can't read schema " + attribute (attributes, "schemaLocation"), e);
				}
			} else if (name.equals ("complexType")) {
				d.classDef = new ClassDef (Util.decodeName (typeName));
				d.classDef.setXsdNumber (d.index);
				d.classDepth = d.depth;
				d.classDefs.addElement (d.classDef);
				readMetadata (d.classDef, attributes);
			} else if (name.equals ("simpleType"))
				d.simpleType = typeName;
			if (_xmls[d.index].getFile () != null && typeName != null && (name.equals ("complexType") || name.equals ("simpleType")))
				_importedGlobalNames.put (typeName, typeName);
		} else if (d.classDef != null) {
			if (name.equals ("extension"))
				d.classDef.setSuperName (Util.decodeName (local (attribute (attributes, "base"))));
			else if (name.equals ("element") && d.attribute == null) {
				AttributeDef attDef = new AttributeDef (Util.decodeName (attribute (attributes, "name")), null);
				attDef.setMultiValuation ("unbounded".equals (attribute (attributes, "maxOccurs")));
				readMetadata (attDef, attributes);
				d.classDef.getAttributes ().add (attDef);
				d.attribute = new Object[] { attDef, attribute (attributes, "type") };
				d.attributes.addElement (d.attribute);
				d.attDepth = d.depth;
			} else if (name.equals ("any") && d.attribute != null) {
				((AttributeDef) d.attribute[0]).setAggregationType (AggregationType.Composition);
				d.attribute[1] = AttributeType.Relationship.getXsdType ();
			}
		} else if (d.simpleType != null && name.equals ("restriction"))
			d.restrictionBase = attribute (attributes, "base");
		else if (d.simpleType != null && name.equals ("maxLength"))
			_restrictions.put (d.simpleType, new String[] { d.restrictionBase, attribute (attributes, "value") });
	}

	/**
	 * Gives the attributes of the schema their types, then appends its models parents first.
	 * A class that the replica has already keeps its model.
	 */
	private void endSchema (Document d) throws SAXException {
		for (Enumeration e = d.attributes.elements (); e.hasMoreElements (); ) {
			Object[] attribute = (Object[]) e.nextElement ();
			AttributeDef attDef = (AttributeDef) attribute[0];
			String type = (String) attribute[1];
			String[] restriction = type == null ? null : (String[]) _restrictions.get (local (type));
			if (restriction != null) {
				attDef.setLength (Integer.parseInt (restriction[1]));
				type = restriction[0];
			}
			if (type == null || (attDef._type = AttributeType.getAttributeTypeFromXsd ("xs:" + local (type))) == null)
				throw new SAXException ("Unknown type " + type + " of attribute " + attDef.getAttributeName ());
		}
		ModelSet models = ((Replica) this).getModels ();
		Vector pending = new Vector (d.classDefs);
		while (!pending.isEmpty ()) {
			boolean progress = false;
			for (Iterator it = pending.iterator (); it.hasNext (); ) {
				ClassDef classDef = (ClassDef) it.next ();
				boolean known = models.getItem (classDef.getClassName ()) != null;
				if (!known && classDef.hasSuper () && models.getItem (classDef.getSuperName ()) == null)
					continue;
				if (!known) {
					Model model = new Model (classDef);
					models.append (model);
					model.verify ();
					model.addListeners ();
				}
				it.remove ();
				progress = true;
			}
			if (!progress)
				throw new SAXException ("Super class " + ((ClassDef) pending.firstElement ()).getSuperName () + " not found");
		}
	}

	private void startInstanceElement (Document d, String name, Attributes attributes) throws SAXException {
		readSchemaLocation (d);
		Frame top = d.frames.isEmpty () ? null : (Frame) d.frames.lastElement ();
		if (top == null || top.attDef != null) {
			// An instance of the replica, or a target composed in the attribute of another.
			Model model = ((Replica) this).getModels ().getItem (Util.decodeName (name));
			if (model == null)
				throw new SAXException ("Unknown class " + name);
			Instance instance;
			if (top == null)
				instance = model.createInstance ();
			else {
				instance = new Instance ();
				instance.setInstanceSet (model.getInstances ());
			}
			String id = attribute (attributes, "id");
			if (id != null)
				_ids.put (id, instance);
			d.frames.addElement (new Frame (instance, null));
		} else {
			AttributeDef attDef = top.instance.getClassDef ().getAttributes ().getItem (Util.decodeName (name));
			if (attDef == null)
				throw new SAXException ("Unknown attribute " + name);
			d.frames.addElement (new Frame (top.instance, attDef));
		}
	}

	private void endInstanceElement (Document d) {
		Frame frame = (Frame) d.frames.remove (d.frames.size () - 1);
		Frame top = d.frames.isEmpty () ? null : (Frame) d.frames.lastElement ();
		AttributeDef attDef = frame.attDef;
		if (attDef == null) {
			for (Enumeration e = frame.multiValues.keys (); e.hasMoreElements (); ) {
				AttributeDef multiDef = (AttributeDef) e.nextElement ();
				Vector values = (Vector) frame.multiValues.get (multiDef);
				if (isReference (multiDef))
					_references.addElement (new Object[] { frame.instance, multiDef, values });
				else {
					Object[] array = (Object[]) Array.newInstance (multiDef.getAttributeType ().getValueClass (), values.size ());
					values.copyInto (array);
					frame.instance.setValue (multiDef.getAttributeName (), array);
				}
			}
			if (top != null)
				top.value = frame.instance;
			return;
		}
		Object value = frame.text.toString ();
		if (attDef.getAttributeType () != AttributeType.Relationship)
			value = attDef.getAttributeType ().getObjectFromString ((String) value);
		else if (isReference (attDef))
			value = ((String) value).trim ();
		else
			value = frame.value;
		if (attDef.isMultiValuated ()) {
			if (top.multiValues.get (attDef) == null)
				top.multiValues.put (attDef, new Vector ());
			((Vector) top.multiValues.get (attDef)).addElement (value);
		} else if (isReference (attDef))
			_references.addElement (new Object[] { top.instance, attDef, value });
		else
			top.instance.setValue (attDef.getAttributeName (), value);
	}

	private static boolean isReference (AttributeDef attDef) {
		return attDef.getAttributeType () == AttributeType.Relationship && attDef.getAggregationType () == AggregationType.Shared;
	}

	private static void readMetadata (ClassDef classDef, Attributes attributes) {
		classDef.setUuid (attribute (attributes, "UUID"));
		classDef.setAbstract (Boolean.parseBoolean (attribute (attributes, "Abstract")));
		classDef.setExtensibility (Boolean.parseBoolean (attribute (attributes, "Extensibility")));
		classDef.setPersistency (Boolean.parseBoolean (attribute (attributes, "Persistency")));
		classDef.setCAAComment (attribute (attributes, "CAAComment"));
		classDef.setCAADerivability (attribute (attributes, "CAADerivability"));
		classDef.setClassType (ClassType.getClassTypeFromXsd (attribute (attributes, "ClassType")));
		classDef.setScopeNames (names (attribute (attributes, "ScopeNames")));
		classDef.setSoftwareVisibility (Visibility.getVisibilityFromXsd (attribute (attributes, "SoftwareVisibility")));
		classDef.setSuperRef (attribute (attributes, "SuperRef"));
	}

	private static void readMetadata (AttributeDef attDef, Attributes attributes) {
		attDef.setUuid (attribute (attributes, "UUID"));
		attDef.setAccessMode (AccessMode.getAccessModeFromXsd (attribute (attributes, "AccessMode")));
		attDef.setMandatory (Boolean.parseBoolean (attribute (attributes, "Mandatory")));
		attDef.setUnicity (Boolean.parseBoolean (attribute (attributes, "Unicity")));
		attDef.setCAAComment (attribute (attributes, "CAAComment"));
		attDef.setSoftwareVisibility (Visibility.getVisibilityFromXsd (attribute (attributes, "SoftwareVisibility")));
		attDef.setTargetNames (names (attribute (attributes, "TargetNames")));
		attDef.setTargetRefs (names (attribute (attributes, "TargetRefs")));
	}

	/** The names of an xds: list: encoded names separated by spaces. */
	private static String[] names (String list) {
		if (list == null || list.trim ().length () == 0)
			return list == null ? null : new String[0];
		String[] names = list.trim ().split ("\\s+");
		for (int i = 0; i < names.length; i++)
			names[i] = Util.decodeName (names[i]);
		return names;
	}

	/** The value of the attribute of that local name, whatever its prefix, or null. */
	private static String attribute (Attributes attributes, String name) {
		for (int i = 0; i < attributes.getLength (); i++)
			if (local (attributes.getQName (i)).equals (name))
				return attributes.getValue (i);
		return null;
	}

	private static String local (String qName) {
		return qName.substring (qName.indexOf (':') + 1);
	}

	/**
	 * Serializes the documents read and the imported global names.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws IOException {
		ostream.writeObject (_xmls);
		ostream.writeObject (_importedGlobalNames);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws IOException {
		_xmls = (XmlDocument[]) istream.readObject ();
		_importedGlobalNames = (Hashtable) istream.readObject ();
	}
}
