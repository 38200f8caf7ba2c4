/*
 * Builds request URLs and one request body for two server scripts whose base comes from the skin's
 * server URL. All builders but buildRegisterUrl read the required CUID setting, pass it through
 * Encoder.encode, then URI-encode it, and add action-specific parameters.
 */
package unnamed;

import com.jalretia.mobile.Skin;

import java.io.IOException;

// Helper class for working with URLs to services.
public final class ServiceUrls
{
    /**
     * Both base URLs are fixed when the class is initialized, so Skin.m_skin must be ready before
     * then.
     */
    public static final String requestServiceUrl = Skin.m_skin.serverUrl() + "request_service.cgi";
    
    public static final String syncServiceUrl = Skin.m_skin.serverUrl() + "sync_service.cgi";

    public static String buildGetUrl(String mediaId) throws Exception{
        
        // mediaId goes through Encoder.encode and then URI encoding, the same as CUID.
        return requestServiceUrl + "?ACTION=geturl" +
                                       "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) ) +                              
                                       "&XID=" + UriUtils.encodeUri( Encoder.encode( mediaId ) );
    }
    
    public static String buildPurchaseUrl(String catalog) throws Exception {
        
        // SPID is added only when AUTHCODE is set; it is Encoder-encoded but not URI-encoded.
        // catalog is appended exactly as given.
        return requestServiceUrl + "?ACTION=purchase" +
                                       "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) ) +
                                       ( ( Settings.getValue( "AUTHCODE" ) != null )
                                             ? "&SPID=" + Encoder.encode( Settings.getValue( "AUTHCODE" ) ) : "" ) + 
                                       "&MEDIAID=" + catalog;
    }

    public static String buildPurchaseUrlWithSpace(String catalog,
                                            long requestedSpace) throws Exception {
        
        // FILESPACE is capped at 1024^3 = 1073741824; e.g. a request of 2000000000 sends
        // 1073741824, while smaller values, including negative ones, pass unchanged.
        return requestServiceUrl + "?ACTION=purchase" +
                                       "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) ) +
                                       ( ( Settings.getValue( "AUTHCODE" ) != null )
                                             ? "&SPID=" + Encoder.encode( Settings.getValue( "AUTHCODE" ) ) : "" ) + 
                                       "&MEDIAID=" + catalog +
                                       "&FILESPACE=" + Math.min(1024L * 1024L * 1024L, requestedSpace);
    }
    
    public static String buildPurchaseDoneUrl(String catalog,
                                       String mediaId,
                                       String srcURL) throws Exception {
        
        // FILELOC appears only for a non-null srcURL, which is URI-encoded without Encoder.
        return requestServiceUrl + "?ACTION=purchasedone" +
                                       "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) ) +
                                       "&MEDIAID=" + catalog +
                                       ( ( srcURL != null ) ? 
                                             "&FILELOC=" + UriUtils.encodeUri( srcURL ) : "" ) +
                                       "&XID=" + UriUtils.encodeUri( Encoder.encode( mediaId ) );
    }

    public static String buildRegisterUrl(String esn,
                                   String mdn,
                                   String nai,
                                   int formatVersion,
                                   String model,
                                   String signUpType) throws IOException {
        
        // Reads no settings and sends no CUID; the device identifiers come from the arguments, and
        // model is only URI-encoded. signUpType is appended verbatim with no key or separator
        // added, and null adds nothing.
        return requestServiceUrl + "?ACTION=register2" +
                            "&ESN=" + UriUtils.encodeUri( Encoder.encode( esn ) ) +
                            "&MDN=" + UriUtils.encodeUri( Encoder.encode( mdn ) ) +
                            "&NAI=" + UriUtils.encodeUri( Encoder.encode( nai ) ) +
                            "&VERSION=" + formatVersion +
                            "&MODEL=" + UriUtils.encodeUri( model ) +
                            ( signUpType != null ? signUpType : "" );
    }
    
    public static String buildSearchUrl(String catalog) throws Exception {
        
        return requestServiceUrl + "?ACTION=search" +
                                       "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) ) +
                                       "&CATALOG=" + catalog;
    }

    public static String buildSyncCompleteUrl() throws Exception {
        
        // Targets the sync script rather than the request script.
        return syncServiceUrl + "?ACTION=SyncComplete" +
                                    "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) );
    }

    public static byte[] buildSyncRequestBody(String xml,
                                       boolean restore) throws Exception {
        
        String username = Encoder.encode( Settings.getRequired( "CUID" ) );
        // xml is appended with no encoding, and RESTORE=1 appears only when restore is true. The
        // message is returned as UTF-8 bytes rather than as a URL.
        String message = 
            "ACTION=SyncRequest" +
            "&CUID=" + UriUtils.encodeUri( username ) +
            ( restore ? "&RESTORE=1" : "" ) +
            "&XML=" + xml;
        
        return message.getBytes("UTF-8");
    }

    public static String buildVersionCheckUrl(String model,
                                       int formatVersion) throws Exception {
        
        // CUID is handled as above; model is URI-encoded and the format version is appended as a
        // decimal number.
        return requestServiceUrl + "?ACTION=vercheck2" + 
                                       "&CUID=" + UriUtils.encodeUri( Encoder.encode( Settings.getRequired( "CUID" ) ) ) +
                                       "&MODEL=" + UriUtils.encodeUri( model ) +
                                       "&VERSION=" + formatVersion;
    }
}
