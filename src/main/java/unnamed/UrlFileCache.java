/*
 * Keeps URL payloads across runs in a private RMS store named cache, one CacheEntry per record,
 * with every header loaded into entries when the singleton is first built. Lookups and additions
 * first flush expired entries. Adding also replaces entries for the same URL and evicts the least
 * recently accessed ones until the size check passes. Any exception in construction, lookup or
 * addition wipes and recreates the whole store before being rethrown.
 */
package unnamed;

import com.jalretia.mobile.GDebug;

import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Caches URL payloads in an RMS record store.
public final class UrlFileCache
{
    // Cached data is kept in RMS.
    RecordStore store;
    /**
     * Package-visible so CacheEntry constructors and remove keep it matched to the records in
     * store.
     */
    final Vector entries;

    private static UrlFileCache instance = null;

    private UrlFileCache()
        throws Exception
    {
        entries = new Vector();
        RecordEnumeration re = null;
        try
        {
            store = RecordStore.openRecordStore("cache",true,RecordStore.AUTHMODE_PRIVATE,false);
            re = store.enumerateRecords(null, null, false);
            while(re.hasNextElement())
            {
                // The constructor adds itself to entries, so the result needs no handling here.
                new CacheEntry(this, re.nextRecordId());
            }
            re.destroy();

            // Throw out any expired entries and entries without an expiry time
            long now = System.currentTimeMillis();
            // Runs backward because remove shrinks the vector. Here a zero expiry also counts as
            // stale, unlike in flushExpired.
            for (int i=entries.size()-1; i>=0; i--)
            {
                CacheEntry e = (CacheEntry)entries.elementAt(i);
                if ((e.expiryTime==0)||(e.expiryTime<now))
                {
                    e.remove();
                }
            }
        }
        catch( Exception ex )
        {
            if( re != null )
            {
                try
                {
                    re.destroy();
                }
                catch( Exception ignore )
                {
                }
            }

            // A record that fails to load therefore empties the cache.
            clearCache();
            throw ex;
        }
    }

    public static UrlFileCache getInstance()
        throws Exception
    {
        if (instance==null)
        {
            instance = new UrlFileCache();
        }
        return instance;
    }

    public final void clearCache()
        throws Exception
    {
        GDebug.out.println("UrlFileCache.clearCache");

        entries.removeAllElements();

        try
        {
            store.closeRecordStore();
        }
        finally
        {
            // Placed in finally, so the store is deleted even if closing throws.
            RecordStore.deleteRecordStore("cache");
        }
        store = RecordStore.openRecordStore("cache",true,RecordStore.AUTHMODE_PRIVATE,false);
    }

    public final InputStream getUrlFile(String urlPrefix)
        throws Exception
    {
        GDebug.out.println("UrlFileCache.getUrlFile " + urlPrefix);

        try
        {
            flushExpired();

            // Expired entries were flushed just above. URLs match case-insensitively, the first
            // match in list order wins, and null means no live entry.
            for (int i=0; i<entries.size(); i++)
            {
                final CacheEntry e = (CacheEntry)entries.elementAt(i);
                if (urlPrefix.equalsIgnoreCase(e.url))
                {
                    GDebug.out.println("          -> " + e.toString());
                    return e.openStream();
                }
            }

            return null;
        }
        catch ( Exception ex )
        {
            clearCache();
            throw ex;
        }
    }

    public final void addUrlFile(String urlPrefix, long expiryTime, byte[] payload)
        throws Exception
    {
        GDebug.out.println(
            "UrlFileCache.addUrlFile " + urlPrefix + " et=" +
            new Date(expiryTime).toString() + " payload.length=" + payload.length);

        try
        {
            flushExpired();

            for( int i = entries.size() - 1; i >= 0; i-- )
            {
                final CacheEntry e = (CacheEntry) entries.elementAt( i );
                if( urlPrefix.equalsIgnoreCase( e.url ) )
                {
                    // An existing entry for the same URL is removed rather than updated.
                    e.remove();
                }
            }

            // E.g. a store size of 499000, URL length 20 and payload length 1000 give a limit of
            // 498724, so eviction runs. It stops once entries is empty, even if the check still
            // fails.
            while( entries.size() > 0 &&
                   store.getSize() >= 499744 - urlPrefix.length() - payload.length )
            {
                // Evict the least recently accessed entry until the new one fits.
                CacheEntry oldest=null;
                for( int i = 0; i < entries.size(); i++ )
                {
                    CacheEntry thisEntry = (CacheEntry) entries.elementAt( i );
                    // Strict less-than keeps the earliest of equal access times.
                    if( oldest == null ||
                        thisEntry.accessTime < oldest.accessTime )
                    {
                        oldest = thisEntry;
                    }
                }
                oldest.remove();
            }

            // The constructor writes the record and appends the entry to entries.
            new CacheEntry(this, urlPrefix, expiryTime, payload);
        }
        catch ( Exception ex )
        {
            clearCache();
            throw ex;
        }
    }

    private void flushExpired()
        throws Exception
    {
        long now = System.currentTimeMillis();
        for (int i=entries.size()-1; i>=0; i--)
        {
            CacheEntry e = (CacheEntry)entries.elementAt(i);
            // A zero expiry means no expiry here, so such entries last until the next startup pass
            // removes them.
            if ((e.expiryTime!=0)&&(e.expiryTime<now))
            {
                GDebug.out.println("UrlFileCache.flush_expired " + e.toString());
                e.remove();
            }
        }
    }    
}
