/*
 * Checks that replicas read from XML strings and files equal the Shop fixture that wrote them, and
 * how the schema is found: inline, in a file the data names, through an include, inserted into a
 * replica, or set by setSchemaLocation. Features and the schema location are set by static calls
 * on Replica, so all tests share them. resetFeatures turns all of them back off after each test.
 */
package com.lanvebex.pprgenericws.pprreplica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading replicas and schemas from XML and XSD. */
public class ReplicaXmlReadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();

	/**
	 * Runs after every test, even a failing one, so no feature leaks into the next test.
	 */
	@After
	public void resetFeatures () {
		Replica.setFeature (Replica.VALIDATEXML, false);
		Replica.setFeature (Replica.XSDCACHE, false);
		Replica.setFeature (Replica.FASTPARSER, false);
		Replica.setSchemaLocation (null);
	}

	/**
	 * Returns the path as a string for Replica's file readers; Files.writeString cannot create
	 * folders, so a name with a folder needs newFolder first.
	 */
	private String write (String name, String text) throws IOException {
		File file = new File (folder.getRoot (), name);
		Files.writeString (file.toPath (), text);
		return file.getPath ();
	}

	/** Writes data.xml without its schema and the schema beside it, under the name it gives. */
	private String writeDataAndSchema (Replica replica) throws IOException {
		// The schema's name must match what getXml(false) puts in xsi:schemaLocation: the replica
		// name with its space written as _x0020_.
		write ("My_x0020_Shop.xsd", replica.getXsd ());
		return write ("data.xml", replica.getXml (false));
	}

	@Test
	public void readsBackWhatWasWritten () throws Exception {
		Replica replica = Shop.build ();
		Replica read = Replica.readFromXmlString (replica.getXml (true));
		assertTrue (replica.isEqual (read));
		assertEquals ("My Shop", read.getName ());
		// With an inline schema no runtime view is defined; read with a separate schema file, it
		// is.
		assertFalse (read.isRuntimeViewDefined ());
		ClassDef part = read.getModels ().getItem ("Part").getClassDef ();
		assertArrayEquals (new String[] { "shop floor", "store" }, part.getScopeNames ());
		assertTrue (part.isAbstract ());
		assertEquals (AccessMode.ReadOnly, part.getAttributes ().getItem (0).getAccessMode ());
		assertTrue (part.getAttributes ().getItem (0).isMandatory ());

		read = Replica.readFromXmlFile (write ("inline.xml", replica.getXml (true)));
		assertTrue (replica.isEqual (read));
		assertFalse (read.isRuntimeViewDefined ());
	}

	@Test
	public void readsDataWithItsSchemaFile () throws Exception {
		Replica replica = Shop.build ();
		Replica read = Replica.readFromXmlFile (writeDataAndSchema (replica));
		assertTrue (replica.isEqual (read));
		assertTrue (read.isRuntimeViewDefined ());

		// The schema the document names is the replica's own: read, change and save round-trips.
		assertFalse (read.getXsd ().contains ("xs:include"));
		read.getModels ().getItem ("Screw").createInstance ().setValue ("name", "M6");
		folder.newFolder ("saved");
		write ("saved/My_x0020_Shop.xsd", read.getXsd ());
		// Validation is on for this read to show that the saved schema accepts the saved data.
		Replica.setFeature (Replica.VALIDATEXML, true);
		Replica again = Replica.readFromXmlFile (write ("saved/data.xml", read.getXml (false)));
		Replica.setFeature (Replica.VALIDATEXML, false);
		assertTrue (read.isEqual (again));
		assertTrue (again.isRuntimeViewDefined ());

		read.getModels ().add (new Model (new ClassDef ("Bin")));
		assertFalse (read.isRuntimeViewDefined ());

		// With xsi:schemaLocation removed the data names no schema and reading gives null, until
		// setSchemaLocation names the My_x0020_Shop.xsd already written beside bare.xml.
		String bare = write ("bare.xml", replica.getXml (false).replaceAll (" xsi:schemaLocation=\"[^\"]*\"", ""));
		assertNull (Replica.readFromXmlFile (bare));
		Replica.setSchemaLocation ("My_x0020_Shop.xsd");
		assertTrue (replica.isEqual (Replica.readFromXmlFile (bare)));
	}

	@Test
	public void insertsSchemaFileAsInclude () throws Exception {
		String base = write ("base.xsd", Shop.build ().getXsd ());
		Replica replica = new Replica ("Store");
		replica.insertSchemaFile (base);
		// Screw has 5 attributes: its own pitch plus the 4 it inherits from Part.
		assertEquals (3, replica.getModels ().getCount ());
		assertEquals (0, replica.getModels ().getItem ("Screw").getInstances ().getCount ());
		assertEquals (5, replica.getModels ().getItem ("Screw").getClassDef ().getAttributes ().getCount ());
		assertTrue (replica.getXsd ().contains ("<xs:include schemaLocation=\"" + base + "\"/>"));
		// getXsd keeps only the include; getXml(true) inlines the included types.
		assertFalse (replica.getXsd ().contains ("<xs:complexType name=\"Part\""));
		assertTrue (replica.getXml (true).contains ("<xs:complexType name=\"Part\""));
		try {
			// A missing schema file throws, whereas readFromXmlFile gives null for a missing data
			// file.
			replica.insertSchemaFile (new File (folder.getRoot (), "missing.xsd").getPath ());
			fail ();
		} catch (IOException e) {
		}

		Replica fromString = new Replica ("Store");
		fromString.insertSchemaString (Shop.build ().getXsd ());
		// The greedy regex drops everything up to the last '(' and each ')' becomes ']', leaving
		// the model names in their order.
		assertEquals ("[Part, Kit, Screw]", fromString.toString ().replaceAll (".*\\(", "[").replace (')', ']'));
		assertFalse (fromString.getXsd ().contains ("xs:include"));
	}

	@Test
	public void includedSchemaIsRead () throws Exception {
		String xsd = Shop.build ().getXsd ();
		write ("base.xsd", xsd);
		// Puts an include of base.xsd before the root element and cuts from the first complexType
		// to the end, so main.xsd has no types of its own; since . skips line breaks, this needs
		// the schema on one line with the root element ahead of the types.
		String mainXsd = xsd.replace ("<xs:element name=\"My_x0020_Shop\">", "<xs:include schemaLocation=\"base.xsd\"/><xs:element name=\"My_x0020_Shop\">")
			.replaceAll ("<xs:complexType name=.*</xs:schema>", "</xs:schema>");
		Replica replica = new Replica ();
		replica.insertSchemaFile (write ("main.xsd", mainXsd));
		assertEquals (3, replica.getModels ().getCount ());

		// Data whose schema includes another: the include stays, the schema named by the data doesn't.
		write ("My_x0020_Shop.xsd", mainXsd);
		Replica read = Replica.readFromXmlFile (write ("data.xml", Shop.build ().getXml (false)));
		assertTrue (Shop.build ().isEqual (read));
		// The include of base.xsd survives reading; the name of the file the data pointed at does
		// not appear.
		assertTrue (read.getXsd ().contains ("<xs:include schemaLocation=\"base.xsd\"/>"));
		assertFalse (read.getXsd ().contains ("My_x0020_Shop.xsd"));
		assertFalse (read.getXsd ().contains ("<xs:complexType name=\"Part\""));
		assertTrue (read.getXml (true).contains ("<xs:complexType name=\"Part\""));
	}

	@Test
	public void populatesAnExistingReplica () {
		Replica replica = Shop.build ();
		Replica other = Shop.build ();
		other.getModels ().getItem ("Screw").getInstances ().getItem (0).setValue ("name", "M5");
		// Reading into an existing replica adds to it: there are still 3 models, and the read
		// screw M5 follows the original M4.
		replica.populatesFromXmlString (other.getXml (true));
		assertEquals (3, replica.getModels ().getCount ());
		InstanceSet screws = replica.getModels ().getItem ("Screw").getInstances ();
		assertEquals (2, screws.getCount ());
		assertEquals ("M5", screws.getItem (1).getValue ("name"));
		Instance[] items = (Instance[]) replica.getModels ().getItem ("Kit").getInstances ().getItem (1).getValue ("items");
		// The read kit's items resolve to the read screw, not to the original.
		assertEquals (screws.getItem (1), items[1]);
	}

	@Test
	public void badDocumentsGiveNull () throws Exception {
		String xml = Shop.build ().getXml (true);
		assertNull (Replica.readFromXmlString (xml.substring (0, xml.length () - 3)));
		assertNull (Replica.readFromXmlFile (write ("bad.xml", "<Shop><Part>")));
		// Only element tags change, so the data holds Box, which the schema doesn't declare.
		assertNull (Replica.readFromXmlString (xml.replace ("<Kit>", "<Box>").replace ("</Kit>", "</Box>")));
		// Screw now extends Thing, a type the schema doesn't define.
		assertNull (Replica.readFromXmlString (xml.replace ("base=\"Part\"", "base=\"Thing\"")));
		assertNull (Replica.readFromXmlFile (new File (folder.getRoot (), "none.xml").getPath ()));
	}

	@Test
	public void validatesWhenAsked () throws Exception {
		Replica replica = Shop.build ();
		String data = writeDataAndSchema (replica);
		// The 30-character name exceeds the maxLength of 20 that Shop sets.
		String invalid = write ("invalid.xml", replica.getXml (false).replace (">M4<", ">a name longer than its maximum<"));
		assertNotNull (Replica.readFromXmlFile (invalid));
		Replica.setFeature (Replica.VALIDATEXML, true);
		assertTrue (replica.isEqual (Replica.readFromXmlFile (data)));
		assertNull (Replica.readFromXmlFile (invalid));
	}

	@Test
	public void cachesSchemaFilesWhenAsked () throws Exception {
		Replica replica = Shop.build ();
		String data = writeDataAndSchema (replica);
		String changed = replica.getXsd ().replace ("name=\"pitch\"", "name=\"lead\"");
		Replica.setFeature (Replica.XSDCACHE, true);
		Replica.readFromXmlFile (data);
		// Renaming pitch to lead means the schema file no longer fits the data's <pitch>; the
		// cached schema still does, so the next read succeeds, and once the cache is off the
		// changed file is read and the data is rejected.
		write ("My_x0020_Shop.xsd", changed);
		assertTrue (replica.isEqual (Replica.readFromXmlFile (data)));
		Replica.setFeature (Replica.XSDCACHE, false);
		assertNull (Replica.readFromXmlFile (data));
	}

	@Test
	public void lightParserReadsTheSame () throws Exception {
		Replica replica = Shop.build ();
		Replica.setFeature (Replica.FASTPARSER, true);
		assertTrue (replica.isEqual (Replica.readFromXmlString (replica.getXml (true))));
		assertTrue (replica.isEqual (Replica.readFromXmlFile (writeDataAndSchema (replica))));
	}

	@Test
	public void unknownFeatureIsTraced () {
		PrintStream err = System.err;
		ByteArrayOutputStream traces = new ByteArrayOutputStream ();
		// The stub monitor named PPRReplica traces up to the level in this property, on
		// System.err.
		System.setProperty ("PPRReplica", "1");
		// The finally block restores System.err and clears the property even if setFeature throws.
		System.setErr (new PrintStream (traces, true));
		try {
			Replica.setFeature ("Turbo", true);
		} finally {
			System.setErr (err);
			System.clearProperty ("PPRReplica");
		}
		assertTrue (traces.toString ().contains ("Unknown feature Turbo"));
	}
}
