// Stand-in for the catjsystem framework's second replica model (not available here): only the
// members that ReplicaMigration calls.
package com.lanvebex.catjsystem.catjsyreplica;

public class AttributeDef extends Element {
	private final AttributeType _type;
	private int _length = -1;
	private boolean _multiValuated;
	private boolean _compositionMode;

	public AttributeDef (String name, AttributeType type) {
		super (name);
		_type = type;
	}

	public AttributeType getAttributeType () { return _type; }

	public int getLength () { return _length; }

	public void setLength (int length) { _length = length; }

	public boolean isMultiValuated () { return _multiValuated; }

	public void setMultiValuation (boolean multiValuated) { _multiValuated = multiValuated; }

	public boolean isCompositionMode () { return _compositionMode; }

	public void setCompositionMode (boolean compositionMode) { _compositionMode = compositionMode; }
}
