package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.catjsystem.NamespaceRegistry;
import com.lanvebex.catjsystem.binarystream.ObjectInputStream;
import com.lanvebex.catjsystem.binarystream.ObjectOutputStream;
import com.lanvebex.catjsystem.binarystream.Streamable;
import com.lanvebex.catjsystem.catjsyhttp.HttpSoapXmlFormatter;
import com.lanvebex.catjsystem.catjsyxmlparser.Util;
import com.lanvebex.catjsystem.catjsyxmlparser.XmlParserStuff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Replica is the data container, organized by <code>Model</code>.
 * Each <code>Model</code> is described by its <code>ClassDef</code>.
 *
 */
public class Replica extends ReplicaParser implements Streamable {
	/******************************
	 **** ReplicaParser Feature ****
	 ******************************/
	public static final String FASTPARSER   = "FastParser";
	public static final String XSDCACHE     = "XsdCache";
	public static final String VALIDATEXML  = "ValidateXml";

	/**
	 * Owned by this replica. readObject replaces it with the deserialized set, which carries its
	 * own replica reference.
	 */
	private ModelSet _modelSet = new ModelSet (this);
	private String _name;
	private Vector typeRestriction;
	private Hashtable pointedInstances;
	private String _runtimeViewXsd;

	/**
	 * Default constructor, constructs a <code>Replica</code> with default name
	 */
	public Replica () {
		_name = "NewReplica";
	}

	/**
	 * Constructor, constructs a <code>Replica</code> with the name specified by name parameter
	 *
	 * @param name
	 *            name of the <code>Replica</code>
	 */
	public Replica (String name) {
		_name = name;
	}

	/**
	 * Gets the name of the <code>Replica</code>
	 *
	 * @return name of the <code>Replica</code>
	 */
	public String getName () { return _name; }

	/**
	 * Sets the name of the <code>Replica</code>
	 */
	public void setName (String name) { _name = name; }

	/**
	 * Gets models in the <code>Replica</code>
	 *
	 * @return models in the <code>Replica</code>
	 * @see ModelSet
	 */
	public ModelSet getModels () { return _modelSet; }

	/**
	 * Gets the XML representation of the <code>Replica</code>. This XML result contains schema if boolean
	 * includeXsd is true; this is equivalent to getXml(includeXsd, true).
	 *
	 * @param includeXsd
	 *            true to include XML Schema, false to not
	 */
	public String getXml (boolean includeXsd) {
		return getXml (includeXsd, true);
	}

