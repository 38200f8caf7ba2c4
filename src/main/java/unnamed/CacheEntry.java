/*
 * Mirrors one RMS record of UrlFileCache: an 8-byte access time, an 8-byte expiry time, the URL in
 * DataOutputStream UTF form, then the raw payload. Both constructors register the entry in the
 * owner's entries list. remove drops it from both the list and the store, and openStream stamps a
 * new access time into the record before handing back its payload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Date;

public final class CacheEntry
{
    public final int recordId;
    public final long accessTime;
    public final long expiryTime;
    public final String url;

    private final UrlFileCache owner;

    // Create new instance from saved state
    public CacheEntry(UrlFileCache owner, int recordId)
        throws Exception
    {
        this.owner = owner;
        // Only the header is read here; the payload stays in the store until openStream.
        // owner.store must already be open and owner.entries already created.
        DataInputStream dataInputStream=new DataInputStream(new ByteArrayInputStream(owner.store.getRecord(recordId)));
        this.recordId = recordId;
        this.accessTime=dataInputStream.readLong();
        this.expiryTime=dataInputStream.readLong();
        this.url=dataInputStream.readUTF();
        owner.entries.addElement(this);
    }

    // Create new instance then save state
    public CacheEntry(UrlFileCache owner,
                      String url,
                      long expiryTime,
                      byte[] content)
        throws Exception
    {
        this.owner = owner;
        this.accessTime=System.currentTimeMillis();
        this.expiryTime=expiryTime;
        this.url=url;
 
        // Build a record and store in RMS under this.recordId
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(o);
        dos.writeLong(this.accessTime);
        dos.writeLong(this.expiryTime);
        dos.writeUTF(this.url);
        // The payload is written with no length prefix, so it runs to the end of the record.
        dos.write(content);
        byte[] entryBytes = o.toByteArray();
        this.recordId = owner.store.addRecord(entryBytes, 0, entryBytes.length);
        owner.entries.addElement(this);
    }
    
    public final void remove()
        throws Exception
    {
    // The entry leaves the list before the store call, so a delete that throws still drops it from
    // the list.
    owner.entries.removeElement(this);
    owner.store.deleteRecord(recordId);
    }
    
    public final InputStream openStream()
        throws Exception
    {
        byte[] headerBytes = owner.store.getRecord(recordId);

        long now = System.currentTimeMillis();

        // Overwrite the stored access time (first 8 bytes, big-endian) with the current time
        for (int i=7; i>=0; i--)
        {
            // Writes the low byte of now into index 7 first and shifts right each pass, giving the
            // same big-endian layout writeLong used; e.g. 0x0102 becomes 00 00 00 00 00 00 01 02.
            headerBytes[i]=(byte)now;
            now = now >>> 8;
        }

        owner.store.setRecord(recordId, headerBytes, 0, headerBytes.length);
     
        ByteArrayInputStream byteStream=new ByteArrayInputStream(headerBytes);
        DataInputStream dis=new DataInputStream(byteStream);
        // Skip the header so the stream is positioned at the payload
        dis.readLong();
        dis.readLong();
        dis.readUTF();
        // DataInputStream adds no buffer of its own, so the three reads above leave byteStream
        // exactly at the first payload byte.
        return byteStream;
    }

    public final String toString()
    {
        Date ex = new Date(expiryTime);
        Date ac = new Date(accessTime);
        return new StringBuffer().append("Header id=").
            append(recordId).append(" ex=").
            append(ex).append(" ac=").
            append(ac).append(" name=").
            append(url).toString();
    }
}
