/*
 * Helpers for the player's URIs: recognising launch URIs, percent-encoding and decoding, and
 * reading tokens and keyed values from state URIs. A state URI body is a list of tokens separated
 * by ';' after a "command:" prefix, followed by keys such as ";line=". Tokens are encoded with
 * encodeUri, so a ';' inside a token becomes %3b and survives splitting; parseTokens strips the
 * prefix, cuts the body at the first state key, splits it on ';' and decodes each token.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.submidlet.MCAUtils;
import com.jalretia.mobile.util.GUtil;

import java.io.IOException;
import java.util.Vector;

public final class UriUtils {
	
    /**
     * Every key begins with ';', so trimAtNextKey cuts just before the separator.
     */
    private static final String[] stateKeys = {";line=", ";windowStartY=", ";mediaTime=", ";shuffled=", ";paused=", ";background=", ";SONGTITLE=", ";textValue=", ";selectedColumn=", ";catalogVariable=", ";scrubbed=", ";streamType=", ";streamDuration=", ";lastPlayed="};
    
    public static boolean isGrooveUri(String uri) {
        GDebug.out.println ("isGrooveURI URI:"+uri);
        if (uri.indexOf ("?launch=externalkey") != -1) {
            // external key launches only count when the skin allows it and nothing else was played last
        	if (!Skin.isDebug()) {
        		return false;
        	}
        	String lastPlayedURL = MCAUtils.getLastPlayedURL();
        	if (!(lastPlayedURL == null || lastPlayedURL.equals("midlet:groove?GrooveMCALastPlayed"))) {
        		return false;
        	}
        	return true;
        }
        
        // These launch forms match as substrings anywhere in the URI.
        if ((uri.indexOf("ams://mU$ik") != -1) || (uri.indexOf("midlet:JukeBox") != -1) || (uri.indexOf("midlet:groove") != -1)) {
        	return true;
        }
        return false;
    }
    
    /**
     * Percent-encodes each UTF-8 byte outside letters, digits and "-_.~" with lowercase hex; for
     * example "a b" gives "a%20b" and "é" gives "%c3%a9".
     */
    public static String encodeUri(String uri) throws IOException {
        // shortcut -- only encode stuff that is not in [A-Za-z0-9-_.~]
        int i = 0;
        for (; i < uri.length(); i++) {
            final char c = uri.charAt(i);
            if (!GUtil.isAlphaNum(c) && "-_.~".indexOf(c) == -1) {
                break;
            }
        }
        if (i == uri.length()) {
            // all safe
            return uri;
        }

        // getBytes may throw UnsupportedEncodingException, which is an IOException.
        final byte[] utf8 = uri.getBytes("UTF-8");
        final StringBuffer buf = new StringBuffer();
        for (int j = 0; j < utf8.length; j++) {
            final char c = (char) utf8[j];
            if (!GUtil.isAlphaNum(c) && "-_.~".indexOf(c) == -1) {
                buf.append('%');
                // The shift and the 0xf mask read the two nibbles of the low byte, so a negative
                // byte such as 0xc3 still gives 'c' and '3'.
                buf.append("0123456789abcdef".charAt((c >> 4) & 0xf));
                buf.append("0123456789abcdef".charAt((c >> 0) & 0xf));
            }
            else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
    
    // only encode space chars, preserving other
    public static String encodeSpaces(String value) throws IOException {
        // shortcut
    	if (value.indexOf(' ') == -1) return value;

        final StringBuffer buf = new StringBuffer();
        for (int j = 0; j < value.length(); j++) {
            final char c = value.charAt(j);
            if (c == ' ') {
                buf.append("%20");
            }
            else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
    
    /**
     * Compacts the UTF-8 bytes in place, with the write index n trailing i; each valid %xx becomes
     * one byte and skips two chars, and invalid escapes are kept. For example "a%2Fb" gives "a/b"
     * and "%zz" stays as it is. Decoding the bytes as UTF-8 rebuilds multi-byte chars.
     */
    public static String decodeUri(String uri) throws IOException {
        // shortcut
        if (uri.indexOf('%') == -1) {
            return uri;
        }

        final byte[] utf8 = uri.getBytes("UTF-8");
        int n = 0;
        for (int i = 0; i < utf8.length; i++) {
            utf8[n] = utf8[i];
            // Both hex digits must be present, so a '%' in the last two bytes is copied literally;
            // the digits are matched without regard to case.
            if (i + 2 < utf8.length && utf8[i] == '%') {
                int hi = "0123456789abcdef".indexOf(Character.toLowerCase((char) utf8[i + 1]));
                int lo = "0123456789abcdef".indexOf(Character.toLowerCase((char) utf8[i + 2]));
                if (hi != -1 && lo != -1) {
                    utf8[n] = (byte) ((hi << 4) | lo);
                    i += 2;
                }
            }
            n++;
        }
        return new String(utf8, 0, n, "UTF-8");
    }

    /** shared code for encoding state params */
    public static String joinParams(String[] tokens) throws IOException {
    	return joinParamsFrom(tokens, 0);
    }
    
    /** shared code for encoding state params from a specific index */
    public static String joinParamsFrom(String[] tokens, int start) throws IOException {
    	// Each token is encoded and the tokens are joined with ';' so that splitTokens can reverse
    	// the result; for example {"a b", "c"} gives "a%20b;c".
    	if (tokens.length <= start) return "";
        final StringBuffer params = new StringBuffer();
        for (int i = start; i < tokens.length - 1; i++) {
            params.append(encodeUri(tokens[i]));
            params.append(";");
        }
        params.append(encodeUri(tokens[tokens.length - 1]));
        return params.toString();
    }
    

	/** get a param from a cooked state uri */
	public static String getStringParam(String uri, String paramKey, String defaultValue) throws IOException {
	    // Takes the first match of paramKey; the value runs to the next ';', searched from just
	    // past the key's own leading ';'. For example "x;line=5;paused=1" with ";line=" gives "5".
	    final int keyStart = uri.indexOf(paramKey);
	    if (keyStart == -1) {
	        return defaultValue;
	    }
	    final int valueStart = keyStart + paramKey.length();
	    final int valueEnd = uri.indexOf(";", keyStart + 1);
	    final String value;
	    if (valueEnd == -1) {
	        value = uri.substring(valueStart);
	    }
	    else {
	        value = uri.substring(valueStart, valueEnd);
	    }
	    return decodeUri(value);
	}

	/** get an integer param from a cooked state uri */
	public static int getIntParam(String uri, String paramKey, int defaultValue) {
	    // The value is not percent-decoded, and a non-numeric value makes parseInt throw
	    // NumberFormatException.
	    final int keyStart = uri.indexOf(paramKey);
	    if (keyStart == -1) {
	        return defaultValue;
	    }
	    final int valueStart = keyStart + paramKey.length();
	    final int valueEnd = uri.indexOf(";", keyStart + 1);
	    if (valueEnd == -1) {
	        final String value = uri.substring(valueStart);
	        return Integer.parseInt(value);
	    }
	    else {
	        final String value = uri.substring(valueStart, valueEnd);
	        return Integer.parseInt(value);
	    }
	}

	/** get a long param from a cooked state uri */
	public static long getLongParam(String uri, String paramKey, long defaultValue) {
	    // Same lookup as getIntParam, parsed with Long.parseLong.
	    final int keyStart = uri.indexOf(paramKey);
	    if (keyStart == -1) {
	        return defaultValue;
	    }
	    final int valueStart = keyStart + paramKey.length();
	    final int valueEnd = uri.indexOf(";", keyStart + 1);
	    if (valueEnd == -1) {
	        final String value = uri.substring(valueStart);
	        return Long.parseLong(value);
	    }
	    else {
	        final String value = uri.substring(valueStart, valueEnd);
	        return Long.parseLong(value);
	    }
	}

    /** decode a list of ; separated tokens */
    public static String[] splitTokens(String uri) throws IOException {
    	// Splits the whole string without removing a command prefix or trimming at state keys.
    	return parseTokens (null, uri);
    }

    /** decode a list of ; separated tokens */
    public static String[] getParams(String command, String uri, int numParams) throws IOException {
    	// split carefully because the last parameter may be escaped ';' separated
    	String[] params = parseTokens (command, uri);
    	
    	// Fewer tokens than expected is an error.
    	if (params.length < numParams) {
    		throw new IOException ("getParams received only "+params.length+" of "+numParams+" tokens");
    	}
    	
    	// decoder must know how many parameters to expect
    	if (numParams > 0 && params.length > numParams) {
    		// For example numParams 2 with tokens a, b and c gives {"a", "b;c"}, where b and c are
    		// re-encoded; numParams 0 returns every token.
    		String[] shortParams = new String[numParams];

	    	for (int param = 0; param < shortParams.length - 1; param++) {
	    		shortParams[param] = params[param];
	    	}
	        // re-encode the surplus tokens into the last param
	        StringBuffer joinedParams = new StringBuffer();
	        for (int param = shortParams.length - 1; param < params.length - 1; param++) {
	            joinedParams.append(encodeUri(params[param]));
	            joinedParams.append(";");
	        }
	        joinedParams.append(encodeUri(params[params.length - 1]));
	        shortParams[shortParams.length - 1] = joinedParams.toString();
	        
	        return shortParams;
    	}
        
    	return params;
    }

	/**
	 * Returns the text before the first ':', for example "midlet" from "midlet:groove", or null
	 * when there is no colon.
	 */
	public static String getScheme(String uri) {
		final int colon = uri.indexOf(":");
		if (colon >= 0) {
			return uri.substring(0, colon);
		}
		
		return null;
	}

	public static String trimAtNextKey(String uri) {
		int stop = uri.length();
		
		// find the first occurence of any of the state keys
		for (int stateKey = 0; stateKey < stateKeys.length; stateKey++) {
			int nextKey = uri.indexOf(stateKeys[stateKey]);
			if (nextKey != -1 && nextKey < stop) {
				stop = nextKey;
			}
		}
		
		// uri take from the beginning to the next key
		return uri.substring(0, stop);
	}
	
    private static String[] parseTokens(String command, String uri) throws IOException {
    	// ignore everything after the next key
    	String body = uri;
		if (command != null) {
	    	// The URI must start with the command followed by ':'; otherwise substring cuts in the
	    	// wrong place or throws.
	    	body = uri.substring(command.length() + ":".length());
	        body = trimAtNextKey(body);
		}
        
        Vector tokens = new Vector();
        int offset = 0;
        // Adds one token for each ';' found, and the remainder becomes the last token, so there is
        // always at least one; "" gives {""} and "a;" gives {"a", ""}.
        for (; body.indexOf(";", offset) >= 0; offset +=(body.indexOf(";", offset) - offset) + ";".length()) {
            tokens.addElement(body.substring(offset, body.indexOf(";", offset)));
        }
        tokens.addElement(body.substring(offset));
        
        String[] parsedTokens = new String[tokens.size()];
        for (int i = 0; i < parsedTokens.length; i++) {
        	parsedTokens[i] = UriUtils.decodeUri((String) tokens.elementAt(i));
        }
        return parsedTokens;
    }

}
