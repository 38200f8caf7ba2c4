/*
 * Exception whose details sit in public fields; getMessage returns an empty string, since the
 * superclass gets "".
 */
package unnamed;

public final class TaggedException extends Exception {
  public final String elementName;
  public final String message;
  public final int position;
  public TaggedException(String elementName, String message, int position){
    super("");
    this.elementName = elementName;
    this.message = message;
    this.position = position;
  }
}
