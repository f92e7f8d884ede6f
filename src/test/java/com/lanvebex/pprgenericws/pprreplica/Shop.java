/*
 * Builds a fresh copy of the fixture on every call, so a test may change its replica freely and
 * still compare it with another build. Models are added in the order Part, Kit, Screw, which the
 * written XML and toString follow.
 */
package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

import java.util.Date;

/**
 * The replica the tests share: "My Shop" with Part, Kit (a shared and a composition relationship)
 * and Screw extending Part, metadata on every ClassDef and attribute.
 */
class Shop {
	static Replica build () {
		Replica replica = new Replica ("My Shop");
		ClassDef part = classDef ("Part", null);
		part.setSoftwareVisibility (Visibility.Public);
		part.setClassType (ClassType.Product);
		part.setAbstract (true);
		part.setScopeNames (new String[] { "shop floor", "store" });
		AttributeDef name = attribute (part, "name", AttributeType.String);
		// A length of 20 becomes the string20 type with maxLength 20, which the validation tests
		// overrun.
		name.setLength (20);
		name.setAccessMode (AccessMode.ReadOnly);
		name.setMandatory (true);
		attribute (part, "mass", AttributeType.Double);
		attribute (part, "tags", AttributeType.String).setMultiValuation (true);
		attribute (part, "made", AttributeType.Date);
		replica.getModels ().add (new Model (part));

		ClassDef kit = classDef ("Kit", null);
		AttributeDef items = attribute (kit, "items", AttributeType.Relationship);
		items.setMultiValuation (true);
		items.setTargetNames (new String[] { "Part", "Screw" });
		AttributeDef contents = attribute (kit, "contents", AttributeType.Relationship);
		contents.setMultiValuation (true);
		// Composition makes contents hold owned instances, which are written nested inside the
		// Kit.
		contents.setAggregationType (AggregationType.Composition);
		replica.getModels ().add (new Model (kit));

		ClassDef screw = classDef ("Screw", "Part");
		attribute (screw, "pitch", AttributeType.Double);
		replica.getModels ().add (new Model (screw));

		Model parts = replica.getModels ().getItem ("Part");
		Instance p = parts.createInstance ();
		// The name holds <, & and quotes, so writing must escape them.
		p.setValue ("name", "a<b & \"c\"");
		p.setValue ("mass", Double.valueOf (1.5));
		p.setValue ("tags", new String[] { "x", "y" });
		// A nonzero millisecond part checks that dates keep their milliseconds.
		p.setValue ("made", new Date (1700000000123L));
		Instance s = replica.getModels ().getItem ("Screw").createInstance ();
		s.setValue ("name", "M4");
		s.setValue ("pitch", Double.valueOf (0.7));
		// bolt is attached to Part's instance set without createInstance; the output shows it only
		// inside Kit's contents, not as a top-level Part.
		Instance bolt = new Instance ();
		bolt.setInstanceSet (parts.getInstances ());
		bolt.setValue ("name", "bolt");
		Instance k = replica.getModels ().getItem ("Kit").createInstance ();
		k.setValue ("items", new Instance[] { p, s });
		k.setValue ("contents", new Instance[] { bolt });
		return replica;
	}

	static ClassDef classDef (String name, String superName) {
		ClassDef classDef = new ClassDef (name);
		classDef.setSuperName (superName);
		// Gives a UUID of the form U-<name>, for example U-Screw, which the written schema carries
		// as xds:UUID.
		classDef.setUuid ("U-" + name);
		return classDef;
	}

	static AttributeDef attribute (ClassDef classDef, String name, AttributeType type) {
		AttributeDef attDef = new AttributeDef (name, type);
		attDef.setUuid ("U-" + classDef.getClassName () + "." + name);
		classDef.getAttributes ().add (attDef);
		return attDef;
	}
}
