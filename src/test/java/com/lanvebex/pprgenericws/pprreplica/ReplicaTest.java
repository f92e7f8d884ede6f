/*
 * Tests replicas that Shop.build creates in code. They cover how a subclass lists the attributes
 * it inherits and how attributes added to a super reach its subclasses. They also cover ModelSet
 * lookup, add and remove with their errors, the type checks of setValue, commit of deleted
 * instances, and the fields that isEqual compares.
 */
package com.lanvebex.pprgenericws.pprreplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.pprgenericws.pprreplica.exceptions.ArgumentNullException;
import com.lanvebex.pprgenericws.pprreplica.exceptions.IndexOutOfRangeException;

import org.junit.Test;

/** Replicas built in code: models, inheritance, instances and values. */
public class ReplicaTest {
	@Test
	public void buildsModelsWithInheritedAttributesAndValues () {
		Replica replica = Shop.build ();
		ClassDef part = replica.getModels ().getItem ("Part").getClassDef ();
		AttributeDefList screwAttributes = replica.getModels ().getItem ("Screw").getClassDef ().getAttributes ();
		assertEquals (5, screwAttributes.getCount ());
		for (int i = 0; i < part.getAttributes ().getCount (); i++)
			assertEquals (i, screwAttributes.indexOf (part.getAttributes ().getItem (i)));
		assertEquals ("pitch", screwAttributes.getItem (4).getAttributeName ());

		Instance screw = replica.getModels ().getItem ("Screw").getInstances ().getItem (0);
		assertEquals ("M4", screw.getValue ("name"));
		// A value can be read by attribute name or by index; index 4 is pitch.
		assertEquals (0.7, screw.getValue (4));
		assertTrue (screw.isValuated (0));
		assertFalse (screw.isValuated ("mass"));
		assertEquals ("Replica Name=My Shop (Part, Kit, Screw)", replica.toString ());
		// getClassDef and getAttributeDef find definitions by UUID, such as "U-Part" and
		// "U-Screw.pitch".
		assertSame (part, replica.getClassDef ("U-Part"));
		assertSame (screwAttributes.getItem (4), replica.getAttributeDef ("U-Screw.pitch"));
		// Two separate builds compare equal, so isEqual compares contents, not identity.
		assertTrue (replica.isEqual (Shop.build ()));
	}

	@Test
	public void attributeAddedToSuperReachesSubsUntilRemoved () {
		Replica replica = Shop.build ();
		ClassDef nut = Shop.classDef ("Nut", "Screw");
		replica.getModels ().add (new Model (nut));
		AttributeDefList screwAttributes = replica.getModels ().getItem ("Screw").getClassDef ().getAttributes ();
		AttributeDef colour = Shop.attribute (replica.getModels ().getItem ("Part").getClassDef (), "colour", AttributeType.String);
		// Colour is added to Part after Nut exists, and it reaches both Screw and Nut at index 4,
		// right after the four older inherited attributes, which pushes pitch to 5.
		assertEquals (4, screwAttributes.indexOf (colour));
		assertEquals ("pitch", screwAttributes.getItem (5).getAttributeName ());
		assertEquals (4, nut.getAttributes ().indexOf (colour));

		replica.getModels ().remove ("Screw");
		Shop.attribute (replica.getModels ().getItem ("Part").getClassDef (), "finish", AttributeType.String);
		// Once Screw is removed from the model set, attributes later added to Part no longer reach
		// Screw's attribute list.
		assertNull (screwAttributes.getItem ("finish"));
	}

	@Test
	public void unknownSuperIsAnError () {
		Replica replica = new Replica ();
		try {
			// The empty replica has no Part model, so adding a model that extends Part must throw,
			// and the message names the missing super.
			replica.getModels ().add (new Model (Shop.classDef ("Screw", "Part")));
			fail ();
		} catch (RuntimeException e) {
			assertTrue (e.getMessage ().contains ("Part"));
		}
	}

