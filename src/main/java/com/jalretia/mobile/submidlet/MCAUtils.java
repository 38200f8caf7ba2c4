/*
 * Stores and reads the most recently played URL and display text in the record store
 * "MCA_LASTPLAYED" as two UTF-8 records prefixed "URL=" and "DISPLAY=". The writer rewrites
 * whichever of those records exist and appends any that are missing. The readers scan for the
 * first record with the requested prefix and return what follows it. Each method opens and closes
 * the store within one call, so no state is shared between calls beyond the store itself, and any
 * failure deletes the whole store rather than leaving it half written.
 */
package com.jalretia.mobile.submidlet;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MCAUtils {

   public static void setLastPlayed(String url, String display) {
      RecordStore     myRecordStore = null;
      RecordEnumeration myEnum = null;
      try {
         byte[] nextRecord;
         // Both records are built before the store is opened, so an encoding failure ends in the
         // catch block before anything is written.
         byte[] urlRecord = ("URL=" + url).getBytes("UTF-8");
         byte[] displayRecord = ("DISPLAY=" + display).getBytes("UTF-8");
         boolean foundLastPlayed = false;
         boolean foundDisplay = false;
         
         myRecordStore = RecordStore.openRecordStore("MCA_LASTPLAYED", true, 0, true);
         // The enumeration is not kept updated, so overwriting records during the scan does not
         // disturb it.
         myEnum = myRecordStore.enumerateRecords(null, null, false);
         // The loop ends early once both prefixes have been rewritten; otherwise it runs until the
         // enumeration is exhausted and then appends whichever records are still missing.
         while ((! foundLastPlayed) || (! foundDisplay)) {
            if (myEnum.hasNextElement()) {
               int nextID = myEnum.nextRecordId();
               nextRecord = myRecordStore.getRecord(nextID);
               String recString = new String(nextRecord, "UTF-8");
               if (recString.startsWith("URL=")) {
                  foundLastPlayed = true;
                  myRecordStore.setRecord(nextID, urlRecord, 0, urlRecord.length);
               } else if (recString.startsWith("DISPLAY=")) {
                  foundDisplay = true;
                  myRecordStore.setRecord(nextID, displayRecord, 0, displayRecord.length);
               }
            } else {
               if (! foundLastPlayed) {
                  myRecordStore.addRecord(urlRecord, 0, urlRecord.length);
               }
               if (! foundDisplay) {
                  myRecordStore.addRecord(displayRecord, 0, displayRecord.length);
               }
               break;
            };
         }
         myEnum.destroy();
         myRecordStore.closeRecordStore();
         
      } catch (Exception err) {
         // On any failure the store is closed and then deleted, so a later read finds no value
         // rather than a partial pair.
         if (myEnum != null) { try { myEnum.destroy(); } catch(Exception ee) {} };
         if (myRecordStore != null) { try { myRecordStore.closeRecordStore(); } catch(Exception ee) {} };
         try { RecordStore.deleteRecordStore("MCA_LASTPLAYED"); } catch(Exception ee) {};
      }
   }

   /**
    * Errors are ignored, including the case where the store does not exist yet.
    */
   public static void clearLastPlayed() {
      try {
         RecordStore.deleteRecordStore("MCA_LASTPLAYED");
      } catch (Exception err) {
      }
   }
   
   public static String getLastPlayedDisplay() {
      return getLastPlayedValue("DISPLAY=");
   }

   public static String getLastPlayedURL() {
      return getLastPlayedValue("URL=");
   }

   /**
    * Returns the text after the prefix, so a record "URL=a" gives "a" for key "URL=", or null when
    * no record matches or the read fails.
    */
   private static String getLastPlayedValue(String key) {
      RecordStore    myRecordStore = null;
      RecordEnumeration myEnum = null;
      String lastPlayed = null;
      try {
         byte[] nextRecord;
         // Opening with create set to true makes an empty store when none exists; the not-found
         // branch below then deletes it again.
         myRecordStore = RecordStore.openRecordStore("MCA_LASTPLAYED", true, 0, true);
         myEnum = myRecordStore.enumerateRecords(null, null, false);
         while (myEnum.hasNextElement()) {
            int nextID = myEnum.nextRecordId();
            nextRecord = myRecordStore.getRecord(nextID);
            String recString = new String(nextRecord, "UTF-8");
            if (recString.startsWith(key)) {
               lastPlayed = recString.substring(key.length());
               break;
            }
         }
         myEnum.destroy();
         myRecordStore.closeRecordStore();
         if (lastPlayed == null) {
            // key not found: drop the store, now closed
            try { RecordStore.deleteRecordStore("MCA_LASTPLAYED"); } catch(Exception ee) {};
         }
         
      } catch (Exception err) {
         if (myEnum != null) { try { myEnum.destroy(); } catch(Exception ee) {} };
         if (myRecordStore != null) { try { myRecordStore.closeRecordStore(); } catch(Exception ee) {} };
         try { RecordStore.deleteRecordStore("MCA_LASTPLAYED"); } catch(Exception ee) {};
      }
      return lastPlayed;
   }
}
