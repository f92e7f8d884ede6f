/*
 * Tests the text Replica writes: the exact shape of getXml(true) with its inline schema, and that
 * getXsd validates getXml(false) with the JDK's XML Schema validator. It also covers the namespace
 * declared from a NamespaceRegistry, the optional XML declaration, and a schema without xds
 * metadata. Each test builds its own Shop fixture.
 */
package com.lanvebex.pprgenericws.pprreplica;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.catjsystem.NamespaceRegistry;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/** Writing a replica as XML and its schema as XSD. */
public class ReplicaXmlWriteTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();

	@Test
	public void writesDocumentWithInlineSchema () {
		Replica replica = Shop.build ();
		// An instance that is created and then deleted must leave no trace in the output.
		Instance deleted = replica.getModels ().getItem ("Part").createInstance ();
		deleted.setValue ("name", "gone");
		deleted.delete ();
		String xml = replica.getXml (true);
		assertTrue (xml.startsWith ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><My_x0020_Shop><xs:schema id=\"My_x0020_Shop\""));
		assertTrue (xml.contains (" xmlns:xds=\""));
		assertTrue (xml.contains ("<xs:import namespace="));
		assertTrue (xml.contains ("<xs:complexType name=\"Screw\" xds:UUID=\"U-Screw\"><xs:complexContent><xs:extension base=\"Part\">"
			+ "<xs:sequence><xs:element name=\"pitch\" minOccurs=\"0\" type=\"xs:double\""));
		assertTrue (xml.contains ("<xs:element name=\"name\" minOccurs=\"0\" type=\"string20\""));
		assertTrue (xml.contains ("<xs:simpleType name=\"string20\"><xs:restriction base=\"xs:string\"><xs:maxLength value=\"20\"/>"));
		// Scope names are written space-separated, so their own spaces become _x0020_.
		assertTrue (xml.contains ("xds:ScopeNames=\"shop_x0020_floor store\" xds:SoftwareVisibility=\"Public\""));
		// The expected body has markup characters escaped and the multi-valued tags as repeated
		// elements. The Date is in UTC with milliseconds. Ids appear only on the two instances
		// that Kit's items refer to, and the composition's bolt is nested inside Kit rather than
		// referenced.
		assertTrue (xml.endsWith ("</xs:schema><Part id=\"i0\"><name>a&lt;b &amp; &quot;c&quot;</name><mass>1.5</mass><tags>x</tags><tags>y</tags>"
			+ "<made>2023-11-14T22:13:20.123Z</made></Part>"
			+ "<Kit><items>i0</items><items>i3</items><contents><Part><name>bolt</name></Part></contents></Kit>"
			+ "<Screw id=\"i3\"><name>M4</name><pitch>0.7</pitch></Screw></My_x0020_Shop>"));
		assertFalse (xml.contains ("gone"));
	}

	@Test
	public void schemaValidatesTheDocument () throws Exception {
		Replica replica = Shop.build ();
		File xsd = folder.newFile ("My_x0020_Shop.xsd");
		Files.writeString (xsd.toPath (), replica.getXsd ());
		Schema schema = SchemaFactory.newInstance (XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema (xsd);
		// Valid data passes silently; validate throws SAXException otherwise.
		schema.newValidator ().validate (new StreamSource (new java.io.StringReader (replica.getXml (false)), xsd.toURI ().toString ()));

		// This is 29 characters against the maxLength of 20 from string20.
		replica.getModels ().getItem ("Part").getInstances ().getItem (0).setValue ("name", "longer than twenty characters");
		try {
			schema.newValidator ().validate (new StreamSource (new java.io.StringReader (replica.getXml (false))));
			fail ();
		} catch (SAXException e) {
			assertTrue (e.getMessage ().contains ("maxLength"));
		}
	}

	@Test
	public void registryDeclaresNamespaceAndHeaderIsOptional () throws Exception {
		Replica replica = Shop.build ();
		StringWriter writer = new StringWriter ();
		// The test expects marshall with a registry to declare a default namespace on the root
		// element.
		replica.marshall (writer, true, true, new NamespaceRegistry ());
		assertTrue (writer.toString ().contains ("<My_x0020_Shop xmlns=\"http://"));
		// The second argument false leaves out the XML declaration.
		assertTrue (replica.getXml (true, false).startsWith ("<My_x0020_Shop><xs:schema"));
	}

	@Test
	public void withoutMetadataNoXdsNamespace () {
		Replica replica = new Replica ("Plain");
		// No UUIDs or other metadata are set here, unlike in Shop, so the schema needs no xds
		// prefix.
		replica.getModels ().add (new Model (new ClassDef ("Part")));
		replica.getModels ().getItem ("Part").getClassDef ().getAttributes ().add (new AttributeDef ("name", AttributeType.String));
		assertFalse (replica.getXsd ().contains ("xds"));
	}
}
