package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.io.GBufferedInputStream;
import com.jalretia.mobile.util.InterruptableThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The body of one HTTP request to the store: a GET, or a form POST when post data is given. From
 * a start offset the rest of the resource is asked for with a Range request. Every byte read is
 * also written to outputStream once that is set. A network failure surfaces as StreamException,
 * an error status as a TextEntryIoException carrying the store error page.
 */
public final class DownloadStream extends InputStream
{
    public OutputStream outputStream = null;
    // total size of the resource, -1 when unknown
    public long contentLength = -1;
    // absolute offset of the next byte
    public long position;

    private HttpConnection connection = null;
    private InputStream raw = null;
    private InputStream source = null;
    private final byte[] single = new byte[1];

    public DownloadStream(String url, byte[] postData, int startOffset) throws Exception
    {
        // Counts from startOffset, so position and contentLength are absolute offsets into the
        // whole resource whichever status comes back.
        position = startOffset;
        InterruptableThread.allowInterrupt();
        int code;
        try {
            connection = (HttpConnection) Connector.open(url);
            Registration.addRegistrationHeaders(connection);
            // Asks for everything from startOffset to the end. A server that ignores this answers
            // 200 with the whole resource, handled below.
            if (startOffset > 0) {
                connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
            }
            if (postData != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
                OutputStream out = connection.openOutputStream();
                out.write(postData);
                out.close();
            }
            InterruptableThread.allowInterrupt();
            code = connection.getResponseCode();
        } catch (IOException e) {
            close();
            throw new StreamException();
        }
        // Redirects are not followed. A 302 with a Location becomes an error page linking there,
        // and one without falls to the generic error below.
        if (code == HttpConnection.HTTP_MOVED_TEMP && connection.getHeaderField("Location") != null) {
            String location = connection.getHeaderField("Location");
            close();
            throw new TextEntryIoException(null, Skin.m_skin.storeErrorLinkPage(location));
        }
        if (code != HttpConnection.HTTP_OK && code != HttpConnection.HTTP_PARTIAL) {
            close();
            throw new TextEntryIoException(null, Skin.m_skin.storeErrorPage("HTTP responseCode=" + code));
        }
        long length = connection.getLength();
        try {
            raw = connection.openInputStream();
            source = new GBufferedInputStream(raw);
            if (code == HttpConnection.HTTP_OK) {
                // the whole resource came back: skip to the start offset
                contentLength = length;
                for (long skip = startOffset; skip > 0; ) {
                    int n = source.read(new byte[(int) Math.min(skip, 4096)]);
                    if (n < 0) {
                        break;
                    }
                    skip -= n;
                }
            } else if (length >= 0) {
                // A 206 length counts only the bytes after startOffset: offset 1000 and length
                // 4000 give 5000. An unknown length of -1 leaves contentLength at -1.
                contentLength = startOffset + length;
            }
        } catch (IOException e) {
            close();
            throw new StreamException();
        }
    }

    /**
     * The data network is usable unless the carrier platform reports airplane mode.
     */
    public static boolean isAvailable()
    {
        // The system state is asked for only when the device check passes.
        return !(DeviceProfile.isSprintExtended() &&
                 "ON".equalsIgnoreCase(com.sprintpcs.util.System.getSystemState("sprint.device.setting.airplanemode")));
    }

    public final int read() throws IOException
    {
        // & 0xFF maps the signed byte to 0..255, so only end of stream gives -1.
        return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0) {
            return 0;
        }
        int n;
        try {
            InterruptableThread.allowInterrupt();
            // A read that returns nothing without reaching the end is retried, so callers never
            // get 0 for a nonzero len.
            do {
                n = source.read(b, off, len);
            } while (n == 0);
        } catch (InterruptedException e) {
            // An interruption becomes an InterruptedIOException, an IOException that callers can
            // still tell apart from StreamException.
            throw new java.io.InterruptedIOException(e.getMessage());
        } catch (IOException e) {
            throw new StreamException();
        }
        if (n > 0) {
            position += n;
            // Copies only the bytes actually read. If this write fails, position already counts
            // them.
            if (outputStream != null) {
                outputStream.write(b, off, n);
            }
        }
        return n;
    }

    /**
     * Share of the resource received so far, 0 to 100.
     */
    public final int getProgress()
    {
        // Position 1500 of 6000 gives 25. Long arithmetic keeps position * 100 from overflowing on
        // large resources.
        return contentLength > 0 ? (int) (position * 100 / contentLength) : 0;
    }

    public final int getBufferPercent()
    {
        return getProgress();
    }

    public final void close() throws IOException
    {
        // Errors are swallowed so close can run on the failure paths above without replacing the
        // exception they throw.
        try {
            if (raw != null) {
                raw.close();
            }
        } catch (IOException e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        raw = null;
        connection = null;
    }
}
