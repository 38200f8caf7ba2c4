package com.jalretia.mobile.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides a buffered implementation of InputStream. It wraps another 
 * InputStream.  The buffer is in addition to any buffering which the actual stream 
 * implementation may provide.
 */
public class GBufferedInputStream extends InputStream {
	
	public GBufferedInputStream(InputStream source_) {
		this(source_, 32768);
	}
	
	/**
	 * Creates a GBufferedInputStream with a buffer of the specified size.
	 * @param source_
	 * @param size_
	 */
	public GBufferedInputStream(InputStream source_, int size_) {
		source = source_;
		buffer = new byte[size_];
	}
	
	/**
	 * Returns the number of bytes available to this stream
	 */
	public int available() throws IOException {
		// Counts unread buffered bytes plus whatever the wrapped stream reports.
		return count - pos + source.available();
	}
	
	/**
	 * Closes the input stream.  <b>Note:</b> This method does <b>not</b> close the
	 * enclosed stream.
	 */
	public void close() throws IOException {
		// no-op, do not close the enclosed stream
	}
	
	/**
	 * mark() is not supported.  GBufferedInputStream is a wrapper for other InputStreams,
	 * and mark of the enclosed InputStream is likely not in sync with this (buffered)
	 * InputStream.  So we refuse.
	 */
	public boolean markSupported() {
		return false;
	}
	
	public int read() throws IOException {
		// Refills only when the buffer is empty, and returns -1 only if a refill brings in
		// nothing.
		if(count - pos < 1) {
			fillBuffer();
			if(count - pos < 1) {
				return -1;
			}
		}
		// The mask turns the signed byte into 0..255, so 0xFF returns 255 instead of -1.
		return buffer[pos++] & 0xFF;
	}
	
	/**
	 * Reads some number of bytes from the enclosed InputStream.
	 */
	public int read(byte []buf_, int off_, int len_) throws IOException {
		// see the read(byte [],int,int) documentation
		int actual_len = (len_ <= buf_.length - off_ ? len_ : buf_.length - off_);
		
		int total_bytes_read = 0;
		while(total_bytes_read < actual_len) {
			/* Read at most one buffer's worth at a time */
			int len = (actual_len - total_bytes_read > buffer.length ? buffer.length : actual_len - total_bytes_read);

			// make sure buffer is big enough
			if(count - pos < len) {
				// A refill keeps the unread bytes and tops up the buffer, so a chunk of up to
				// buffer.length can be served from it.
				fillBuffer();
				if(count == pos) {
					// At end of stream, partial data is returned first and -1 is returned only
					// when nothing was read.
					return total_bytes_read > 0 ? total_bytes_read : -1; // EOF
				}
			}
			// get what we have
			len = (count - pos < len ? count - pos : len);
			System.arraycopy(buffer,pos,buf_,off_ + total_bytes_read,len);
			total_bytes_read += len;
			pos += len;
		}
		return total_bytes_read;
	}
	
	/**
	 * Unlike InputStream.skip, this returns -1 when it hits end of stream before skipping
	 * anything.
	 */
	public long skip(long n) throws IOException {
		long total_bytes_skipped = 0;
		while(total_bytes_skipped < n) {
			long len=(n-total_bytes_skipped>buffer.length ? buffer.length : n-total_bytes_skipped);
			if(count - pos < len) {
				fillBuffer();
				if(count == pos) {
					return total_bytes_skipped > 0 ? total_bytes_skipped : -1; // EOF
				}
			}
			// get what we have
			len = (count - pos < len ? count - pos : len);
			total_bytes_skipped += len;
			pos += len;
		}
		return total_bytes_skipped;
	}
	
	
	/**
	 * Compacts the unread bytes to the front, then reads until the buffer is full or the source
	 * ends; a source read returning 0 is treated as an error so the loop cannot spin.
	 */
	private void fillBuffer() throws IOException {
		// move the unread bytes to the start of the buffer
		if (count > pos) {
			System.arraycopy(buffer,pos,buffer, 0,count - pos);
			count -= pos;
      	} else {
        	count = 0;
      	}
		pos=0;

		while(count < buffer.length) {
			int n;
			if((n=source.read(buffer, count, buffer.length-count)) == 0) {
				throw new IOException("GBufferedInputStream.fill_buffer: could not read from InputStream!!");
			} else if(n == -1) {
				break;
			}
			count += n;
		}
		
	}
	private final InputStream 	source; 	// Stream that we are wrapping
	private final byte[] 		buffer; 	// buffer data from the wrapped stream
	private int 				count=0;	// # of bytes successfully read into the buffer
	private int 				pos=0;		// current position in the buffer
}
