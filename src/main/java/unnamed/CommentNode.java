package unnamed;

/** DOM like comment node */
public final class CommentNode
{
	public final String text;
		/** Text characters of this comment node */
	
	public CommentNode(String text)
	{
		this.text = text;
	}

	/**
	 * Wraps the text in comment markers, for example "a" becomes "<!--a-->". The text is not
	 * escaped.
	 */
	public final String toString()
	{
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<!--");
		buffer.append(text);
		buffer.append("-->");
		return buffer.toString();
	}
}
