/*
 * Vector that copies its elements into typed arrays. Each conversion throws ArrayStoreException if
 * an element is not of the array's type.
 */
package com.jalretia.mobile.util;

import java.util.Vector;

public class GVector extends Vector {
   public String[]   toStringArray() {
      String[] strings = new String[size()];
      copyInto(strings);
      return strings;
   }
   public String[][] toStringArrayArray() {
      String[][] strings = new String[size()][];
      copyInto(strings);
      return strings;
   }
   public Variable[] toVariableArray() {
      Variable[] variables = new Variable[size()];
      copyInto(variables);
      return variables;
   }
}
