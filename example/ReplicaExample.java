/*
 * Builds a Part model, then a Screw model whose ClassDef names Part as its super. Per Model, once
 * Screw is in the replica its ClassDef also holds Part's name and related. Screw's instance can
 * therefore set all three attributes.
 */
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.AttributeType;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.Instance;
import com.lanvebex.pprgenericws.pprreplica.Model;
import com.lanvebex.pprgenericws.pprreplica.Replica;

/**
 * Builds a small replica, prints it as XML with its schema, reads that text back and prints
 * whether the result is equal.
 */
public class ReplicaExample {
	public static void main (String[] args) {
		Replica replica = new Replica ("Shop");
		ClassDef part = new ClassDef ("Part");
		part.getAttributes ().add (new AttributeDef ("name", AttributeType.String));
		AttributeDef related = new AttributeDef ("related", AttributeType.Relationship);
		part.getAttributes ().add (related);
		replica.getModels ().add (new Model (part));
		ClassDef screw = new ClassDef ("Screw");
		screw.setSuperName ("Part");
		screw.getAttributes ().add (new AttributeDef ("pitch", AttributeType.Double));
		replica.getModels ().add (new Model (screw));

		Instance nut = replica.getModels ().getItem ("Part").createInstance ();
		nut.setValue ("name", "nut");
		Instance m4 = replica.getModels ().getItem ("Screw").createInstance ();
		m4.setValue ("name", "M4");
		// The literal autoboxes to a Double, which fits the Double attribute; an int such as 1
		// would box to Integer and setValue would throw IllegalArgumentException.
		m4.setValue ("pitch", 0.7);
		// related keeps the default Shared aggregation, so the nut is written as its reference ID,
		// not nested inside the screw.
		m4.setValue ("related", nut);

		String xml = replica.getXml (true);
		System.out.println (xml);
		System.out.println (replica.isEqual (Replica.readFromXmlString (xml)));
	}
}
