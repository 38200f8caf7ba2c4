/*
 * Holds a fixed set of demo pages as text and opens one by name. Three private builders assemble
 * each page body as a string bracketed by an opening and a closing tag, with setting lines written
 * as a name, an equals sign and a tab, followed by tab-separated item rows. The bodies are built
 * once in the static initializer, in the same order as the keys. openPage scans the keys, parses
 * the matching body with Catalog.parse and hands it to a new BaseScreen. Values read from Skin
 * while building are captured at class initialization and not refreshed later.
 */
package unnamed;

import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

public final class PageRegistry {

	// Page bodies are matched to pageKeys by index.
	private static final String[] pageKeys = { "DemoRadio", "DemoItemRadio", "DemoHome" };
	/**
	 * Built during class initialization, so each builder runs exactly once and Skin.m_skin must
	 * already be usable then; an exception thrown by any builder fails initialization of the whole
	 * class. Reordering this array without reordering pageKeys would make openPage parse the wrong
	 * body.
	 */
	private static final String[] pageBodies = { radioPage(), radioItemPage(), homePage() };

	/**
	 * Builds the home page: a title, two softkeys, a Store/Player tab line with ACTIVETAB 0, then
	 * image data lines, a promotion row, a featured list, a search row and a categories list.
	 */
	private static String homePage() {
		// Lines named like 142946_40x40.jpg carry encoded image data, and the \P...\p markers in
		// later rows use the same names, so keep the two in step when editing. ${SRCH} is plain
		// text inside a Java literal, not substituted by Java; it repeats the SRCH name given
		// after TEXT_ENTRY_SEARCH=. The three search labels come from Skin.m_skin, so they reflect
		// the skin active when the class was initialized.
		return "[HOME]\n"
				+ "PAGETITLE=	\\PiconFeaturedMusic.PNG\\p Nimbus Music Store\n"
				+ "NOBACK=	\n" + "SOFTKEY0=	Search	0:TS\n"
				+ "SOFTKEY1=	Help	0:JSFAQ\n" + "TABS=	Store	Player\n"
				+ "ACTIVETAB=	0\n" + "RIGHT=	0:MM\n" + "FLAGS=	"
				+ "\n"
				+ "142946_40x40.jpg=	/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAAUDBAQEAwUEBAQFBQUGBwwIBwcHBw8LCwkMEQ8SEhEPERETFhwXExQaFRERGCEYGh0dHx8fExciJCIeJBweHx7/2wBDAQUFBQcGBw4ICA4eFBEUHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh7/wAARCAAoACcDASIAAhEBAxEB/8QAGwAAAgMBAQEAAAAAAAAAAAAAAAcDBQYEAgj/xAAsEAABAwMDAwQBBAMAAAAAAAABAgMEBQYRABIhBzFBExQiUQgWQmFxMoGx/8QAGAEAAwEBAAAAAAAAAAAAAAAAAwUGBAL/xAAqEQABAwIEBQMFAAAAAAAAAAABAgMRACEEBRJxIjFRYcETQbEUFYGh0f/aAAwDAQACEQMRAD8Accql3GipOuLuWtKbVIUEssrUnsSdoOCBwMfWpKPGXUrbkSDdF0tte6aEhbckIeSRu3IStJ3IQSRnjPAx51WKrFa9jUHp7lCmusOOpbjPyWz7oeoSgAhaUpJThOT9q/3W3RMUnp86ltykoqDjsT3Eenymw6hsFZUhSwopVgkD6+/vXKjpE0RpGtYTMTWJg9Q6urqNX7cn1C6ZjMJ9yHGiUyoqL6UNr5fV5cODhWceCPOmjdr1ywGqc1bjEipsiIne/IWHHDhAIKlKIKif40k6RLlG8HGp0ymx4sWW+6+/IKPWccdABK308FIODgKA/rTZTJiSaDSnotZgKYagoSplio7VuKz8gMKAPbgn+dKM5cCmk8Np99jTDBMltSr9rb122dLu6VJX+oIAiMeilScoSCVHung8Ef0c6NerZksRgVyKrTvSW2Pgqf6jiDnODlRA4+v+aNSL4JWYEbU4bICbmvnCk0qk21aaqdSPYVKdTWH6g43Lith1aTt3OLCXlf4NryE4OQPBzqiuRNYuK2JbTdCbbgR245nSBHSy3Gj+oSlYWVjJWshOc+ewPOpWXbZvCVLk29S105lhtiK6pxCUhxAbHrhQ35O5aAc54STkc41tIFRt2rdIrxtS3qfV5q6JChxZLTze119ZmpICVJKiRkK5xwMeNXP27ClfqaOKZmTzmesc6mvqHBAmw9uvn90v6qitTpVOvR2BTjbMB4Ms7UMiGJDaT6baj6mVH5E4JwBgc86tLhqtwQnXIVwWbGiPEulxhcYJDyHSkl1RSo4+B/aRgDPPbUVHj25VLbX0/E+W7BNQckojwYnuZqHEpCXMpTytPBVhPbafB46eulUnM9Uq1EZqTqozLjbOwtpOEiO1hJBHBIPbPckaKzkWCdUAsHhFo3/HXehYvNn20y2hNzedXTc1PQenqesl20+3TXotJIEmYHmYAWVBfzHx3JGwBICQOwPfGADV3+IcufN610ORHqTzlPQ1JZdYUkJGfQWUkADhPYD+tGtruGZw0NsphMeT3NY8I868kqdVJnwOwrCUDpJ1QgGSlzpvcclDjiijMdBRtyfCj5403/xR6aXnSn74ar9Kr1sGezEEKS+Che5DjhISoH5YGMj6OjRoaedalcqZNR6bzaYv3KFT2W2207V06N6zoXwCvKSFZICsgD9/c+Ut1rsimTuplVqSYk4qVJaWsuFRKyGWwNyTg5wOc/z50aNNssSlbqgoTbyKns8dW0ygtmJUPg1o/wAXLNg0nq1TamIj7bwakBpW8hKQWlAjbk8d8Z7eNGjRoeaISl4BIi39o+ROLcw6lLMnUfgV/9k=\n"
				+ "149408_40x40.jpg=	/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAAUDBAQEAwUEBAQFBQUGBwwIBwcHBw8LCwkMEQ8SEhEPERETFhwXExQaFRERGCEYGh0dHx8fExciJCIeJBweHx7/2wBDAQUFBQcGBw4ICA4eFBEUHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh7/wAARCAAoACgDASIAAhEBAxEB/8QAGgAAAgMBAQAAAAAAAAAAAAAAAAQBAwUCCP/EACwQAAEEAQMEAQMDBQAAAAAAAAECAwQRAAUSMQYhQVETFGGRFSKhIzJCgfD/xAAWAQADAAAAAAAAAAAAAAAAAAAAAQL/xAAeEQACAgICAwAAAAAAAAAAAAAAARESAiExQQNhcf/aAAwDAQACEQMRAD8A8fGyRQs+M2+rOl9R6Zcjtampj5nk7ghpwL2poEWRwe/HisyYqQqUyFqCEF1IKyLAsjvjXUU2RqGtSpEmSZK/kKQ4bG5KTSefsBz3wcz6HjWrnk76e0n9YkvRW3ih9LRW0NoIWbA2k2K5HfJa6f1daFKVCcaSAe7g22QpKaHskrSB7vFdLmTYMtLsB9TL6v2BSavuR7+4H4zR1LW+o48l2FK1WR8jS6WkOAgKFeR6ofgesh3tqClSu5M+RpmpR2S9I0+U02ACVraIAHF3hlkjWdVkR/p39RkOs7CjYtdgJJugPAvDLxnshx0LRWnpMhqIwhS3HnEoQlIsqUTQA/OStnZOMdH9ba98YKEk76VXYeb9ZrdEt3ryH1Gm4zTjzoBpS0hJBQkjhSroEdxd9ucU0rWpmmqd+k2pacO9LRJKW3ADscT6Wi+yuebsE453AqwkydPkaY11E3JmQl/QpeJWw2TYHjnmjRr/AFjbeoQHOl3tNEBInOzfmVIA7/H4QPPN/wDHMHLoTjrUlt1qwttaVgjkEKFfziakeOTT+mr1V0+vQVxW3pbDjz7CXXGW73MX/gux/d9hhimt6pK1aY7KnOuOyFqJKlKsAWTQ9CzhjxTjYeStnXgVYffYCwy8tsLTtXtNWPX8nKiMMMoiSKyxhwtOBQUQAQSB5rjDDAE4cnAHbDDDAD//2Q==\n"
				+ "159136_40x40.jpg=	/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAAUDBAQEAwUEBAQFBQUGBwwIBwcHBw8LCwkMEQ8SEhEPERETFhwXExQaFRERGCEYGh0dHx8fExciJCIeJBweHx7/2wBDAQUFBQcGBw4ICA4eFBEUHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh7/wAARCAAoACgDASIAAhEBAxEB/8QAGwAAAgIDAQAAAAAAAAAAAAAAAAUDBgIEBwj/xAAwEAACAQMDAgMGBgMAAAAAAAABAgMEBREABhIhMQcTQQgUIiNRsRUmQmGBkVLB0f/EABkBAAMBAQEAAAAAAAAAAAAAAAMEBQYAAf/EACYRAAEEAgAFBAMAAAAAAAAAAAEAAgMRBCEFEjFBURQiYbEjgaH/2gAMAwEAAhEDEQA/APJ89olhudFR1E8ZEzKnJDyx16/fTvc+yo7RbjWrdhOMZCmIDP8APLWd9ENsvVJcpYYmiYmOSDlnIK9SAeuM5+2p90/haUPOGjh91SmxTDicc2YHI/s+uk8h8jZmhp19q6/CijMrXDY6bOhXVUTvqeemMUEcpkRlfIwrAlWB6g/cH11FGwWVGKqwUglSOhx9dX+huFsWOUtY4BR8CyjygcEgYY+nHp6ZPXRZ5THVC1Mxcds126lWNl1K0t6V2cgsjIBjocgn/WjS73hIriKmJQAHLcFGAP2H8aNMNcaVXhvFfSRGK+67r4f+ElBvTZVi3BbIbvbbrVz1MdTca65xNRU4gQYncNGrcXk5oIwxYBGbJCnWhU+Am8JLTdbvczHDDTUBqLdS2+Vat6yTAK8V5L5cbJmTJ+IDA4ksAVt03lu3ZtHBT2m1UNM9NRPQw3mMSyTpTu7s6jkxSMsXPIhcn0I0osvizvKirZJ63cl5qaOWJBNSSVTOkzRL8qN89eHILn6qCDnXhZTrPVTcvGmxXuhlsEHYP2ujSezt+TqMXGKTbm5DBVTVUlfeYGooVhQFOQCcuchz8CluC4Zj2Ux7a9n6/wBBt69T7lpjcq2ngWnt9roLrEFWulPwpMxPEMgHIx92LKB31y2n8Td8wXW531b9UtU3SAUlcxICzKI+K5UdmUDKsMEHqD3082V4o77nvtFFV7uu2F83yXMwbEhVTkgjDElFOWBOevfOhTaYT4Qsdv5A3ypdy+Ae+dvWK43e7VO3KaOgpzVSQm6xmV4+TKGRex5cSV69ew69NGqTV723hUR18M+5bpIlfCtPVhqhvnxr0CN9R+2jRUsn1XuytqqOtpaiZUkdcLEkIJCkKcj0b9QIzntjSSTb71NALjayKmncfOiTq0R/yA7lR/Y6gjRo0Qe47Wwgc7i0zmZRLuUOo3sVv+9/j9JEI5I2kiK8jwPLP6SD/wB++p7fNJBcaZ6dC7QyB+IOCxHfRo0NwB0VmQ3leAPKw/DqxmyYgMnPVho0aNcmhhR/K//Z\n"
				+ "0	\\BBuy 2\\b\\R1000  \\R1000  get 1 on us!\\r	PROMO\n" + "10	7"
				+ "\n" + "5	\\PiconFeaturedMusic.PNG\\p\\BFeatured Music\\b	NA\n"
				+ "12	 \\P142946_40x40.jpg\\p \\F\\BGuns N' Roses\\b\\nWelcome To The Jungle (Live Version (Explicit))\\f	0:S142946Ba1116	SOFTKEY2	Others Bought	0:Re142946	SOFTKEY3	More From Artist	0:ReAs4699	END	 \\P149408_40x40.jpg\\p \\F\\BThe Black Crowes\\b\\nHard To Handle\\f	0:S149408Ba1116	SOFTKEY2	Others Bought	0:Re149408	SOFTKEY3	More From Artist	0:ReAs4812	END	 \\P159136_40x40.jpg\\p \\F\\BBodyrockers\\b\\nRound & Round\\f	0:S159136Ba1116	SOFTKEY2	Others Bought	0:Re159136	SOFTKEY3	More From Artist	0:ReAs3511	END	 \\P142946_40x40.jpg\\p \\F\\BGuns N' Roses\\b\\nWelcome To The Jungle (Live Version (Explicit))\\f	0:S142946Ba1116	SOFTKEY2	Others Bought	0:Re142946	SOFTKEY3	More From Artist	0:ReAs4699	END	 \\P149408_40x40.jpg\\p \\F\\BThe Black Crowes\\b\\nHard To Handle\\f	0:S149408Ba1116	SOFTKEY2	Others Bought	0:Re149408	SOFTKEY3	More From Artist	0:ReAs4812	END"
				+ "\n" + "10	7\n" + "9	Search	Tsxs-50-0-${SRCH}	TEXT_ENTRY_SEARCH=	SRCH"
				+ "	SOFTKEY5=	" + Skin.m_skin.getSearchArtistsLabel() + "	0:Tsas-50-0-"
				+ "${SRCH}	SOFTKEY6=	" + Skin.m_skin.getSearchTitlesLabel() + "	"
				+ "0:Tsts-50-0-${SRCH}	SOFTKEY7=	"
				+ Skin.m_skin.getSearchBothLabel() + "	0:Tsxs-50-0-${SRCH}\n"
				+ "12	By Artist	0:Tsas-50-0-${SRCH}"
				+ "	END	Track	0:Tsts-50-0-${SRCH}	END	Both	"
				+ "0:Tsxs-50-0-${SRCH}	END\n" + "10	"
				+ "7\n" + "5	\\PiconCategories.PNG\\p\\BCategories\\b"
				+ "	NA\n" + "0	Exclusive On Nimbus	BA	FLYOUT=	\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\n"
				+ "0	Nimbus Music Series\\F\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\\f	FA\n"
				+ "0	Top 10s\\F\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\\f	TT\n"
				+ "0	New This Week\\F\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\\f	NR\n"
				+ "0	What's Hot\\F\\R1000 \\P142946_40x40.jpg\\p\\ERed Hot Chili Peppers\\nDani California\\R1000 \\P149408_40x40.jpg\\p\\EFleetwood Mac\\nTusk\\R1000 \\P159136_40x40.jpg\\p\\EAvril Lavigne\\nSk8er Boi\\R1000 \\P142946_40x40.jpg\\p\\EGeorge Winston\\nDecember\\R1000 \\P149408_40x40.jpg\\p\\EGreen Day\\nAmerican Idiot\\r\\f	PC\n"
				+ "0	Songs On The Go\\F\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\\f	CH\n"
				+ "0	Recommendations\\F\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\\f	RE\n"
				+ "0	Browse Genres\\F\\R1000 Red Hot Chili Peppers\\R1000 Fleetwood Mac\\R1000 Avril Lavigne\\R1000 George Winston\\R1000 Green Day\\r\\f	SB\n"
				+ "[/HOME]\n";
	}

