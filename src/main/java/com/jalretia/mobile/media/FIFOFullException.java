package com.jalretia.mobile.media;

import java.io.IOException;

/**
 * The FIFO full exception is a very specific flavor of IOException indicating that the request
 * could not complete since the underlying FIFO is full.
 */

public class FIFOFullException extends IOException {
	public FIFOFullException(String message_) {
		// A null message is replaced with an empty string.
		super(message_==null ? "" : message_);
	}
}
