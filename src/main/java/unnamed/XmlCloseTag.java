/*
 * Holds an XML closing tag's interned name and renders it back as "</name>".
 */
package unnamed;

public final class XmlCloseTag{
  public final String name;
  public XmlCloseTag(String name){
    this.name = name.intern();
  }
  public final String toString(){
    StringBuffer sb = new StringBuffer();
    sb.append("</");
    sb.append(name);
    sb.append(">");
    return sb.toString();
  }
}
