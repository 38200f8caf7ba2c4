package com.jalretia.mobile.media;

import com.jalretia.mobile.util.InterruptableThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

public class MotFifoPlayer {
	
	/**
	 * Opens the output stream here, so the connection must already exist and allow writes.
	 */
	public MotFifoPlayer(FileConnection conn_, InputStream in_)	throws Exception {
		this.conn = conn_;
		
		this.in = in_;
		this.out = conn.openOutputStream();
	}
	
	public void readFile() {
		
	}
	/**
	 * Reads one chunk from the input (unless a previously read chunk is still pending)
	 * and writes it into the FIFO.
	 * 
	 * @throws InterruptedIOException
	 * @throws FIFOFullException if the write failed because the FIFO is full
	 */
	public void fillFifo() throws Exception {
		// Yields briefly so that other threads run between chunk transfers.
		Thread.sleep(1);
		// A chunk that failed to write stays in fifoBuffer with bytesRead still set, so the next
		// call retries it instead of reading new data.
		if (0 == bytesRead) {
			try {
				InterruptableThread.allowInterrupt();
				bytesRead = in.read(fifoBuffer);
			} catch (InterruptedException e) {
				throw new InterruptedIOException(e.toString());
			} catch (InterruptedIOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}
		if (bytesRead == -1) {
			// End of input is recorded with a flag and no exception; later calls stay in this
			// branch.
			fifoFilled = true;
		} else {
			try {
				InterruptableThread.allowInterrupt();
				out.write(fifoBuffer, 0, bytesRead);
				bytesWritten += bytesRead;
				bytesRead = 0;
			} catch (InterruptedException e) {
				throw new InterruptedIOException(e.toString());
			} catch (InterruptedIOException e) {
				throw e;
			} catch (IOException e) {
				// a still writable connection means the write failed because the FIFO is full
				if (conn.canWrite()) {
					throw new FIFOFullException(
							"FIFO is full try again later m_bytesWrittenToFifo "
									+ bytesWritten);
				} else {
					throw e; // some other error
				}
			}
		}
	}

	public boolean fifoFilled() {
		return fifoFilled;
	}

	public int bytesWrittenToFifo() {
		return bytesWritten;
	}

	/**
	 * Each close is tried independently and its failure ignored, so the remaining resources are
	 * still closed.
	 */
	public void cleanUp() {
		if (in != null)
			try {
				in.close();
			} catch (IOException e) {
			}
		if (out != null)
			try {
				out.close();
			} catch (IOException e) {
			}
		if (conn != null)
			try {
				conn.close();
			} catch (IOException e) {
			}
	}

	private FileConnection		conn			= null;
	private OutputStream	out				= null;
	private InputStream	in 				= null;

	private boolean			fifoFilled		= false;

	// total number of bytes successfully written into the FIFO
	private int				bytesWritten	= 0;

	/**
	 * Middleway buffer between file and fifo. Keeps the bytes that were read
	 * but could not yet be written into the fifo.
	 */
	private byte[] fifoBuffer = new byte[51200];
	
	private int bytesRead = 0;

}