	/**
	 * Gets the XML representation of the <code>Replica</code>. This XML result contains schema if boolean
	 * includeXsd is true.
	 *
	 * @param includeXsd
	 *            true to include XML Schema, false to not
	 * @param bHeader
	 *            true to include XML header, false to not
	 */
	public String getXml (boolean includeXsd, boolean bHeader) {
		StringWriter sw = new StringWriter ();
		HttpSoapXmlFormatter xmlSw = new HttpSoapXmlFormatter (sw);

		try {
			marshall (xmlSw, includeXsd, bHeader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString ();
	}

	/**
	 * Marshallizes the <code>Replica</code> into XML in an opened <code>Writer</code> with options.
	 *
	 * @param writer
	 *                <code>Writer</code> use for XML serialization
	 * @param includeXsd
	 *                true to include XML Schema, false to not
	 * @param bHeader
	 *                true to include XML header, false to not
	 */
	public void marshall (Writer writer, final boolean includeXsd, final boolean bHeader) throws IOException {
		marshall(writer, includeXsd, bHeader, null);
	}

	/**
	 * Marshallizes the <code>Replica</code> into XML in an opened <code>Writer</code> with options. When the schema is
	 * included and a registry is given, the default namespace is declared on the root element.
	 *
	 * @param writer
	 *                <code>Writer</code> use for XML serialization
	 * @param includeXsd
	 *                true to include XML Schema, false to not
	 * @param bHeader
	 *                true to include XML header, false to not
	 * @param namespaceRegistry
	 *                <code>NamespaceRegistry</code>
	 */
	public void marshall (Writer writer, final boolean includeXsd, final boolean bHeader, NamespaceRegistry namespaceRegistry) throws IOException {
		// Reference IDs are rebuilt at each marshall so the models' marshall can call
		// getReferenceID. They are cleared again at the end, so the IDs exist only during this
		// call.
		pointedInstances = null;
		getPointedInstances ();
		if (bHeader)
			writer.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.write ('<');
		writer.write (Util.encodeName (_name));
		if (includeXsd) {
			// With the schema inlined, only the default namespace is declared, and only when a
			// registry is given. The xds/xsi namespaces and schemaLocation appear only in the
			// branch without schema.
			if (namespaceRegistry != null) {
				// Add the namespaces
				writer.write (" xmlns=\"");
				writer.write ("http://pprschemas.com.dassault-systemes/PPRREPLICA");
				writer.write ("\"");
			}
			writer.write ('>');
			// External references included: no xs:include is written, and imported ClassDefs and
			// types are emitted inline.
			appendSchema (writer, true);
		}
		else {
			// Add the namespaces
			writer.write (" xmlns=\"");
			writer.write ("http://pprschemas.com.dassault-systemes/PPRREPLICA");
			writer.write ("\" xmlns:xds=\"");
			writer.write ("http://pprschemas.com.dassault-systemes/DSATTRIBUTE");
			writer.write ("\" xmlns:xsi=\"");
			writer.write ("http://www.w3.org/2001/XMLSchema-instance");
			writer.write ("\" xsi:schemaLocation=\"");
			writer.write ("http://pprschemas.com.dassault-systemes/PPRREPLICA");
			writer.write (' ');
			writer.write (Util.encodeName (_name));
			// schemaLocation pairs the replica namespace with "<encoded name>.xsd" and the
			// DSATTRIBUTE namespace with "DSATTRIBUTE.xsd".
			writer.write (".xsd ");
			writer.write("http://pprschemas.com.dassault-systemes/DSATTRIBUTE");
			writer.write (" DSATTRIBUTE.xsd \">");
		}
		for (int i = 0; i < _modelSet.getCount (); i++)
		  _modelSet.getItem (i).marshall (writer);
		writer.write ("</");
		writer.write (Util.encodeName (_name) + ">");
		pointedInstances = null;
	}

	/**
	 * Gets the XSD of the <code>Replica</code>.
	 */
	public String getXsd () {
		StringWriter sw = new StringWriter ();
		HttpSoapXmlFormatter xmlSw = new HttpSoapXmlFormatter (sw);

		try {
			// The declaration is written straight to sw, newline included. The schema itself goes
			// through the formatter with includes enabled.
			sw.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			appendSchema (xmlSw, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString ();
	}

	/**
     * Constructs a <code>Replica</code> object with data and schema contained in the XML file. The data and schema are added to the <code>Replica</code>.
     *
     * @param filename pathname of the file to be opened in order to extract the data and schema in the <code>Replica</code> object.
     * @return the <code>Replica</code> representing the XML file, or null if the file could not be read.
     */
	public static Replica readFromXmlFile (final String filename) {
		Replica replica = new Replica();
		try {
			// This static is shared across parses. It is cleared first so a value left by an
			// earlier parse is not picked up, then read back after extract.
			ReplicaParser.temporaryRuntimeViewXsd = null;
			XmlParserStuff.extract (replica, getAbsoluteFile(filename), bValidateXml, bFastParser);
			// Clearing the main document's file keeps appendSchema from writing an xs:include for
			// it. It also keeps isImportedClassDef from treating its ClassDefs as imported.
			replica._xmls[0].setFile (null);
			replica.setRuntimeViewXsd (ReplicaParser.temporaryRuntimeViewXsd);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields null, never a partly filled replica.
			replica = null;
		}
		return replica;
	}

	/**
	 * Constructs a <code>Replica</code> object with data and schema contained in the XML <code>String</code>. The data and schema are added to the <code>Replica</code>.
	*/
	public static Replica readFromXmlString (String xml) {
		Replica replica = new Replica();
		try {
			XmlParserStuff.extract (replica, xml, bValidateXml, bFastParser);
			replica._xmls[0].setFile (null);
		} catch (Exception e) {
			e.printStackTrace();
			replica = null;
		}
		return replica;
	}

	/**
	 * Populates a <code>Replica</code> with data and schema of the XML file.
	 *
	 * @param filename
	 *            pathname of the file to be opened in order to extract the data and
	 *            schema in the <code>Replica</code> object
	 */
	public void populatesFromXmlFile (final String filename) {
	   File file = getAbsoluteFile(filename);
		try {
			// Errors are only printed, so the replica may be left partly populated.
			XmlParserStuff.extract (this, file, bValidateXml, bFastParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Populates a <code>Replica</code> with data and schema of the XML string.
	 *
	 * @param xml
	 *            XML string to be parsed to extract the data and schema in the <code>Replica</code>
	 */
	public void populatesFromXmlString (final String xml) {
		try {
			XmlParserStuff.extract (this, xml, bValidateXml, bFastParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Populates a <code>Replica</code> with schema of the XML file imported by schema.
	 *
	 * @param filename
	 *            pathname of the file to be opened in order to extract the data and
	 *            schema in the <code>Replica</code> object
	 * @throws IOException  XSD file is not valid or the file is not found.
	 */
	public void insertSchemaFile (final String filename) throws IOException {
		try {
			 processXsdInclude (filename);
		} catch (Exception e) {
			// The cause is not kept: every failure becomes a bare IOException.
			throw new IOException();
		}
	}

	/**
	 * Populates a <code>Replica</code> with XML schema of the XML <code>String</code>.
	 *
	 * @param xml
	 *            XML string to be parsed to extract the schema in the <code>Replica</code>
	 */
	public void insertSchemaString (final String xml) {
		try {
			// Validation is always off here, whatever the VALIDATEXML feature says.
			XmlParserStuff.extract (this, xml, false, bFastParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the <code>schemaLocation</code> attribute of the <code>Replica</code> file. This default
	 * <code>schemaLocation</code> is only taken into account during data reading when <code>schemaLocation</code> attribute is not defined in the XML file.
	 *
	 * @param schemaLocation
	 *            <code>schemaLocation</code> attribute value
	 */
	public static void setSchemaLocation (final String schemaLocation) {
		// Static: affects every Replica in the process, not just this one.
		ReplicaParser._schemaLocation = schemaLocation;
	}

    /**
	 * Returns the <code>schemaLocation</code> attribute of the <code>Replica</code> file.
     *
     */
	public String getSchemaLocation () { return ReplicaParser._schemaLocation; }

	/**
	 * Constructs a <code>Replica</code> from binary source.
	 * @param encrypt    boolean, if true the stream is encrypted, else the stream is not encrypted
	 */
	public static Replica getReplicaFromBinary (byte[] source_tab, boolean encrypt) {
    	Replica replica = null;
	    	try {
	    	// create an object input stream from a byte array stream:
	    		ByteArrayInputStream bais = new ByteArrayInputStream (source_tab);
	       	ObjectInputStream istream = new ObjectInputStream (bais, encrypt);
	       	// Only IOException is caught. A stream whose root is not a Replica throws
	       	// ClassCastException to the caller.
	       	replica = (Replica)istream.readObject ();
	       	istream.finish ();
	       	// Behaviour is re-added after the stream is finished, on the fully rebuilt object
	       	// graph.
	       	replica.addBehavior ();
	       } catch (IOException e) {
	    		e.printStackTrace();
	    		replica = null;
	       }
	    	return replica;
	}

	/**
	 * Marshallizes the <code>Replica</code> into binary.
	 * <code>Replica</code> are not null and valid
	 * @param encrypt    boolean, if true the stream is encrypted, else the stream is not encrypted
	 */
	public static byte[] getBinaryFromReplica (Replica replica, boolean encrypt) {
		byte[] byte_tab = null;
    	try {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
    		ObjectOutputStream ostream = new ObjectOutputStream (baos, encrypt);
    		// The replica must be non-null and valid. On IOException the result is null.
    		ostream.writeObject (replica);
    		ostream.finish ();
    		byte_tab = baos.toByteArray ();
    		} catch (IOException e) {
    		e.printStackTrace ();
    		byte_tab = null;
    		}
		return byte_tab;
	}

	/******************************
	 **** ReplicaParser Feature ****
	 ******************************/
	/**
	 * Activates or deactivates a parser feature (<code>FASTPARSER</code>, <code>XSDCACHE</code> or
	 * <code>VALIDATEXML</code>). Unknown features are only traced.
	 */
 	static public void setFeature	(final String id, final boolean value) {
 		// Features are static and global. id must not be null. Traces appear only when the value
 		// actually changes.
 		if (id.equals (FASTPARSER)) {
			if (value != bFastParser) {
				if (ReplicaParser.mon.isTracing (1))
					ReplicaParser.mon.traceText ((value ? "Activating" : "Deactivating") + " light xml parsing");

				bFastParser = value;
			}
		} else if (id.equals (XSDCACHE)) {
			if (value != bXsdCache) {
				if (ReplicaParser.mon.isTracing (1))
					ReplicaParser.mon.traceText ((value ? "Activating" : "Deactivating") + " xml caching");

				bXsdCache = value;
			}
		} else if (id.equals (VALIDATEXML)) {
			if (value != bValidateXml) {
				if (ReplicaParser.mon.isTracing (1))
					ReplicaParser.mon.traceText ((value ? "Activating" : "Deactivating") + " xml validating");

				bValidateXml = value;
			}
      } else {
			if (ReplicaParser.mon.isTracing (1))
				ReplicaParser.mon.traceText ("Unknown feature " + id);

		}
	}

	/**
	 * Serializes the object.
	 * @param  ostream     The stream into which the object must be written.
	 */
	public void writeObject (ObjectOutputStream ostream) throws java.io.IOException {
	    // Field order here must match readObject: parser state, name, model set, runtime-view XSD.
	    super.writeObject (ostream);
	    ostream.writeObject (_name);
	    ostream.writeObject (_modelSet);
	    ostream.writeObject (_runtimeViewXsd);
	}

	/**
	 * Deserializes the object.
	 * @param  istream     The stream from which the object must be read.
	 */
	public void readObject (ObjectInputStream istream) throws java.io.IOException {
	    super.readObject (istream);
	    _name = (String) istream.readObject ();
	    _modelSet = (ModelSet) istream.readObject ();
	    _runtimeViewXsd = (String) istream.readObject ();
	}

	/**
	 * Adds the behavior in the map part (recursive).
	 */
	protected void addBehavior (){
		_modelSet.addBehavior ();
	}

	/**
	 * Collects the instances referenced through shared relationships and assigns
	 * each of them its reference ID.
	 */
	private void getPointedInstances () {
		boolean bFound = false;
		// First pass: stop at the first shared-relationship attribute. Without one,
		// pointedInstances stays null and every getReferenceID returns null.
		for (int i=0; i<_modelSet.getCount () && !bFound; i++) {
			Model model = _modelSet.getItem (i);
			AttributeDefList attDefList = model.getClassDef ().getAttributes ();
			for (int j=0; j<attDefList.getCount () && !bFound; j++) {
				AttributeDef attDef = attDefList.getItem (j);
				if (attDef.getAttributeType () == AttributeType.Relationship && attDef.getAggregationType () == AggregationType.Shared)
					bFound = true;
			}
		}
		if (!bFound)
			return;

		Hashtable allInstances = new Hashtable ();
		Vector vPointedInstances = new Vector ();
		int iidx = 0;

		// Find all instances
		for (int i=0; i<_modelSet.getCount (); i++) {
			Model model = _modelSet.getItem (i);
			InstanceSet instanceSet = model.getInstances ();
			for (int j=0; j<instanceSet.getCount (); j++) {
				Instance instance = instanceSet.getItem (j);
				// Every instance is numbered, referenced or not, across models in set order.
				// Example: model A with 2 instances then model B with 1 gives i0, i1, i2.
				allInstances.put (instance, "i" + iidx);
				iidx ++;

				AttributeDefList attDefList = instance.getClassDef ().getAttributes ();
				for (int k=0; k<attDefList.getCount (); k++) {
					// Unvaluated attributes are skipped, so an empty relationship adds nothing.
					if (!instance.isValuated (k))
						continue;

					AttributeDef attDef = attDefList.getItem (k);
					if (attDef.getAttributeType () == AttributeType.Relationship && attDef.getAggregationType () == AggregationType.Shared) {
						if (attDef.isMultiValuated ()) {
							Instance[] relatedInstances = (Instance[]) instance.getValue (k);
							for (int l=0; l<relatedInstances.length; l++)
								if (!vPointedInstances.contains (relatedInstances [l]))
									vPointedInstances.addElement (relatedInstances [l]);
						}
						else {
							Instance relatedInstance = (Instance) instance.getValue (k);
							if (!vPointedInstances.contains (relatedInstance))
								vPointedInstances.addElement (relatedInstance);
						}
					}
				}
			}
		}

		for (Enumeration e = vPointedInstances.elements (); e.hasMoreElements (); ) {
			Instance instance = (Instance) e.nextElement ();
			if (pointedInstances == null)
				pointedInstances = new Hashtable ();
			// A referenced instance must belong to a model of this replica. Otherwise get yields
			// null and Hashtable.put throws NullPointerException.
			pointedInstances.put (instance, allInstances.get (instance));
		}
	}

	/**
	 * @param instance the referenced instance
	 * @return the reference ID of the instance, or null if it is not referenced
	 */
	String getReferenceID (Instance instance) {
		// Outside marshall this always returns null, because pointedInstances is cleared
		// afterwards.
		return pointedInstances == null ? null : (String) pointedInstances.get (instance);
	}

	/**
	 * Writes the XSD to the writer passed as parameter.
	 * @param sw The writer to append to
	 */
	private void appendSchema (Writer sw, final boolean includeExternalReferences) throws IOException {
		// addTypeRestriction is usable only while this method runs. The collected restrictions are
		// written after all ClassDefs.
		typeRestriction = new Vector ();
		sw.write ("<xs:schema id=\"");
		sw.write (Util.encodeName (_name));
		sw.write ("\" xmlns=\"");
		sw.write ("http://pprschemas.com.dassault-systemes/PPRREPLICA");
		sw.write ("\" targetNamespace=\"");
		sw.write ("http://pprschemas.com.dassault-systemes/PPRREPLICA");
		sw.write ("\" xmlns:xs=\"");
		sw.write ("http://www.w3.org/2001/XMLSchema");
		sw.write ('"');
		// The result is kept so the namespace declaration and the xs:import stay consistent.
		boolean bxds = needxds ();// call only one time
		if (bxds) {
			sw.write (" xmlns:xds=\"");
			sw.write ("http://pprschemas.com.dassault-systemes/DSATTRIBUTE");
			sw.write ('"');
		}
		sw.write (" attributeFormDefault=\"qualified\" elementFormDefault=\"qualified\">");
		sw.write ("<xs:annotation>");
		sw.write ("<xs:appinfo>");
		sw.write ("<genApp>PPRReplica</genApp>");
		sw.write ("<version>1.0</version>");
		sw.write ("<genDate>");
		Date date = new Date();
		// The generation date changes on every call, so two schemas of the same replica differ.
		sw.write (AttributeType.Date.getStringFromObject (date));
		sw.write ("</genDate>");
		sw.write ("</xs:appinfo>");
		sw.write ("</xs:annotation>");

		// Add includes for DSATTRIBUTE
		if (bxds) {
			sw.write ("<xs:import namespace=\"");
			sw.write ("http://pprschemas.com.dassault-systemes/DSATTRIBUTE");
			sw.write ("\" schemaLocation=\"DSATTRIBUTE.xsd\"/>");
		}

		// Add includes if any
		if (!includeExternalReferences) {
			for (int i = 0; i < super._xmls.length; i++)
			  if (super._xmls[i].getFile () != null) {
					sw.write ("<xs:include schemaLocation=\"");
					sw.write (super._xmls[i].getFile ());
					sw.write ("\"/>");
			  }
		}
		sw.write ("<xs:element name=\"" + Util.encodeName (_name) + "\">");
		sw.write ("<xs:complexType>");
		sw.write ("<xs:choice maxOccurs=\"unbounded\">");
		for (int i=0; i<_modelSet.getCount (); i++) {
			String className = Util.encodeName (_modelSet.getItem (i).getClassDef ().getClassName ());
			sw.write ("<xs:element name=\"");
			sw.write (className);
			sw.write ("\" type=\"");
			sw.write (className);
			sw.write ("\"/>");
		}
		sw.write ("</xs:choice>");
		sw.write ("</xs:complexType>");
		sw.write ("</xs:element>");
		for (int i=0; i<_modelSet.getCount (); i++) {
			ClassDef classDef = _modelSet.getItem (i).getClassDef ();
			// ClassDefs from an included file are skipped when that file is referenced by
			// xs:include instead.
			if (!includeExternalReferences && isImportedClassDef (classDef))
				continue;
			classDef.marshall (sw, this);
		}

		// Add AttributeType schema
		for (Enumeration e = AttributeType.getAttributeTypes (); e.hasMoreElements (); ) {
			AttributeType atype = (AttributeType) e.nextElement ();
			// Built-in xs: types are never redeclared. Custom types are skipped when an imported
			// schema already defines them, unless references are inlined.
			if (!atype.getXsdType ().startsWith ("xs:")) {
				if (includeExternalReferences || !super._importedGlobalNames.containsKey (atype.getXsdType ())) {
					sw.write ("<xs:complexType name=\"");
					sw.write (atype.getXsdType ());
					sw.write ("\">");
					sw.write ("<xs:simpleContent>");
					sw.write ("<xs:extension base=\"xs:string\">");
					sw.write ("<xs:attribute name=\"MapAttributeType\" type=\"xs:string\" use=\"prohibited\" fixed=\"");
					sw.write (atype.getClass ().getName ());
					sw.write ("\"/>");
					sw.write ("</xs:extension>");
					sw.write ("</xs:simpleContent>");
					sw.write ("</xs:complexType>");
				}
			}
		}

		// add type restrictions for Strings
		for (Enumeration e = typeRestriction.elements (); e.hasMoreElements (); ) {
			String m = (String)e.nextElement ();
			// Entries are "typeName;baseType;maxLength". For example, "T;xs:string;50" becomes
			// simpleType T restricting xs:string to maxLength 50. Fewer than three tokens throws
			// NoSuchElementException.
			StringTokenizer stTypeRestriction = new StringTokenizer (m, ";");
			String typeName = stTypeRestriction.nextToken ();
			String baseType = stTypeRestriction.nextToken ();
			String maxLength = stTypeRestriction.nextToken ();

			sw.write ("<xs:simpleType name=\"");
			sw.write (typeName);
			sw.write ("\">");
			sw.write ("<xs:restriction base=\"");
			sw.write (baseType);
			sw.write ("\">");
			sw.write ("<xs:maxLength value=\"");
			sw.write (maxLength);
			sw.write ("\"/>");
			sw.write ("</xs:restriction>");
			sw.write ("</xs:simpleType>");
		}
		sw.write ("</xs:schema>");
		typeRestriction = null;
	}

	/**
	 * Returns true is DSATTRIBUTE namespace must be imported.
	 */
	boolean needxds () {
		boolean bRet = false;
		for (int j=0; j<_modelSet.getCount () && !bRet; j++) {
			Model model = _modelSet.getItem (j);
			ClassDef clazz = model.getClassDef ();
			if (clazz.needxds ())
				bRet = true;
		}
		return bRet;
	}



	/**
	 * @param m type restriction as "typeName;baseType;maxLength"
	 */
	void addTypeRestriction (final String m) {
		// Exact-string duplicates are dropped, so a restriction shared by several attributes is
		// declared once.
		if (!typeRestriction.contains (m))
			typeRestriction.addElement (m);
	}

	boolean isImportedClassDef (ClassDef classDef) {
		if (super._xmls.length == 0)
			return false;

		int i = classDef.getXsdNumber ();
		// An XSD number outside the known documents means the ClassDef is treated as local.
		if (i >= 0 && i < super._xmls.length)
			return super._xmls[i].getFile () != null;
		else
			return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer sbFormat = new StringBuffer ();
		sbFormat.append ("Replica Name=");
		sbFormat.append (_name);
		sbFormat.append (" (");
		for (int i = 0; i < _modelSet.getCount (); i++) {
			if (i != 0)
				sbFormat.append (", ");
			sbFormat.append (_modelSet.getItem (i));
		}
		sbFormat.append (')');
		return sbFormat.toString ();
	}

	/**
	 * Indicates whether this replica is the same as another replica.
	 */
    public boolean isEqual (final Object objectToCompareWith) {
       	if (objectToCompareWith == this)
        		return true;
        else if (objectToCompareWith == null || !(objectToCompareWith instanceof Replica))
        		return false;
 		else {
	       	Replica replicaToCompareWith = (Replica) objectToCompareWith;

	       	if (!_name.equals(replicaToCompareWith._name))
	       		return false;
	       	if (_modelSet == null)
	       		return replicaToCompareWith._modelSet == null;
	       	else
	       		return _modelSet.isEqual (replicaToCompareWith._modelSet);
 		}
    }

    public ClassDef getClassDef(java.lang.String uuid) {
    	for (int j=0; j<_modelSet.getCount (); j++) {
    		Model model = _modelSet.getItem (j);
    		ClassDef clazz = model.getClassDef ();
    		// The first ClassDef with a matching uuid wins. Each ClassDef's uuid must be non-null.
    		if (clazz.getUuid ().equals (uuid))
    			return clazz;
    	}
    	return null;
    }

    public AttributeDef getAttributeDef(java.lang.String uuid){
    	for (int j=0; j<_modelSet.getCount (); j++) {
    		Model model = _modelSet.getItem (j);
    		AttributeDefList attDefList = model.getClassDef ().getAttributes ();
    		for (int i=0; i<attDefList.getCount (); i++) {
    			AttributeDef attDef = attDefList.getItem (i);
    			if (attDef.getUuid ().equals (uuid))
    				return attDef;
    		}
    	}
    	return null;
    }

    /**
     * Commit all instances.
     */
    public void commit (){
    	for (int i=0; i<_modelSet.getCount (); i++)
    		_modelSet.getItem (i).getInstances ().commit ();
    }
   
    public boolean isRuntimeViewDefined() {
      // Becomes false whenever the model set gains or loses a model.
      return _runtimeViewXsd != null;
    }
    
    protected void setRuntimeViewXsd(String s_RuntimeViewXsd) {
      this._runtimeViewXsd = s_RuntimeViewXsd;
    }
    
    protected void clearRuntimeViewReference() {
      _runtimeViewXsd = null;
    }
}
