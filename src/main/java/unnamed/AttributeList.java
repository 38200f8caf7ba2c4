package unnamed;

/**
 * The attributes of one tag or processing instruction, as parallel name and value arrays. Values
 * keep their entity references as written.
 */
public final class AttributeList
{
    private final String[] names;
    private final String[] values;

    public AttributeList(String[] names, String[] values)
    {
        // Null arrays count as no attributes. values must be at least as long as names.
        this.names = names == null ? new String[0] : names;
        this.values = values == null ? new String[0] : values;
    }

    /**
     * Exact, case-sensitive match on the name; null when the attribute is missing.
     */
    public final String getValue(String name)
    {
        for (int i = 0; i < names.length; i++) {
            // names must hold no null entry; a null name passed in matches nothing.
            if (names[i].equals(name)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Each attribute as name="value" with a leading space, so it can follow the tag name directly;
     * "" when there are none.
     */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            buffer.append(' ').append(names[i]).append("=\"").append(values[i]).append('"');
        }
        return buffer.toString();
    }
}
