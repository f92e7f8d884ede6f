/*
 * Checks that a replica survives the binary stream of getBinaryFromReplica and
 * getReplicaFromBinary, both plain and encrypted. Each test starts from readShop, which writes the
 * shop replica's .xsd and XML to a temporary folder and reads the XML back, so the replica carries
 * a runtime view. The copy is compared by isEqual, by its XML and XSD text and by the identity of
 * its references; a wrong flag or a cut stream must give null.
 */
package com.lanvebex.pprgenericws.pprreplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Binary stream of a replica, plain and encrypted. */
public class ReplicaBinaryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();

	/** The shop replica read from data.xml with its .xsd, so it has a runtime view. */
	private Replica readShop () throws Exception {
		Replica replica = Shop.build ();
		// The parser resolves a relative schema location against the folder of the document being
		// read, so the .xsd is written next to data.xml.
		Files.writeString (new File (folder.getRoot (), "My_x0020_Shop.xsd").toPath (), replica.getXsd ());
		File data = new File (folder.getRoot (), "data.xml");
		Files.writeString (data.toPath (), replica.getXml (false));
		// Because the document names its schema, reading it also reads the .xsd and keeps that
		// text as the runtime view.
		return Replica.readFromXmlFile (data.getPath ());
	}

	private static String withoutDate (String xml) {
		// The genDate element is cut out so that text written at different times can still compare
		// equal.
		return xml.replaceAll ("<genDate>.*</genDate>", "");
	}

	@Test
	public void streamsAndReadsBack () throws Exception {
		Replica replica = readShop ();
		// The same flag is passed to both calls; the last test shows that a mismatch gives null.
		for (boolean encrypt : new boolean[] { false, true }) {
			Replica read = Replica.getReplicaFromBinary (Replica.getBinaryFromReplica (replica, encrypt), encrypt);
			assertTrue (replica.isEqual (read));
			assertEquals (withoutDate (replica.getXml (true, false)), withoutDate (read.getXml (true, false)));
			assertEquals (withoutDate (replica.getXsd ()), withoutDate (read.getXsd ()));
			assertTrue (read.isRuntimeViewDefined ());
			Instance kit = read.getModels ().getItem ("Kit").getInstances ().getItem (0);
			// The identity check proves that the kit's second item is the copy's own Screw
			// instance, not a separate object with equal values.
			assertTrue (((Instance[]) kit.getValue ("items"))[1] == read.getModels ().getItem ("Screw").getInstances ().getItem (0));
		}
	}

	@Test
	public void readReplicaKeepsItsBehaviour () throws Exception {
		Replica read = Replica.getReplicaFromBinary (Replica.getBinaryFromReplica (readShop (), false), false);
		Shop.attribute (read.getModels ().getItem ("Part").getClassDef (), "colour", AttributeType.String);
		// Part has four attributes, so the new colour takes index 4 in Screw and pushes pitch to
		// 5; this only works if the copy's models still pass attribute changes down to subclasses.
		assertEquals (4, read.getModels ().getItem ("Screw").getClassDef ().getAttributes ().indexOf (read.getAttributeDef ("U-Part.colour")));
		// The model set's replica is the read replica: adding a model drops its runtime view.
		read.getModels ().add (new Model (new ClassDef ("Bin")));
		assertFalse (read.isRuntimeViewDefined ());
	}

	@Test
	public void encryptionHidesTheTextAndNeedsTheRightFlag () throws Exception {
		Replica replica = readShop ();
		byte[] plain = Replica.getBinaryFromReplica (replica, false);
		byte[] encrypted = Replica.getBinaryFromReplica (replica, true);
		// ISO-8859-1 maps each byte to one char, so contains searches the raw bytes.
		String text = new String (encrypted, StandardCharsets.ISO_8859_1);
		assertFalse (text.contains ("My Shop") || text.contains ("bolt"));
		assertTrue (new String (plain, StandardCharsets.ISO_8859_1).contains ("bolt"));
		assertNull (Replica.getReplicaFromBinary (encrypted, false));
		assertNull (Replica.getReplicaFromBinary (plain, true));
		// A plain stream cut in half and an encrypted one missing its last byte must both give
		// null rather than an exception.
		assertNull (Replica.getReplicaFromBinary (Arrays.copyOf (plain, plain.length / 2), false));
		assertNull (Replica.getReplicaFromBinary (Arrays.copyOf (encrypted, encrypted.length - 1), true));
	}
}
