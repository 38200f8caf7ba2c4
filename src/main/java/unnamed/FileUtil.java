package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.media.Id3Header;
import com.jalretia.mobile.util.GUtil;
import com.jalretia.mobile.util.GVector;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;

public final class FileUtil
{
    // room is reserved for a 4-character extension such as ".xxx"
    private static final int MAX_NAME_LENGTH= (32 - ".xxx".length());

    /**
     * Charset used by encodeUrl to turn the URL into bytes before percent-encoding them.
     */
    private static final String platformEncoding = System.getProperty("microedition.encoding");

    /**
     * Opens the directory read-write, creates it when it does not exist, and returns the free
     * space reported for it. Both ConnectionClosedException and other IOExceptions are rethrown as
     * a TextEntryIoException holding the memory card error page.
     */
    public static long getDirectorySpace(String url)
      throws IOException {
        FileConnection dir_conn=null;
        try {
            dir_conn=FileUtil.openConnection(url,Connector.READ_WRITE);
            if (!dir_conn.exists()) dir_conn.mkdir();
            return dir_conn.availableSize();
        } catch (ConnectionClosedException cce) {
            throw new TextEntryIoException(null,Skin.m_skin.memoryCardErrorPage(cce.toString()));
        } catch (IOException ioe) {
            throw new TextEntryIoException(null,Skin.m_skin.memoryCardErrorPage(ioe.toString()));
        } finally {
            if (dir_conn!=null) dir_conn.close();

        }
    }

    /**
     * Returns the free space reported for dir. Failures from openConnection propagate, and the
     * connection is closed even when availableSize throws.
     */
    public static long getAvailableSize(String dir)
      throws IOException {
        Connection dir_conn=null;
        try {
            return ((FileConnection)(dir_conn=FileUtil.openConnection(dir,Connector.READ_WRITE))).availableSize();
        } finally {
            if (dir_conn!=null) dir_conn.close();
        }
    }

    /**
     * Same pattern as getAvailableSize, but reports totalSize instead.
     */
    public static long getTotalSize(String dir)
      throws IOException {
        Connection dir_conn=null;
        try {
            return ((FileConnection)(dir_conn=FileUtil.openConnection(dir,Connector.READ_WRITE))).totalSize();
        } finally {
            if (dir_conn!=null) dir_conn.close();
        }
    }

    /**
     * Returns the bare entry names of one directory level as FileConnection lists them, with
     * subdirectories ending in '/'. buildFileName uses this for its collision check.
     */
    private static String[] listFiles(String dir) throws IOException
    {

        GVector vector = new GVector();
        Connection dir_conn= null;
        try {
            dir_conn= FileUtil.openConnection(dir,Connector.READ_WRITE);
            for (Enumeration en=((FileConnection)dir_conn).list(); en.hasMoreElements(); ) {
                vector.addElement((String)en.nextElement());
            }
        } finally {
            if (dir_conn!=null) dir_conn.close();
        }

        return vector.toStringArray();
    }

    public static String[] listFilesRecursive(String directory_path)  throws IOException
    {
        GVector vector = new GVector();
        Stack stack = new Stack();


        Connection dir_conn= null;
        try { // produce Vector (one level)
            dir_conn= FileUtil.openConnection(directory_path,Connector.READ_WRITE);
            for (Enumeration en=((FileConnection)dir_conn).list(); en.hasMoreElements(); ) {
                String name= directory_path+(String)en.nextElement();
                if (name.endsWith("/")) stack.push(name);
                else vector.addElement(name);
            }
        } finally {
            if (dir_conn!=null) dir_conn.close();
        }
        while (!stack.isEmpty()) {
            String file_name= (String)stack.pop();
            dir_conn= null;
            try {
                dir_conn= FileUtil.openConnection(file_name,Connector.READ_WRITE);
                for (Enumeration en=((FileConnection)dir_conn).list(); en.hasMoreElements(); ) {
                    String name= file_name+(String)en.nextElement();
                    if (name.endsWith("/")) stack.push(name);
                    else vector.addElement(name);
                }
            } catch (Exception ioe) {
                GDebug.out.println("GFileSystem.directoryListRecursive caught Exception: "+ioe);
            } finally {
                if (dir_conn!=null) dir_conn.close();
            }
        }
        return vector.toStringArray();
    }