	@Test
	public void modelSetFindsAddsAndRemoves () {
		ModelSet models = Shop.build ().getModels ();
		try {
			models.add (null);
			fail ();
		} catch (ArgumentNullException e) {
		}
		try {
			// getItem with an index past the end throws IndexOutOfRangeException, and its message
			// is the index.
			models.getItem (7);
			fail ();
		} catch (IndexOutOfRangeException e) {
			assertEquals ("7", e.getMessage ());
		}
		Model second = new Model (new ClassDef ("Part"));
		models.add (second);
		// A model whose name is already taken is not added, and no exception is thrown: the count
		// stays 3 and its class def is not found.
		assertEquals (3, models.getCount ());
		assertEquals (-1, models.indexOf (second.getClassDef ()));
		assertEquals (2, models.indexOf ("Screw"));
		assertTrue (models.includes ("Kit"));
		assertNull (models.getItem ("Bolt"));

		// Removing at an index past the end does nothing; after Screw and Kit are removed, Part is
		// at index 0.
		models.remove (9);
		models.remove ("Screw");
		models.remove (models.getItem ("Kit").getClassDef ());
		models.remove (0);
		assertEquals (0, models.getCount ());
	}

	@Test
	public void valuesMustFitTheirAttribute () {
		Instance part = Shop.build ().getModels ().getItem ("Part").getInstances ().getItem (0);
		// Each pair breaks the attribute's type: text for the number mass, an array for the
		// single-valued mass, a single value for the multi-valued tags, or an array of the wrong
		// element type for tags.
		for (Object[] wrong : new Object[][] { { "mass", "heavy" }, { "mass", new Double[] { 1.0 } }, { "tags", "x" }, { "tags", new Integer[] { 1 } } }) {
			try {
				part.setValue ((String) wrong[0], wrong[1]);
				fail ((String) wrong[0]);
			} catch (IllegalArgumentException e) {
			}
		}
		part.setValue ("tags", new String[] { "z" });
		assertEquals ("z", ((String[]) part.getValue (2))[0]);
		// Passing true as the third argument skips the type check, the same form the parser uses
		// to set resolved references.
		part.setValue ("mass", "heavy", true);
		assertEquals ("heavy", part.getValue ("mass"));
		// Setting null clears the value, so the attribute is no longer valuated.
		part.setValue ("mass", null);
		assertFalse (part.isValuated ("mass"));
	}

	@Test
	public void commitDropsDeletedInstances () {
		Replica replica = Shop.build ();
		InstanceSet parts = replica.getModels ().getItem ("Part").getInstances ();
		Instance kept = replica.getModels ().getItem ("Part").createInstance ();
		parts.getItem (0).delete ();
		// A deleted instance stays in its set, only marked, until commit.
		assertTrue (parts.getItem (0).isDeleted ());
		replica.commit ();
		assertEquals (1, parts.getCount ());
		// Part holds one instance from the build plus the one created here; after commit only the
		// created one is left, now at index 0.
		assertSame (kept, parts.getItem (0));
	}

	@Test
	public void equalityComparesValuesAndTargets () {
		Replica replica = Shop.build ();
		replica.getModels ().getItem ("Screw").getInstances ().getItem (0).setValue ("pitch", 0.8);
		assertFalse (replica.isEqual (Shop.build ()));

		replica = Shop.build ();
		Instance kit = replica.getModels ().getItem ("Kit").getInstances ().getItem (0);
		Instance[] items = (Instance[]) kit.getValue ("items");
		kit.setValue ("items", new Instance[] { items[1], items[0] });
		// Swapping the two items makes the replicas unequal, so the order of multi-valued
		// references counts.
		assertFalse (replica.isEqual (Shop.build ()));

		replica = Shop.build ();
		kit = replica.getModels ().getItem ("Kit").getInstances ().getItem (0);
		((Instance[]) kit.getValue ("contents"))[0].setValue ("name", "nail");
		// Changing a name inside an instance held in contents also breaks equality, so isEqual
		// compares into those instances too.
		assertFalse (replica.isEqual (Shop.build ()));
	}
}
