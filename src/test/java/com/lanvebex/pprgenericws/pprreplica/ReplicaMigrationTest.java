/*
 * Checks ReplicaMigration in both directions between this package's Replica and the Replica of the
 * catjsyreplica package. fromOldToNew turns each model into a class that extends its super's class
 * and keeps only its own attributes; each instance of a subclass is linked to a separate instance
 * of its root class, and class metadata go into a GeneralProperties property. fromNewToOld must
 * give back a replica equal to the committed original, keeping the metadata. The remaining tests
 * pin the error messages for an unknown super, a super cycle and an instance with two independent
 * extensions.
 */
package com.lanvebex.pprgenericws.pprreplica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.catjsystem.catjsyreplica.PropertyField;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;

import org.junit.Test;

/** Migration to and from the second replica model. */
public class ReplicaMigrationTest {
	/** The shop replica with one Part deleted but not committed. */
	private static Replica shopWithDeletedPart () {
		Replica replica = Shop.build ();
		Instance deleted = replica.getModels ().getItem ("Part").createInstance ();
		deleted.setValue ("name", "gone");
		deleted.delete ();
		// The instance is deleted but not committed, so the conversion must leave it out by
		// itself.
		return replica;
	}

	@Test
	public void convertsToTheNewModel () {
		com.lanvebex.catjsystem.catjsyreplica.Replica converted = ReplicaMigration.fromOldToNew (shopWithDeletedPart ());
		assertEquals ("My Shop", converted.getName ());
		com.lanvebex.catjsystem.catjsyreplica.ClassDefSet classes = converted.getClasses ();
		// ModelSet order is Part, Kit, Screw, so Screw is class 2.
		assertEquals (3, classes.getCount ());
		com.lanvebex.catjsystem.catjsyreplica.ClassDef part = classes.getItem (0), screw = classes.getItem (2);
		assertSame (part, screw.getExtendedClassDef ());
		// The four attributes that Screw inherits stay on Part; Screw keeps only pitch.
		assertEquals (1, screw.getAttributes ().getCount ());
		assertEquals ("pitch", screw.getAttributes ().getItem (0).getName ());

		// Part: the plain part and the root part of the screw; the deleted and composed ones are absent.
		assertEquals (2, part.getInstances ().getCount ());
		com.lanvebex.catjsystem.catjsyreplica.Instance screwPart = screw.getInstances ().getItem (0);
		// The screw's first related instance is its Part root, which holds the inherited name "M4"
		// at value 0, while the screw holds pitch 0.7 at its own index 0.
		assertSame (part.getInstances ().getItem (1), screwPart.getRelatedInstances ()[0]);
		assertEquals ("M4", part.getInstances ().getItem (1).getValue (0));
		assertEquals (0.7, screwPart.getValue (0));

		PropertyField[] fields = part.getProperties ()[0].getPropertyFields ();
		assertEquals ("GeneralProperties", part.getProperties ()[0].getPropertyName ());
		assertEquals ("UUID", fields[0].getName ());
		assertEquals ("U-Part", fields[0].getValue ());
		// Part's metadata become fields of the GeneralProperties property, UUID first; the
		// converted Screw has no property at all.
		assertEquals (0, screw.getProperties ().length);
	}

	@Test
	public void convertsBackToAnEqualReplica () {
		Replica original = shopWithDeletedPart ();
		Replica back = ReplicaMigration.fromNewToOld (ReplicaMigration.fromOldToNew (original));
		// Commit runs only after the conversion, so the conversion has to skip the deleted Part by
		// itself; committing then drops it from the original before the two are compared.
		original.commit ();
		assertTrue (original.isEqual (back));
		ClassDef part = back.getModels ().getItem ("Part").getClassDef ();
		assertEquals ("U-Part", part.getUuid ());
		assertEquals (ClassType.Product, part.getClassType ());
		assertArrayEquals (new String[] { "shop floor", "store" }, part.getScopeNames ());
		assertEquals (AccessMode.ReadOnly, part.getAttributes ().getItem (0).getAccessMode ());
		// Back in the old model, pitch is again at index 4, after the four attributes inherited
		// from Part.
		assertEquals ("U-Screw.pitch", back.getModels ().getItem ("Screw").getClassDef ().getAttributes ().getItem (4).getUuid ());
		assertArrayEquals (new String[] { "Part", "Screw" }, back.getModels ().getItem ("Kit").getClassDef ().getAttributes ().getItem (0).getTargetNames ());
	}

	@Test
	public void subModelListedBeforeItsSuperIsCreatedOnce () {
		Replica replica = Shop.build ();
		// Special extends Screw; Screw, taken out and put back, is then listed after it.
		ClassDef special = Shop.classDef ("Special", "Screw");
		Shop.attribute (special, "finish", AttributeType.String);
		replica.getModels ().add (new Model (special));
		Model screws = replica.getModels ().getItem ("Screw");
		replica.getModels ().remove ("Screw");
		replica.getModels ().add (screws);
		// Four classes means Screw is converted only once, although it is reached both as
		// Special's super and in its own place in the list. The class at index 3 must be Special,
		// because it is the only class whose extended class holds pitch.
		com.lanvebex.catjsystem.catjsyreplica.ClassDefSet classes = ReplicaMigration.fromOldToNew (replica).getClasses ();
		assertEquals (4, classes.getCount ());
		assertEquals ("pitch", classes.getItem (3).getExtendedClassDef ().getAttributes ().getItem (0).getName ());
	}

	@Test
	public void badSupersAreRejected () {
		Replica replica = Shop.build ();
		replica.getModels ().getItem ("Screw").getClassDef ().setSuperName ("Thing");
		// A super name that no model has must fail with this exact message.
		assertFails (replica, "Classdef not defined Thing");

		replica = Shop.build ();
		// Screw already extends Part, so making Part extend Screw forms a cycle.
		replica.getModels ().getItem ("Part").getClassDef ().setSuperName ("Screw");
		assertFails (replica, "Inconsistent replica");
	}

	/**
	 * fail() throws an AssertionError, which the catch of RuntimeException does not take, so a
	 * conversion that succeeds still fails the test.
	 */
	private static void assertFails (Replica replica, String message) {
		try {
			ReplicaMigration.fromOldToNew (replica);
			fail ();
		} catch (RuntimeException e) {
			assertEquals (message, e.getMessage ());
		}
	}

	@Test
	public void twoIndependentExtensionsAreRejected () {
		com.lanvebex.catjsystem.catjsyreplica.Replica replica = new com.lanvebex.catjsystem.catjsyreplica.Replica ("Two");
		com.lanvebex.catjsystem.catjsyreplica.ClassDef root = replica.createClassDef ("Root");
		com.lanvebex.catjsystem.catjsyreplica.Instance instance = root.createInstance ();
		replica.createClassDef ("Left", root).createInstance (instance);
		// Left and Right each extend the same Root instance; the old model can't hold both, so
		// fromNewToOld must throw.
		replica.createClassDef ("Right", root).createInstance (instance);
		try {
			ReplicaMigration.fromNewToOld (replica);
			fail ();
		} catch (RuntimeException e) {
			assertEquals ("Multiple independant extensions", e.getMessage ());
		}
	}
}