    private static final String safeChars="-_.~/:";
    public static String encodeUrl(String url) throws IOException
    {
       for (int k1=0;k1<url.length();k1++) {
         char c1=url.charAt(k1);
         if (GUtil.isAlphaNum(c1)) continue;
         if (safeChars.indexOf(c1)!=-1) continue;
         byte[] bytes= url.getBytes(platformEncoding);
         // percent-encode every byte that is not alphanumeric or safe
         StringBuffer sb= new StringBuffer();
         for (int k=0;k<bytes.length;k++) {
             // Casting a signed byte sign-extends to 0xFFxx, but only the low two nibbles are used
             // below, so a byte 0xE9 still yields "%e9".
             char c = (char)bytes[k];
             if (GUtil.isAlphaNum(c)) sb.append(c);
             else if (safeChars.indexOf(c)!=-1) sb.append(c);
             else {
                 sb.append('%');
                 sb.append("0123456789abcdef".charAt((c>>4)&0x0f));
                 sb.append("0123456789abcdef".charAt((c>>0)&0x0f));
             }
         }
         return sb.toString();
       }
       return url;

    }

    public static String getFileName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf('/')+1);
    }

    public static String getFileNameNormalized(String fullPath) {
      String f= fullPath.replace('\\','/'); // rewrite the path in case it comes in as a Windows path
      return f.substring(f.lastIndexOf('/')+1);
    }

    public static String getParentPath(String fullPath) {
        return fullPath.substring(0,fullPath.lastIndexOf('/')+1);
    }

     /**
      * Drops only the last extension, so "x.tar.mp3" gives "x.tar".
      */
     public static String getFileBaseName(String fullPath) {
       String name= getFileName(fullPath);
       // A name without '.' is its own base name.
       return name.lastIndexOf('.') == -1 ? name : name.substring(0,name.lastIndexOf('.'));
    }

    /**
     * Creates an empty file only when nothing exists at fullPath; an existing file is left
     * untouched.
     */
    public static void createFile(String fullPath)
      throws IOException{
        FileConnection file_conn= null;
        try {
            if ((file_conn= (FileConnection)FileUtil.openConnection(fullPath,Connector.READ_WRITE)).exists()==false) {
             file_conn.create();
            }
        } finally {
           if (file_conn!=null) file_conn.close();
        }
    }

    /**
     * Every connection in this class comes from here. The URL is percent-encoded first, and an
     * availableSize of -1 is treated as an unusable file system. That case and any exception
     * during open close the connection, ignoring close errors, and are rethrown as a
     * TextEntryIoException with the memory card error page. Callers therefore get either an open
     * connection or an exception.
     */
    public static FileConnection openConnection(String url,int mode)
      throws TextEntryIoException
    {
        FileConnection file_conn= null;
        try {
            if ((file_conn= (FileConnection)Connector.open(FileUtil.encodeUrl(url),mode)).availableSize()==-1) throw new Exception();
            else return file_conn;
        } catch (Exception ex) {
            if (file_conn!=null) {
                try { file_conn.close(); } catch (Exception x) { }
            }
            throw new TextEntryIoException(null,Skin.m_skin.memoryCardErrorPage(ex.toString()));
        }
    }

    /**
     * Errors from opening or deleting propagate, and the connection is closed either way.
     */
    public static void deleteFile(String url) throws IOException
    {
        FileConnection file_conn= null;
        try {
            (file_conn= FileUtil.openConnection(url,Connector.READ_WRITE)).delete();
        } finally {
            if (file_conn!=null) file_conn.close();
        }
    }

    /**
     * new_name goes to FileConnection.rename, which takes a new name within the same directory
     * rather than a path.
     */
    public static void renameFile(String url,String new_name) throws IOException
    {
        FileConnection file_conn= null;
        try {
            (file_conn= FileUtil.openConnection(url,Connector.READ_WRITE)).rename(new_name);
        } finally {
            if (file_conn!=null) file_conn.close();
        }
    }

    // get file name for a new file, avoiding collisions with names already in the directory
    public static String buildFileName(Id3Header header_sel,String rootPath) throws IOException
    {
        // file is named with pattern ARTISTTRACKKMIDNUMBER

        String original_artist= GUtil.keepAlphaNumOnly(header_sel.getArtist(""));
        String original_track= GUtil.keepAlphaNumOnly(header_sel.getTitle(""));
        String original_album= GUtil.keepAlphaNumOnly(header_sel.getAlbum(""));

        // At least one of artist, title or album must keep some alphanumeric content. Only artist,
        // title and the id part form the name, so an album alone still yields a name through the
        // hash.
        if (original_artist.length()==0 && original_track.length()==0 && original_album.length()==0) {
            throw new IOException("GFileSystem.getRootFileName artist, title and album fields are empty");
        } else {
            String kmid_string= GUtil.keepAlphaNumOnly(header_sel.getMediaId(""));
            // A media id becomes a suffix such as "KMID123". Without one, the joined three cleaned
            // fields are hashed instead.
            if (kmid_string.length()!=0) kmid_string="KMID"+kmid_string;
            else { // no media id, so use a hash of the original values combined
                  int hashCode= (original_artist+original_track+original_album).hashCode();
                  // Masking the sign bit means the decimal suffix never contains '-'.
                  if (hashCode<0) hashCode= hashCode&0x7fffffff; // keep the hash non-negative
                  kmid_string= Integer.toString(hashCode);
            }
            String fname= original_artist+original_track+kmid_string;

            // Over 28 characters, the artist is limited to half of what the id suffix leaves, and
            // the title gets the remainder. Example: with "KMID12" (6 chars) the artist budget is
            // (28-6)/2 = 11, and an 11-character artist leaves 28-11-6 = 11 for the title.
            if (fname.length()>MAX_NAME_LENGTH) {
                int artist_len2= (MAX_NAME_LENGTH-kmid_string.length())/2; // preserve half the artist name, if it is that big
                original_artist= GUtil.truncateString(original_artist,artist_len2);
                original_track= GUtil.truncateString(original_track,MAX_NAME_LENGTH-original_artist.length()-kmid_string.length());
                fname= original_artist+original_track+kmid_string;

            }
            // get file list
            String[] directoryContents= listFiles(rootPath);

            // spin through numbers until we find an unused file name
            for (int file_number=0;file_number<=directoryContents.length;file_number++) {
                // Candidates are fname, fname1, fname2 and so on. A candidate is taken when no
                // directory entry starts with it, compared case-insensitively, so an entry
                // "abcd.mp3" blocks the candidate "ABCD".
                String filename= file_number==0?fname:(fname+file_number);
                int k=0;
                for (;k<directoryContents.length;k++) {
                    if (directoryContents[k].regionMatches(true,0,filename,0,filename.length())) {
                        filename=null;
                        break;
                    }
                }
                if (filename!=null) return filename;
            }
            // Reached only when every tried candidate is a prefix of some entry; the base name is
            // then returned unchanged.
            return fname;
        }
    }

    public static String stripPrefix(String prefix,String input)
    {
        // Returns input unchanged unless it begins with prefix.
        if (input.startsWith(prefix)==false) return input;
        return input.substring(prefix.length());
    }

    // support:
    //   file:///  declaration
    //  '/' ==> relative to device root
    //  '../' ==> relative to the parent of the context
    //  './' ==> relative to the context
    public static String resolveUrl(String url,String context_url)
    {
        // normalize paths into file Urls
        url=url.replace('\\','/'); // rewrite the path in case it comes in as a Windows path
        for (String text=context_url;!url.startsWith("file:///");) {
            if (url.startsWith("/")) url="file:///"+stripPrefix("/",url);
            else if (url.startsWith("./")) {url=text+stripPrefix("./",url); }
            else if (url.startsWith("../")) {
                if (text.length()>"file:///".length()) {
                    // Drops the trailing '/' so that lastIndexOf finds the previous separator;
                    // text is expected to end in '/'.
                    text= text.substring(0,text.length()-1);
                    text= text.substring(0,text.substring(0,text.length()).lastIndexOf('/')+1);
                }
                url= stripPrefix("../",url);
            } else {
                String relative_to=text;
                url= relative_to+url;
            }
        }
        return url;
    }

    /**
     * Spaces become '_' and every other non-alphanumeric character is dropped, so "My Song!" gives
     * "My_Song".
     */
    public static String sanitizeFileName(String str)
    {
        StringBuffer sb= new StringBuffer();
        for (int k=0;k<str.length();k++) {
            char c= str.charAt(k);
            if (c==' ') { sb.append('_'); continue; }
            if (GUtil.isAlphaNum(c)) sb.append(c);
        }
        return sb.toString();
    }
}
