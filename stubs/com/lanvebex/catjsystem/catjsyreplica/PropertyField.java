// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls.
package com.lanvebex.catjsystem.catjsyreplica;

public class PropertyField {
	private final String _name;
	private final ValueType _type;
	private final boolean _multiValuated;
	private Object _value;

	public PropertyField (String name, ValueType type, boolean multiValuated) {
		_name = name;
		_type = type;
		_multiValuated = multiValuated;
	}

	public String getName () { return _name; }

	public ValueType getType () { return _type; }

	public boolean isMultiValuated () { return _multiValuated; }

	public Object getValue () { return _value; }

	public void setValue (Object value) { _value = value; }
}
