/*
 * Named list of string values, with lookup by case-insensitive name. Lists are parsed from lines
 * whose first token ends in "=" and are written back as name, "=", a tab before each value, and a
 * newline.
 */
package com.jalretia.mobile.util;

import com.jalretia.mobile.io.TokenStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Variable {
   private final String   name;
   private final String[] values;

   public Variable(String name, String value) {   this.name = name;   this.values = new String[] {value};                                    }
   public Variable(String name, String value0, String value1) {   this.name = name;   this.values = new String[] {value0, value1};                  }
   public Variable(String name, String value0, String value1, String value2, String value3) {   this.name = name;   this.values = new String[] {value0, value1, value2, value3};   }
   /**
    * Keeps the caller's array itself, so later changes to that array show through.
    */
   public Variable(String name, String[] values)  {   this.name = name;   this.values = values;  }

   /**
    * The first case-insensitive match wins and its own values array is returned; null means no
    * match.
    */
   public static String[] getVariableArray(Variable[] variables, String name) {
      for (int i=0; i<variables.length; i++) {
         if (variables[i].name.equalsIgnoreCase(name)) {
            return variables[i].values;
         }
      }
      return null;
   }

   /**
    * Joins values with tabs: {"a","b"} gives "a\tb". An empty values array makes values[0] throw.
    */
   public static String getVariable(Variable[] variables, String name) {
      String[] values = getVariableArray(variables, name);
      if (values == null) {
         return null;
      }
      String value = values[0];
      for (int i=1; i<values.length; i++) {
         value += "\t" + values[i];
      }
      return value;
   }

   /**
    * Null gives an empty array; otherwise the text is encoded as UTF-8 and tokenized.
    */
   public static Variable[] readVariableList(String variableList) throws Exception {
      if (variableList == null) {
         return new Variable[0];
      }
      TokenStream stream = new TokenStream(new ByteArrayInputStream(variableList.getBytes("UTF-8"))); 
      return readVariableList(stream);
   }
   
   /**
    * Each line starting with a token ending in "=" becomes one Variable, whose name drops the "=":
    * "k=" becomes "k". Reading stops at the first line whose leading token lacks "=".
    */
   public static Variable[] readVariableList(TokenStream stream) throws IOException {
      GVector values = new GVector();
      GVector variables = new GVector();
      String variableName;
      while (stream.peekToken().endsWith("=")) {
         variableName = stream.readToken();
         // The do-while reads at least one value token after the name, then continues until the
         // stream reports end of line.
         do {
            values.addElement(stream.readToken());
         } while (! stream.endOfLine());
         variables.addElement(new Variable(variableName.substring(0, variableName.length() - 1), values.toStringArray()));
         // The values buffer is reused for every line, so it is cleared after its contents are
         // copied out.
         values.removeAllElements();
      }
      return variables.toVariableArray();
   }

   public static final String STRING_VARIABLE_LIST_SUFFIX="\n";
   /**
    * Variable("k","a","b") gives "k=\ta\tb\n".
    */
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(name).append("=");
      for (int i=0; i<values.length; i++) {
         sb.append("\t").append(values[i]);
      }
      sb.append(STRING_VARIABLE_LIST_SUFFIX);
      return sb.toString();
   }
}
