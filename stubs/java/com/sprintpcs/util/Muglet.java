package com.sprintpcs.util;

/**
 * Stand-in for the carrier platform extension: the URI the MIDlet was launched with. The launch
 * URI and its referrer come from the system properties sprint.muglet.uri and
 * sprint.muglet.referrer; without a launch URI there is no muglet.
 */
public final class Muglet {

   private final String uri;
   private final String referringUri;

   private Muglet(String uri, String referringUri) {
      this.uri = uri;
      this.referringUri = referringUri;
   }

   public static Muglet getMuglet() {
      String uri = java.lang.System.getProperty("sprint.muglet.uri");
      return uri == null ? null : new Muglet(uri, java.lang.System.getProperty("sprint.muglet.referrer"));
   }

   public String getURI() {
      return uri;
   }

   public String getReferringURI() {
      return referringUri;
   }
}
