/*
 * Downloads and parses server replies framed as a <PRE> token, a list of named variables, zero or
 * more catalogs, and a </PRE> token. The constructor fetches one reply, optionally with POST data,
 * and keeps its variables and catalogs for accessors that look values up by name. getCatalog
 * serves one catalog, from the URL file cache when present. Otherwise it downloads, caches every
 * catalog of the reply and returns the one whose URL matches the request. Both paths that download
 * run checkErrors on the variable list before reading any catalog. A reply carrying an error or
 * update notice therefore throws TextEntryIoException before catalogs are parsed, after any cache
 * or settings changes checkErrors makes first.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.io.TokenStream;
import com.jalretia.mobile.util.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class PlistResponse
{
	/**
	 * Variables in reply order; the accessors and checkErrors search them by name.
	 */
	public final Variable[] variables;
	public final Catalog[] catalogs;

	public PlistResponse(String urlString, byte[] postData) throws Exception
	{
		GDebug.out.println("PListManager constructor");

		// The stream is closed in finally, whether parsing succeeds or throws.
		InputStream in = new DownloadStream(urlString, postData, 0);
		try
		{
			TokenStream tokenStream = new TokenStream(in);

			readHeader(tokenStream);
			variables = Variable.readVariableList(tokenStream);
			// Checked before catalogs are read, so an error reply throws here and no catalog is
			// parsed.
			checkErrors(variables);

			Vector catalogVector = new Vector();
			// Reads catalogs while the next token starts one; after them the trailer must follow,
			// or readTrailer throws.
			while (Catalog.isHeader(tokenStream))
				catalogVector.addElement(new Catalog(tokenStream));

			catalogs = new Catalog[catalogVector.size()];
			catalogVector.copyInto(catalogs);

			readTrailer(tokenStream);
		}
		finally
		{
			in.close();
		}
	}
	public static Catalog getCatalog(String catalogLinkUrl) throws Exception
	{
		long tStart = System.currentTimeMillis();

		String urlString = ServiceUrls.buildSearchUrl(catalogLinkUrl);
		// A cache hit is parsed as a single catalog, the form stored by addUrlFile below, and is
		// returned without a version check or download.
		InputStream in = UrlFileCache.getInstance().getUrlFile(urlString);
		if (in != null)
		{
			try
			{
				Catalog catalog = new Catalog(new TokenStream(in));

				return catalog;
			}
			finally
			{
				in.close();
			}
		}

		// Runs only on a cache miss, before the download.
		Registration.checkVersion();

		Catalog requestedCatalog = null;
		in = new DownloadStream(urlString, null, 0);
		try
		{
			TokenStream tokenStream = new TokenStream(in);

			readHeader(tokenStream);
			Variable[] variables = Variable.readVariableList(tokenStream);
			checkErrors(variables);
			// Every catalog in this reply is cached with the same expiry, taken from EXPIRES.
			long defaultExpires = parseExpiry(Variable.getVariable(variables, "EXPIRES"));
			while (Catalog.isHeader(tokenStream))
			{
				tStart = System.currentTimeMillis();
				Catalog catalog = new Catalog(tokenStream);
				// Each catalog is cached under its own URL, derived with the request URL, whether
				// or not it is the one asked for.
				String catalogUrlString = catalog.getCatalogUrl(urlString);

				tStart = System.currentTimeMillis();
				// Stored as the UTF-8 bytes of the catalog's text form, which the cache-hit path
				// reads back through a TokenStream.
				byte[] catalogBytes = catalog.toString().getBytes("UTF-8");
				tStart = System.currentTimeMillis();

				UrlFileCache.getInstance().addUrlFile(catalogUrlString, defaultExpires, catalogBytes);

				// Matched ignoring case; if several catalogs match, the last one wins.
				if (catalogUrlString.equalsIgnoreCase(urlString))
					requestedCatalog = catalog;
			}

			readTrailer(tokenStream);
		}
		finally
		{
			in.close();
		}

		// Reached when no catalog matched; the other catalogs have already been cached by then.
		if (requestedCatalog == null)
			throw new IOException("PListManager.getCatalog catalog not found: " + urlString);

		return requestedCatalog;
	}
	/**
	 * Applies a reply's control variables in order. A changed GLOBALEXPIRES clears the URL cache
	 * and is stored, and UNREGISTER or CHECKVER clears all settings. Then the reply is either
	 * treated as an error or its success values are stored.
	 */
	private static void checkErrors(Variable[] variables) throws Exception
	{
		String errNum = Variable.getVariable(variables, "ERRNUM");
		String error = Variable.getVariable(variables, "ERROR");
		String reregisterString = Variable.getVariable(variables, "CHECKVER");
		String exitAppString = Variable.getVariable(variables, "EXITAPP");
		String unregisterString = Variable.getVariable(variables, "UNREGISTER");
		String globalExpiresString = Variable.getVariable(variables, "GLOBALEXPIRES");

		// if the recorded GLOBALEXPIRES value is different from this one,
		// clear the cache and store the new value
		//
		if (globalExpiresString != null && !globalExpiresString.equals(Settings.get("GLOBALEXPIRES")))
		{
			UrlFileCache.getInstance().clearCache();
			Settings.put("GLOBALEXPIRES", globalExpiresString);
		}
		if (unregisterString != null || reregisterString != null)
		{
			// device was unsubscribed or needs to be reregistered, clear *all* variable settings
			//
			Settings.clear();
		}

		// Success only when none of ERRNUM, ERROR, EXITAPP, UNREGISTER and CHECKVER is present.
		if (errNum == null && error == null && exitAppString == null && unregisterString == null && reregisterString == null)
		{
			String updateUrlString = Variable.getVariable(variables, "UPDATEURL");
			// An update URL ends processing with an update page, so credentials and player values
			// from such a reply are not stored.
			if (updateUrlString != null)
			{
				if (!updateUrlString.startsWith("http://") && !updateUrlString.startsWith("https://"))
					updateUrlString = "http://" + updateUrlString;

				throw new TextEntryIoException(null, Skin.m_skin.updateAvailablePage(updateUrlString));
			}

			String authCodeString = Variable.getVariable(variables, "AUTHCODE");
			// AUTHCODE, CUID and SSKP are stored through Encoder.encode; the other three values
			// are stored as they came.
			if (authCodeString != null)
				Settings.put("AUTHCODE", Encoder.encode(authCodeString));

			String deviceIdString = Variable.getVariable(variables, "CUID");
			if (deviceIdString != null)
				Settings.put("CUID", Encoder.encode(deviceIdString));

			String userIdString = Variable.getVariable(variables, "SSKP");
			if (userIdString != null)
				Settings.put("SSKP", Encoder.encode(userIdString));

			String mcaPromoString = Variable.getVariable(variables, "MCAPROMO");
			if (mcaPromoString != null)
				Settings.put("MCAPROMO", mcaPromoString);

			String plsXidSkvString = Variable.getVariable(variables, "PLAYLISTXIDSOFTKEY");
			if (plsXidSkvString != null)
				Settings.put("PLAYLISTXIDSOFTKEY", plsXidSkvString);

			String playerVarsString = Variable.getVariable(variables, "PLAYERVARIABLES");
			if (playerVarsString != null)
				Settings.put("PLAYERVARIABLES", playerVarsString);
		}
		else
		{
			String errorString = "";
			// Builds the error text from every variable in the reply, with each tab and newline
			// turned into a space.
			for (int ui32Variable = 0; ui32Variable < variables.length; ui32Variable++)
				errorString += variables[ui32Variable].toString().replace('\t', ' ').replace('\n', ' ');

			// EXITAPP selects the exit error page; otherwise the plain error page is used.
			throw new TextEntryIoException(null, exitAppString != null ? Skin.m_skin.storeErrorExitPage(errorString) : Skin.m_skin.storeErrorPage(errorString));
		}
	}
	private static void readHeader(TokenStream tokenStream) throws IOException
	{
		// The first token must be exactly <PRE>, compared case-sensitively.
		String tokenString = tokenStream.readToken();
		if (!tokenString.equals("<PRE>")) throw new IOException("PListManager.read_header expected '<PRE>':" + tokenString);
	}
	private static void readTrailer(TokenStream tokenStream) throws IOException
	{
		String tokenString = tokenStream.readToken();
		if (!tokenString.equals("</PRE>")) throw new IOException("PListManager.read_trailer expected '</PRE>':" + tokenString);
	}
	/**
	 * Converts EXPIRES to an absolute time in milliseconds: null gives 0, an all-digit value
	 * counts seconds from now, and anything else is parsed as an HTTP date.
	 */
	private static long parseExpiry(String expireString)
	{
		if (expireString == null)
			return 0;

		boolean isIntString = true;
		for (int ui32Char = 0; ui32Char < expireString.length(); ui32Char++)
			if (!Character.isDigit(expireString.charAt(ui32Char)))
			{
				isIntString = false;

				break;
			}

		// Example: "3600" gives now plus 3,600,000 ms; the multiplication is done in long.
		if (isIntString)
			return System.currentTimeMillis() + Integer.parseInt(expireString) * 1000L; // seconds to ms

		long tExpire = parseHttpDate(expireString);
		// A date already passed, allowing 60 ms, gives 0, the same as a missing value; a 0 from a
		// failed parse stays 0.
		if (tExpire + 60 < System.currentTimeMillis())
			tExpire = 0;

		return tExpire;
	}
	/**
	 * Reads fixed positions of a 29-character date: day name 0-2, day of month 5-6, month name
	 * 8-10, year 12-15, hour 17-18, minute 20-21, second 23-24 and zone 26-28. Any other length,
	 * an unknown day or month name, or an unmatched zone gives 0; a non-digit in a numeric field
	 * makes parseInt throw.
	 */
	private static long parseHttpDate(String dateString)
	{
		// "Tue, 14 Nov 2006 14:11:46 GMT"

		if (dateString.length() != 29)
			return 0;

		String timeZoneString = dateString.substring(26, 29);
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
		if (!timeZoneString.equalsIgnoreCase(timeZone.getID())) // only zones the platform knows
			return 0;

		// The calendar is built in the parsed zone, so the fields set below are read as local time
		// there.
		Calendar date = Calendar.getInstance(timeZone);

		int dayOfWeek = -1;
		String dayString = dateString.substring(0, 3);
		if (dayString.equalsIgnoreCase("sun")) dayOfWeek = Calendar.SUNDAY;
		else if (dayString.equalsIgnoreCase("mon")) dayOfWeek = Calendar.MONDAY;
		else if (dayString.equalsIgnoreCase("tue")) dayOfWeek = Calendar.TUESDAY;
		else if (dayString.equalsIgnoreCase("wed")) dayOfWeek = Calendar.WEDNESDAY;
		else if (dayString.equalsIgnoreCase("thu")) dayOfWeek = Calendar.THURSDAY;
		else if (dayString.equalsIgnoreCase("fri")) dayOfWeek = Calendar.FRIDAY;
		else if (dayString.equalsIgnoreCase("sat")) dayOfWeek = Calendar.SATURDAY;

		if (dayOfWeek == -1)
			return 0;

		int month = -1;
		String monthString = dateString.substring(8, 11);
		if (monthString.equalsIgnoreCase("jan")) month = Calendar.JANUARY;
		else if (monthString.equalsIgnoreCase("feb")) month = Calendar.FEBRUARY;
		else if (monthString.equalsIgnoreCase("mar")) month = Calendar.MARCH;
		else if (monthString.equalsIgnoreCase("apr")) month = Calendar.APRIL;
		else if (monthString.equalsIgnoreCase("may")) month = Calendar.MAY;
		else if (monthString.equalsIgnoreCase("jun")) month = Calendar.JUNE;
		else if (monthString.equalsIgnoreCase("jul")) month = Calendar.JULY;
		else if (monthString.equalsIgnoreCase("aug")) month = Calendar.AUGUST;
		else if (monthString.equalsIgnoreCase("sep")) month = Calendar.SEPTEMBER;
		else if (monthString.equalsIgnoreCase("oct")) month = Calendar.OCTOBER;
		else if (monthString.equalsIgnoreCase("nov")) month = Calendar.NOVEMBER;
		else if (monthString.equalsIgnoreCase("dec")) month = Calendar.DECEMBER;

		if (month == -1)
			return 0;

		date.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		date.set(Calendar.DATE, Integer.parseInt(dateString.substring(5, 7).trim())); // " 5" or "14"
		date.set(Calendar.MONTH, month);
		date.set(Calendar.YEAR, Integer.parseInt(dateString.substring(12, 16)));
		date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateString.substring(17, 19)));
		date.set(Calendar.MINUTE, Integer.parseInt(dateString.substring(20, 22)));
		date.set(Calendar.SECOND, Integer.parseInt(dateString.substring(23, 25)));

		// Milliseconds since the epoch, in UTC.
		return date.getTime().getTime();
	}
	private static String resolveUrl(String mediaUrl)
	{
		if (!mediaUrl.startsWith("http://"))
		{
			String midletUrl = Skin.m_skin.getMidletUrl();
			int startOfPathIndex = midletUrl.indexOf('/', "http://".length()) + 1;
			mediaUrl = midletUrl.substring(0, startOfPathIndex) + (mediaUrl.startsWith("/") ? mediaUrl.substring(1) : mediaUrl);
		}
		if (!Song.isKozFile(mediaUrl)) mediaUrl = Song.toKozName(mediaUrl);

		return mediaUrl;
	}

	// property accessors
	//
	public final String getMediaUrl()
	{
		// Passed through resolveUrl; the other accessors return the value as Variable.getVariable
		// gives it.
		return resolveUrl(Variable.getVariable(this.variables, "MEDIAURL"));
	}
	public final String getSongDuration()
	{
		return Variable.getVariable(this.variables, "SONGDURATION");
	}
	public final String getFlushCache()
	{
		return Variable.getVariable(this.variables, "FLUSHCACHE");
	}
	public final String getMediaId()
	{
		return Variable.getVariable(this.variables, "MEDIAID");
	}
	public final String getFlyoutString()
	{
		return Variable.getVariable(this.variables, "FLYOUTSTRING");
	}
	public final String getFlyoutStringUrl()
	{
		return Variable.getVariable(this.variables, "FLYOUTSTRINGURL");
	}
	public final String getExplicit()
	{
		return Variable.getVariable(this.variables, "EXPLICIT");
	}
	public final String getDownloadMarquee()
	{
		return Variable.getVariable(this.variables, "DOWNLOADMARQUEE");
	}
	public final String getBundle()
	{
		return Variable.getVariable(this.variables, "BUNDLE");
	}
	public final String getBundleUrl()
	{
		return Variable.getVariable(this.variables, "BUNDLEURL");
	}
	public final String getSstatus()
	{
		return Variable.getVariable(this.variables, "SSTATUS");
	}

	// Object methods
	//
	public final String toString()
	{
		// Writes the same framing the constructor reads: <PRE>, each variable's and catalog's own
		// text in order, then </PRE>, each marker followed by a newline.
		StringBuffer buffer = new StringBuffer();

		buffer.append("<PRE>\n");
		for (int ui32Variable = 0; ui32Variable < this.variables.length; ui32Variable++)
			buffer.append(this.variables[ui32Variable]);
		for (int ui32Catalog = 0; ui32Catalog < this.catalogs.length; ui32Catalog++)
			buffer.append(this.catalogs[ui32Catalog]);
		buffer.append("</PRE>\n");

		return buffer.toString();
	}
}
