/*
 * Holds one parsed markup tag, with its name, attribute list and whether it closes itself, and
 * writes it back as text between angle brackets.
 */
package unnamed;

public final class Tag
{
	public final String name;
	public final AttributeList attributes;
	public final boolean selfClosing; // "<CATATTS/>"

	public Tag(String name, AttributeList attributes, boolean selfClosing)
	{
		// Interned so equal names can be compared by reference.
		this.name = name.intern();
		this.attributes = attributes;
		this.selfClosing = selfClosing;
	}

	// Object methods
	//
	public final String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("<");
		buffer.append(this.name);
		buffer.append(this.attributes.toString());
		buffer.append(this.selfClosing ? "/>" : ">");

		return buffer.toString();
	}
}
