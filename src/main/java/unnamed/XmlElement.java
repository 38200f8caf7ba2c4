package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Children are Strings and nested XmlElements in document order. The tree is built eagerly from
 * the stream.
 */
public final class XmlElement {
  public final String name;
  public final AttributeList attributes;
  public final Object[] children;
                          
  public XmlElement(Tag tag,XmlInputStream in)throws IOException{
    name = tag.name;
    attributes = tag.attributes;
    
    Vector v = new Vector();
    if (!tag.selfClosing) {
      while(true){
        Object token = in.nextToken();
        if(token instanceof XmlCloseTag){
          XmlCloseTag xct = (XmlCloseTag)token;
          // Tags are nested, so the first close tag must match this element; otherwise an
          // IOException is thrown.
          if (xct.name.equals(tag.name))
            break;
          throw(new IOException("XmlElement constructor XmlCloseTag name = " + xct.name  + ", XmlOpenTag name = " + tag.name));
        }
        if(token instanceof Tag)
          token = new XmlElement((Tag)token,in);
        v.addElement(token);
      }
    }
    children = new Object[v.size()];
    v.copyInto(children);
  }

  // Find child with this name, return first child within the child
  public final String getChildText(final String childName) {
    for(int i=0;i<children.length;i++){
      if(children[i] instanceof XmlElement){
        XmlElement child = (XmlElement)children[i];
        // Names are compared with ==, so this relies on interned names; childName must be
        // interned, for example a string literal.
        // A single child that is an element or comment is no text.
        if (child.children.length == 1 && child.name == childName)
          return (child.children[0] instanceof String) ? (String)child.children[0] : null;
      }
    }
    return null;
  }
  
   // Find children with this name, return them, but only if they have children
  public final XmlElement[] getChildren(final String childName) {
    Vector v = new Vector();
    for(int i=0;i<children.length;i++){
      if(children[i] instanceof XmlElement){
        XmlElement child = (XmlElement)children[i];
        // Also compared by reference, so names must be interned. Elements with no children are
        // skipped.
        if (child.name == childName && child.children.length != 0)
          v.addElement(child);
      }
    }
    
    XmlElement[] elements = new XmlElement[v.size()];
    v.copyInto(elements);
    
    return elements; 
  }

  public final String toString(){
    if(children.length == 0){
      // Empty elements are written self-closing, whether or not they were parsed that way.
      return "<"+name+attributes.toString()+"/>";
    }else{
      StringBuffer sb = new StringBuffer();
      sb.append("<"+name+attributes.toString()+">");
      for(int i=0;i<children.length;i++)
        try {
          // Text is escaped again, as the parser translated its entities.
          sb.append(children[i] instanceof String ? XmlInputStream.escape((String)children[i]) : children[i].toString());
        } catch (IOException e) {
          sb.append(children[i]);
        }
      sb.append("</"+name+">");
      return sb.toString();
    }
  }


}