	/**
	 * Builds the channel browser page titled with Skin.appName(); all four softkey actions point
	 * to the same 0:JSABOUT target.
	 */
	private static String radioPage() {
		// May be null; when it is not null it must hold at least two names, because indexes 0 and
		// 1 are read below without a length check and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		String[] adHocCats = Skin.m_skin.getModeNames();
		String result = "[BROWSERADIO]\n" + "PAGETITLE=	"
				+ Skin.appName() + "\n";
		result += "SOFTKEY6=	Refresh	0:JSABOUT\n";
		result += "SOFTKEY7=	Memory Card	0:JSABOUT\n";
		result += "SOFTKEY8=	Help	0:JSABOUT\n";
		result += "SOFTKEY9=	Exit	0:JSABOUT\n";
		// TABS, ACTIVETAB and LEFT are written only together, all keyed on adHocCats being
		// non-null; with names {A, B} the line reads TABS=\tA\tB\tChannels, and ACTIVETAB 2 is the
		// position of Channels when counting from zero.
		result = result
				+ ((adHocCats != null)
						? "TABS=	" + adHocCats[0] + "	"
								+ adHocCats[1] + "	Channels\n"
						: "");
		result += ((adHocCats != null) ? "ACTIVETAB=	2\n" : "");
		result += ((adHocCats != null) ? "LEFT=	0:MM\n" : "");
		// Each entry row begins with DemoItemRadio, which is pageKeys[1], so a page name taken
		// from such a row passes openPage's prefix test for the radio item page.
		result += "DemoItemRadio	Nimbus TV	\n";
		result += "DemoItemRadio	Music & Radio	\n";
		result += "DemoItemRadio	Sports	\n";
		result += "DemoItemRadio	Cartoons	\n";
		result += "DemoItemRadio	News & Weather	\n";
		result += "DemoItemRadio	Stylez	\n";
		result += "DemoItemRadio	Movies & Shorts	\n";
		result += "DemoItemRadio	Entertainment	\n";
		result += "[/BROWSERADIO]\n";
		return result;
	}

