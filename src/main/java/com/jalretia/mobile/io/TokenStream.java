/*
 * Splits a byte stream into tokens separated by tab or newline, keeping one token of lookahead.
 * peekToken reads the next token and caches it, and readToken returns that cache and then clears
 * it. endOfLine reports whether the last delimiter consumed was a newline, so callers can detect
 * row ends.
 */
package com.jalretia.mobile.io;

import java.io.IOException;
import java.io.InputStream;

public class TokenStream {
	public TokenStream(InputStream in_) {
		m_source = in_;
		m_bufferedToken = null;
	}
	
	public String peekToken() throws IOException {
		if(m_bufferedToken != null) {
			return m_bufferedToken;
		}
		m_buf.setLength(0);
		int z;
		InputStream in_=m_source;
		while((z=in_.read()) != -1) {
			// A 110xxxxx lead byte joins with the next byte, e.g. 0xC3 0xA9 gives (0x03<<6)+0x29 =
			// 0xE9.
			if((z & 0xE0) == 0xC0) {
				// Decode a two-byte UTF-8 sequence into a single character
				int z2;
				if((z2=in_.read()) == -1) {
					// unlikely, but retain graceful exit
					break;
				}
				z = ((0x1F & z) << 6) + (0x3F & z2); // normal Java UTF expansion
			} 
			// Carriage returns are dropped, so CRLF lines end the same way as LF lines.
			if (z == '\r') {
				continue ;
			} else if(z == '\t' || z == '\n') {
				m_last_delimiter = (char)z;
				break;
			}
			m_buf.append((char)z);
		}
		// At end of stream this yields "", and m_last_delimiter keeps its previous value.
		m_bufferedToken = m_buf.toString();
		return m_bufferedToken;
	}
	public String readToken() throws IOException {
		peekToken(); // fill in bufferedToken if necessary
		String result = m_bufferedToken;
		m_bufferedToken = null;
		return result;
	}
	
	public boolean endOfLine() {
		return (m_last_delimiter == '\n'
				? true
				: false
				);
	}
	
	private final 			InputStream m_source;
	private final StringBuffer		m_buf = new StringBuffer();
	private String			m_bufferedToken;
	private char			m_last_delimiter;
	
}
