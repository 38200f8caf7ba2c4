/*
 * Holds an XML processing instruction's name and attributes and prints them back in <?name...?>
 * form.
 */
package unnamed;

public final class ProcessingTag
{
    public final String name;
    public final AttributeList content;
    
    public ProcessingTag(String name, AttributeList content)
    {
        this.name = name;
        this.content = content;
    }
    
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?");
        buffer.append(this.name);
        // No space is inserted between the name and the attribute text.
        buffer.append(this.content.toString());
        buffer.append("?>");
        return buffer.toString();
    }
}
