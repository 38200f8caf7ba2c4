package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persistent string settings, one record per key in the "settings" record store, so values survive
 * a restart. The store is read once into memory. Every name the callers use reads or writes the
 * same store; a missing key reads as null, and "" is a value like any other.
 */
public final class Settings
{
    private static final String STORE_NAME = "settings";

    private static RecordStore store = null;
    private static Hashtable values = null;     // key -> value
    private static Hashtable recordIds = null;  // key -> record id

    /**
     * Opens the store once. A non-null values table means the store is already loaded. The store
     * is created if it does not exist.
     */
    private static void load() throws Exception
    {
        if (values != null) {
            return;
        }
        store = RecordStore.openRecordStore(STORE_NAME, true);
        values = new Hashtable();
        recordIds = new Hashtable();
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        try {
            while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                // Record layout: the key as writeUTF, then the value's byte length as an int, then
                // the value as UTF-8 bytes. This layout must match setValue.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
                String key = in.readUTF();
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                values.put(key, new String(value, "UTF-8"));
                // The record id is kept so that setValue overwrites the key's record instead of
                // adding a second one.
                recordIds.put(key, new Integer(recordId));
            }
        } finally {
            re.destroy();
        }
    }

    /**
     * Any failure to open or read the store reads as null, the same as a missing key.
     */
    public static synchronized String getValue(String key)
    {
        try {
            load();
            return (String) values.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String get(String key)
    {
        return getValue(key);
    }

    public static String lookup(String key)
    {
        return getValue(key);
    }

    /**
     * The value the caller relies on. A device that has no CUID yet gets registered here first.
     */
    public static String getRequired(String key) throws Exception
    {
        String value = getValue(key);
        // Registration is expected to store the key, so the value is read again after it.
        if (value == null) {
            Registration.register(null);
            value = getValue(key);
        }
        if (value == null) {
            throw new IOException("Settings: no " + key);
        }
        return value;
    }

    public static synchronized void setValue(String key, String value) throws IOException
    {
        try {
            load();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // A null value fails here, and the failure is rethrown below as an IOException.
            byte[] data = value.getBytes("UTF-8");
            out.writeUTF(key);
            out.writeInt(data.length);
            out.write(data);
            byte[] record = bytes.toByteArray();
            Integer recordId = (Integer) recordIds.get(key);
            if (recordId != null) {
                store.setRecord(recordId.intValue(), record, 0, record.length);
            } else {
                recordIds.put(key, new Integer(store.addRecord(record, 0, record.length)));
            }
            // The memory copy changes only after the record was written, so a failed write leaves
            // both unchanged.
            values.put(key, value);
        } catch (IOException e) {
            // IOExceptions pass through as they are. Any other failure is wrapped so that callers
            // see one exception type.
            throw e;
        } catch (Exception e) {
            throw new IOException("Settings.setValue " + key + ": " + e);
        }
    }

    public static void put(String key, String value) throws IOException
    {
        setValue(key, value);
    }

    /**
     * Drops every setting; the store is deleted and opened again empty on the next use.
     */
    public static synchronized void clear() throws IOException
    {
        // Errors while closing are ignored because the store is deleted next anyway.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        // With these nulled, the next access calls load again and creates a new empty store.
        store = null;
        values = null;
        recordIds = null;
        try {
            // The store was closed first because an open record store cannot be deleted.
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (RecordStoreNotFoundException e) {
            // nothing stored yet
        } catch (Exception e) {
            throw new IOException("Settings.clear: " + e);
        }
    }
}
