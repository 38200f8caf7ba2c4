package com.jalretia.mobile.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class provides a buffered implementation of OutputStream. It wraps another 
 * OutputStream.  The buffer is in addition to any buffering which the actual stream 
 * implementation may provide.
 */
public class GBufferedOutputStream extends OutputStream {
	public GBufferedOutputStream(OutputStream out_) {
		this(out_, 32768);
	}
	
	/**
	 * Creates a GBufferedOutputStream with a buffer of the specified size.
	 * @param out_
	 * @param size_
	 */
	public GBufferedOutputStream(OutputStream out_, int size_) {
		out = out_;
		buffer = new byte[size_];
	}
	
	public void flush() throws IOException {
		if(count > 0) {
			out.write(buffer, 0, count);
			count = 0;
		}
		out.flush();
	}
	
	public void write(byte []b_, int off_, int len_) throws IOException {
		// buffer is full flush the buffer
		if(count >= buffer.length) {
			flush();
		}
		// Writes at least one buffer long bypass the buffer after earlier bytes are flushed, which
		// keeps output in order.
		if(len_ >= buffer.length) {
			// This is a large write.
			flush();
			out.write(b_, off_, len_);
		} else {
			final int buflen = buffer.length - count;
			if(len_ < buflen) {
				// this is a small write
				// just add to the buffer
		  		System.arraycopy(b_, off_, buffer, count, len_);
		  		count += len_;
		  	} else {
		  		// fill the buffer, flush it, then buffer the remainder
		  		System.arraycopy(b_, off_, buffer, count, buflen);
		  		count += buflen;
		  		flush();
			  	final int remainder = len_ - buflen;
				if(remainder > 0) {
					System.arraycopy(b_, off_ + buflen, buffer, count, remainder);
					count += remainder;
			    }
			}
		}
	}
		
	public void write(int b) throws IOException {
		if(count >= buffer.length) {
			flush();
		}
		buffer[count++] = (byte)b;
	}

	/**
	 * The wrapped stream is closed even when the flush throws.
	 */
	public void close() throws IOException {
		try {
			flush();
		} finally {
			out.close();	// we wrapped this stream, so close it
		}
	}

	
	private final OutputStream out;
	private final byte[] buffer;
	private int	count=0;
}