	/**
	 * Builds the radio item page: two colored section headings, three rtsp stream rows and ten
	 * PlayPlaylist rows that all share one playlist URI.
	 */
	private static String radioItemPage() {
		String playlistUri = null;
		// Any exception from encoding falls back to the raw path, so the page is still built and
		// class initialization does not fail at this step.
		try {
			playlistUri = UriUtils
					.encodeUri(SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u");
		} catch (Exception e) {
			playlistUri = SubMIDletGroove.MY_MUSIC + "AllMyMusic.m3u";
		}
		String result = "[BROWSERADIOITEM]\n" + "PAGETITLE=	"
				+ "Tempo Music & Radio\n";
		result += "SOFTKEY5=	Info	0:JSABOUT\n";
		result += "SOFTKEY6=	Refresh	0:JSABOUT\n";
		result += "SOFTKEY7=	Memory Card	0:JSABOUT\n";
		result += "SOFTKEY8=	Help	0:JSABOUT\n";
		result += "SOFTKEY9=	Exit	0:JSABOUT\n";
		result += "0	\\C0x663399\\BMy Channels\\b\n";
		// The URL field carries SONGTITLE, streamType and streamDuration as ;name=value pairs
		// appended after the address.
		result +=
				"14	33 \\PiconMostPopArtist.PNG\\p Nimbus Music Channels	rtsp://qtss1.stream.example/~3gpp/6wheeldrive.3gp;SONGTITLE=Wheel Drive;streamType=video;streamDuration=300"
				+ "\n";
		result +=
				"14	33 \\PiconMostPopArtist.PNG\\p Test Video Stream	rtsp://a1808.v34845b.c34845.g.vq.akamaistream.net/7/1808/34845/462d16ec/waptest.tempo.example/tmp/media/streams/Nelly_Furtado_-_All_Good_Things.3gp;SONGTITLE=Nelly Furtado - All Good Things;streamType=video;streamDuration=300"
				+ "\n";
		result +=
				"14	53 \\PiconMostPopArtist.PNG\\p Test Audio Stream	rtsp://a299.v348456.c34845.g.vq.akamaistream.net/7/299/34845/4627e136/waptest.tempo.example/tmp/media/preview/705128_se_w850_ver1_preview.3gp;SONGTITLE=Test Audio;streamType=audio;streamDuration=30"
				+ "\n";
		result += "0	\\C0x00AF33\\BAvailable Channels\\b\n";
		// playlistUri is identical for every channel row, so each label points at AllMyMusic.m3u
		// under SubMIDletGroove.MY_MUSIC.
		result += "PlayPlaylist	06 \\PiconFeaturedMusic.PNG\\p MUSIC CHOICE	"
				+ playlistUri + "\n";
		result += "PlayPlaylist	16 \\PiconFeaturedMusic.PNG\\p Nimbus Radio	"
				+ playlistUri + "\n";
		result +=
				"PlayPlaylist	23 \\PiconFeaturedMusic.PNG\\p SIRIUS MUSIC	"
				+ playlistUri + "\n";
		result += "PlayPlaylist	26 \\PiconFeaturedMusic.PNG\\p VH1 Mobile	"
				+ playlistUri + "\n";
		result +=
				"PlayPlaylist	28 \\PiconFeaturedMusic.PNG\\p GoTV Alt Rock	"
				+ playlistUri + "\n";
		result += "PlayPlaylist	36 \\PiconFeaturedMusic.PNG\\p MTV Mobile	"
				+ playlistUri + "\n";
		result +=
				"PlayPlaylist	39 \\PiconFeaturedMusic.PNG\\p Rhapsody Radio	"
				+ playlistUri + "\n";
		result +=
				"PlayPlaylist	42 \\PiconFeaturedMusic.PNG\\p Sony Music Box Connection	"
				+ playlistUri + "\n";
		result += "PlayPlaylist	46 \\PiconFeaturedMusic.PNG\\p CMT Mobile	"
				+ playlistUri + "\n";
		result +=
				"PlayPlaylist	47 \\PiconFeaturedMusic.PNG\\p IMF Music Videos	"
				+ playlistUri + "\n";
		result += "[/BROWSERADIOITEM]\n";
		return result;
	}

	// Opens the built-in demo page whose key prefixes the given page name.
	public static boolean openPage(String page) throws Exception {
		// Keys are tested in array order and the first prefix match wins; for example
		// "DemoItemRadio\tSports" fails DemoRadio and matches DemoItemRadio at index 1. A null
		// page throws NullPointerException, and an empty one matches no key and returns false.
		int i = 0;
		for (i = 0; i < PageRegistry.pageKeys.length; ++i) {
			if (page.startsWith(PageRegistry.pageKeys[i])) {
				// The new screen is not kept here; any exception from Catalog.parse or the
				// BaseScreen constructor propagates to the caller instead of producing false.
				new BaseScreen(page, Catalog.parse(PageRegistry.pageBodies[i]));
				return true;
			}
		}
		// Reached when no key prefixes the name; no screen is created.
		return false;
	}

}
