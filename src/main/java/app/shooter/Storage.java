/*
 * Keeps one string per key. Each key names its own record store, and that store's record 1 holds
 * the string's bytes in the platform default encoding. Both methods open the store, creating it
 * when absent, and close it in a finally block, so it is released even when a read or write fails.
 */
package app.shooter;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Saved values, one record store a key holding one record. */
public final class Storage {
   /** The stored value, or "" when nothing is stored. */
   public static String get(String key) {
      try {
         RecordStore store = RecordStore.openRecordStore(key, true);
         try {
            // A store that was just created has no records, so a key that was never written reads
            // as "".
            if(store.getNumRecords() == 0) {
               return "";
            }

            return new String(store.getRecord(1));
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         System.out.println(new StringBuffer().append("Exception get--Storage ").append(e).toString());
         return "";
      }
   }

   public static void put(String key, String value) {
      try {
         RecordStore store = RecordStore.openRecordStore(key, true);
         try {
            byte[] data = value.getBytes();
            // The first write adds record 1 and later writes overwrite it, so writes made here
            // keep the store at one record.
            if(store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         System.out.println(new StringBuffer().append("Exception put--Storage ").append(e).toString());
      }
   }
}
