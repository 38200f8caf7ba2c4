/*
 * Handles device registration and identity. It reads the MDN, NAI and ESN (from protected
 * properties on Sprint-extended devices, otherwise from fixed fallbacks) and wipes settings and
 * caches when these values, the build or the server change. It also sends a one-time version check
 * and a registration request. Settings is the shared state: register first calls
 * deleteCachesIfIdChanged, then returns early once both CUID and SSKP are stored. Outgoing
 * connections get their headers from addRegistrationHeaders, and generateUuid produces time-based
 * ids.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

public final class Registration {
    /**
     * Makes checkVersion run its request once per run. It is set only after the response
     * constructor returns, so a request that throws leaves it false and a later call tries again.
     */
    private static boolean registered = false;
    /**
     * After a wipe, this holds eight 't'/'f' flags saying which checks differed; otherwise it
     * stays empty.
     */
    public static String deleteReason = "";
    /**
     * The last UUID timestamp issued, kept so that timestamps only ever increase.
     */
    private static long uuidClock = 0;

    // Packs "major.minor" of the MIDlet version as major << 16 | minor
    private static int getVersionCode() throws Exception {
        // For example, "2.1.3" gives major 2 and minor "1.3" cut to "1", so the code is 2 << 16 |
        // 1 = 131073. A version with no '.' makes substring(0, -1) throw.
        String version = SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Version");
        int parseInt = Integer.parseInt(version.substring(0, version.indexOf(".")));
        String minor = version.substring(version.indexOf(".") + 1);
        if (minor.indexOf(".") != -1) {
            minor = minor.substring(0, minor.indexOf("."));
        }
        return (parseInt << 16) | Integer.parseInt(minor);
    }

    public static void checkVersion() throws Exception {
        GDebug.out.println("Registration.versionCheck2()");
        if (registered) {
            return;
        }
        // The response is only logged; nothing from it is kept.
        PlistResponse plistResponse = new PlistResponse(ServiceUrls.buildVersionCheckUrl(DeviceProfile.getDeviceModelName(), getVersionCode()), null);
        GDebug.out.println(plistResponse.toString());
        registered = true;
    }

    private static String toFlag(boolean flag) {
        if (flag) {
            return "t";
        }
        return "f";
    }

    /**
     * Concatenating with "" turns a null property into the text "null" rather than a null
     * reference. Non-Sprint devices always get the fallback.
     */
    private static String getProtectedProperty(String name, String fallback) {
        if (DeviceProfile.isSprintExtended()) {
            return "" + com.sprintpcs.util.System.getProtectedProperty(name);
        }
        return fallback;
    }

    private static String getMdn() {
        return getProtectedProperty("sprint.user.mdn", "5555550100");
    }

    private static String getNai() {
        return getProtectedProperty("sprint.user.nai", "sampleuser01");
    }

    private static String getEsn() {
        return getProtectedProperty("sprint.device.esn", "0123456789");
    }

    public static void deleteCachesIfIdChanged() throws Exception {
        String mdn = getMdn();
        String nai = getNai();
        String esn = getEsn();
        String jarSize = "" + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Jar-Size");
        String midletVersion = "" + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Version");
        // A stored value that is null counts as a mismatch, because equals(null) is false. So a
        // store with no identity saved always triggers the wipe.
        if (!mdn.equals(Settings.getValue("MDN")) || !nai.equals(Settings.getValue("NAI")) || !esn.equals(Settings.getValue("ESN")) || !jarSize.equals(Settings.getValue("JARSIZE")) || !midletVersion.equals(Settings.getValue("MIDLETVERSION")) || !Skin.m_skin.serverUrl().equals(Settings.getValue("SERVER_PREAMBLE"))) {
            GDebug.out.println("Registration.deleteCachesIfIdChanged deleting caches");
            // Flag order is MDN, NAI, ESN, jar size, CUID missing, SSKP missing, version, server.
            // The CUID and SSKP flags are reported here but do not trigger the wipe. The flags are
            // computed before clear, so they describe the old settings.
            deleteReason = "" + toFlag(!mdn.equals(Settings.getValue("MDN"))) + toFlag(!nai.equals(Settings.getValue("NAI"))) + toFlag(!esn.equals(Settings.getValue("ESN"))) + toFlag(!jarSize.equals(Settings.getValue("JARSIZE"))) + toFlag(Settings.getValue("CUID") == null) + toFlag(Settings.getValue("SSKP") == null) + toFlag(!midletVersion.equals(Settings.getValue("MIDLETVERSION"))) + toFlag(!Skin.m_skin.serverUrl().equals(Settings.getValue("SERVER_PREAMBLE")));
            // Clearing Settings also drops CUID and SSKP, which makes the following register call
            // go through full registration again.
            Settings.clear();
            UrlFileCache.getInstance().clearCache();
            SongCache.getInstance().clearCache();
            // The current identity is written back right away, so the next call matches and does
            // not wipe again.
            Settings.setValue("MDN", mdn);
            Settings.setValue("NAI", nai);
            Settings.setValue("ESN", esn);
            Settings.setValue("JARSIZE", jarSize);
            Settings.setValue("MIDLETVERSION", midletVersion);
            Settings.setValue("SERVER_PREAMBLE", Skin.m_skin.serverUrl());
        }
    }

    public static void register(String str) throws Exception {
        GDebug.out.println("Registration.register(cgi = " + str + ")");
        deleteCachesIfIdChanged();
        // Already registered only when both CUID and SSKP are stored; if either is missing, the
        // request is sent.
        if (!(Settings.getValue("CUID") == null || Settings.getValue("SSKP") == null)) {
            return;
        }
        try {
            GDebug.out.println("Application Not Registered - starting Registration");
            String mdn = getMdn();
            String nai = getNai();
            String esn = getEsn();
            String jarSize = "" + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Jar-Size");
            String midletVersion = "" + SubMIDletGroove.m_instanceStatic.getAppProperty("MIDlet-Version");
            // Identity is stored before the request, so a later deleteCachesIfIdChanged compares
            // against these values.
            Settings.setValue("MDN", mdn);
            Settings.setValue("NAI", nai);
            Settings.setValue("ESN", esn);
            Settings.setValue("JARSIZE", jarSize);
            Settings.setValue("MIDLETVERSION", midletVersion);
            Settings.setValue("SERVER_PREAMBLE", Skin.m_skin.serverUrl());
            // Without network coverage, a first-time page is shown and InterruptedException aborts
            // the startup path.
            if (!DownloadStream.isAvailable()) {
                new BaseScreen(null, Catalog.parse(Skin.m_skin.noNetworkCoverageFirstTimePage()));
                throw new InterruptedException();
            }
            PlistResponse plistResponse = new PlistResponse(ServiceUrls.buildRegisterUrl(esn, mdn, nai, getVersionCode(), DeviceProfile.getDeviceModelName(), str), null);
            // The identity is read again after the request; any change between the two reads shows
            // an error page and aborts.
            String mdn2 = getMdn();
            String nai2 = getNai();
            String esn2 = getEsn();
            if (!mdn.equals(mdn2) || !nai.equals(nai2) || !esn.equals(esn2)) {
                new BaseScreen(null, Catalog.parse(Skin.m_skin.storeErrorExitPage("MDN, NAI, or ESN changed (" + mdn + " " + nai + " " + esn + ") to (" + mdn2 + " " + nai2 + " " + esn2 + ")")));
                throw new InterruptedException();
            } else if (plistResponse.catalogs.length > 0) {
                GDebug.out.println("startup2() returned a Catalog" + plistResponse.catalogs[0]);
                new BaseScreen(null, plistResponse.catalogs[0]);
                throw new InterruptedException();
            }
        } catch (TextEntryIoException e) {
            throw e;
        } catch (IOException e2) {
            GDebug.out.println("Registration.startup2 " + e2.toString() + " trying to register");
            // Wiping the identity that was just stored makes the next register call wipe caches
            // and try the whole registration again.
            Settings.clear();
            throw e2;
        }
    }

    public static void addRegistrationHeaders(HttpConnection httpConnection) throws IOException {
        // The CUID header is sent only once a CUID is stored; the UUID header always carries the
        // stored MDN.
        if (Settings.getValue("CUID") != null) {
            httpConnection.setRequestProperty("X-Chaoticom-CUID", Encoder.encode(Settings.getValue("CUID")));
        }
        httpConnection.setRequestProperty("X-Chaoticom-UUID", Encoder.encode(Settings.getValue("MDN")));
        httpConnection.setRequestProperty("User-Agent", "MusicPlayer/2.1/Profile/MIDP-2.0 Configuration/CLDC-1.0 [" + DeviceProfile.getDeviceModelName() + "] (SampleVendor[profile:AES,APIV2.1-Sprint])");
        httpConnection.setRequestProperty("X-Chaoticom-MEDIA", "song/32k.v1.apl.koz,preview/32k.v1.apl,image/jpg");
    }

    // Time-based UUID: 100 ns clock since the Gregorian epoch, with the ESN (if 8 hex digits) as node
    public static String generateUuid() {
        // Multiplying by 10000 turns milliseconds into 100 ns units, and the constant moves the
        // count from the Unix epoch to the UUID epoch.
        long now = 122192928000000000L + (System.currentTimeMillis() * 10000);
        // Two calls within the same millisecond get the stored clock plus one, so each id differs
        // from the one before it.
        if (now > uuidClock) {
            uuidClock = now;
        } else {
            uuidClock++;
        }
        String esnHex = getEsn().toLowerCase();
        // If "0x" appears anywhere, the first two characters are removed.
        if (esnHex.indexOf("0x") != -1) {
            esnHex = esnHex.substring("0x".length());
        }
        int hexDigits = 0;
        for (int idx = 0; idx < esnHex.length(); idx++) {
            char charAt = esnHex.charAt(idx);
            if (('0' <= charAt && charAt <= '9') || ('a' <= charAt && charAt <= 'f')) {
                hexDigits++;
            }
        }
        // Only exactly eight hex digits are kept. The ten-digit fallback ESN, for example, always
        // becomes "00000000".
        if (!(esnHex.length() == 8 && hexDigits == 8)) {
            esnHex = "00000000";
        }
        // timeLow is the low 32 bits, timeMid supplies bits 32–47 (four nibbles printed), and
        // timeHigh supplies bits 48–59 (three nibbles printed).
        int timeLow = (int) uuidClock;
        int timeMid = (int) (uuidClock >> 32);
        int timeHigh = (int) (uuidClock >> 48);
        StringBuffer buffer = new StringBuffer();
        buffer.append("0123456789abcdef".charAt((timeLow >> 28) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 24) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 20) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 16) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 12) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 8) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 4) & 15));
        buffer.append("0123456789abcdef".charAt((timeLow >> 0) & 15));
        buffer.append('-');
        buffer.append("0123456789abcdef".charAt((timeMid >> 12) & 15));
        buffer.append("0123456789abcdef".charAt((timeMid >> 8) & 15));
        buffer.append("0123456789abcdef".charAt((timeMid >> 4) & 15));
        buffer.append("0123456789abcdef".charAt((timeMid >> 0) & 15));
        buffer.append('-');
        // The fixed '1' is the version nibble that marks a time-based UUID.
        buffer.append("1");
        buffer.append("0123456789abcdef".charAt((timeHigh >> 8) & 15));
        buffer.append("0123456789abcdef".charAt((timeHigh >> 4) & 15));
        buffer.append("0123456789abcdef".charAt((timeHigh >> 0) & 15));
        buffer.append('-');
        // The clock sequence is a fixed "0000". The node is "0000" plus the eight ESN digits, so
        // the last group has the usual twelve hex digits.
        buffer.append("0000");
        buffer.append('-');
        buffer.append("0000");
        buffer.append(esnHex);
        return buffer.toString();
    }
}
