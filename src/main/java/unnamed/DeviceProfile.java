/*
 * Identifies the handset from system properties and maps it to capability answers: storage limits,
 * audio MIME type, model labels, feature groups, scroll direction, key codes and backlight
 * requests. Most answers come from model checks that each read the "sprint.device.model" property
 * afresh and compare it case-insensitively with one or more names, so an absent property matches
 * nothing. A few methods also read "microedition.platform", the extensions version or live system
 * state through com.sprintpcs.util.System. No state is kept between calls, so results follow any
 * change in those properties.
 */
package unnamed;

import com.jalretia.mobile.SubMIDletGroove;

public final class DeviceProfile {
  
  /**
   * Returns the limit of the first model check that matches, or 0 for any model not listed,
   * including V3m, K1m and the PPC models. No name appears in two checks, so the order of the
   * checks doesn't change the result. Example: "sph-a920" matches isA920 case-insensitively and
   * yields 3500000, and "LG570" yields 2750000.
   */
  public static int getStorageLimit() {
    if( isMm5600() ) return 500000;
    if( isMm7500() ) return 2400000;
    if( isMm9000() ) return 2400000;
    
    if( isA900() ) return 3500000;
    if( isA920() ) return 3500000;
    if( isA940() ) return 3500000;
    if( isA960() ) return 3500000;
    
    if( isLx550Family() ) return 1750000;
    if( isA900p() ) return 3500000;
    
    if( isMm8400() ) return 2400000;
    
    if( isM250() ) return 3500000;
    if( isM500() ) return 3500000;
    if( isM1() ) return 2400000;
    if( isM610() ) return 3500000;
    if( isLx570Family() ) return 2750000;
    
    return 0;
  }
  
  public static String getAudioMimeType() {
    // Only a platform reported as "intent JTE", in any case, gets "audio/aac", and every other
    // platform gets "audio/mp4". The platform property must be present, because equalsIgnoreCase
    // is called on the returned value.
    if( isIntentJtePlatform() ) return "audio/aac";
    return "audio/mp4";
  }
  
  public static String getDeviceModelName() {
    // The model string is used as reported, so its case is kept in the label.
    String model = System.getProperty( "sprint.device.model" );
  
  // Only a model reported as exactly "V3m", in any case, consults the UAProf header. A model
  // reported directly as "V3m-Red" skips this branch and still gets "j2me-V3m-Red" from the
  // generic branch below.
  if (model != null && "V3m".equalsIgnoreCase( model ))
  {
  	// the red V3m is told apart by its UAProf
  	String uaprof = System.getProperty( "browser.header.uaprof" );
  	if (uaprof != null && uaprof.indexOf("V3m-Red") != -1)
  	{
  		return "j2me-V3m-Red";
  	}
  }



	    // Example: no model or "wtk-emulator" gives "j2me", and "M500" gives "j2me-M500".
	    if( model == null || "wtk-emulator".equals( model ) )
	        return "j2me";
	    else
	        return "j2me-"+ model;
  }

  /**
   * A version starting with "2." makes any device extended except the MM-5600. The MM-5600 is also
   * absent from the fixed list below, so it always returns false. Otherwise only the listed models
   * count, whatever version they report. Example: an unlisted model reporting "2.0" returns true,
   * and one reporting "1.1" returns false.
   */
  public static boolean isSprintExtended() {
    String extensionsVersion = System.getProperty( "sprint.extensions.version" );
    
    if( !isMm5600() && extensionsVersion != null && extensionsVersion.startsWith( "2." ) )
        return true;
    if( isMm9000() ) return true;
    
    if( isA940() ) return true;
    
    if( isA920() ) return true;
    
    if( isA900() ) return true;
    
    if( isMm7500() ) return true;
      
    if( isA960() ) return true;
    
    if( isLx550Family() ) return true;
    
    if( isA900p() ) return true;
    
    if( isMm8400() ) return true;
    
    if( isM250() ) return true;
    
    if( isM500() ) return true;
    
    if( isSlvL7c() ) return true;    
    
    if( isK1m() ) return true;
    
    if( isV3m() ) return true;
    
    if( isM1() ) return true;
    
    return false;
  }

  /**
   * The match is exact: "2.1" gives true, while "2.10" or "2.1.0" gives false, and a missing
   * property gives false.
   */
  public static boolean isExtensionsVersion21() {
	  String extensionsVersion;
	  if( ((extensionsVersion = System.getProperty( "sprint.extensions.version" )) != null) && (extensionsVersion.equals( "2.1" )) ) return true;
    return false;
  }
  
  /**
   * The form-factor state is queried only on extended devices, and elsewhere the flip always reads
   * as open. "CLOSE" or "CLOSED" in any case means closed, while any other value or null means
   * open.
   */
  public static boolean isFlipClosed() {
    if( isSprintExtended() ) {
      String formFactor = com.sprintpcs.util.System.getSystemState( "sprint.device.formfactor" );
      if( formFactor != null ) {
        if( "CLOSE".equalsIgnoreCase( formFactor ) || "CLOSED".equalsIgnoreCase( formFactor ) )
          return true;
      }
    }
    
    return false;
  }
  
  public static boolean isPpcDevice() {
    return (isPpc6800Model() || isMp6900Sp());
  }

  /**
   * The bluetooth state is read only on the M620 and M520, since && stops at the model test. A
   * null state or any value other than "ON" gives false.
   */
  public static boolean isBluetoothOn() {
    return ((isM620() || isM520()) && "ON".equalsIgnoreCase( com.sprintpcs.util.System.getSystemState( "sprint.device.bluetooth" ) ));
  }
  
  public static boolean hasFeatureSetA() {
    return (isV3m() || isK1m() || isSlvL7c() || isLx550Family() || isLx570Family() || isM620());
  }

  /**
   * Every model here is also in hasFeatureSetA, so a true result here implies true there.
   */
  public static boolean hasFeatureSetB() {
    return (isK1m() || isSlvL7c() || isV3m());
  }
  
  /**
   * True for every model, known or unknown, except these seven.
   */
  public static boolean isBasicDevice() {
    return (!isM500() && !isK1m() && !isV3m() && !isSlvL7c() &&
           !isA900() && !isA920() && !isM1());
  }

  /**
   * Returns 8, or -8 on the PPC6800 and MP 6900SP, which is the same pair isPpcDevice tests.
   */
  public static int getScrollStep() {
    if( !isPpc6800Model() && !isMp6900Sp() ) return 8;
    return -8;
  }

  // asks the device to let the backlight go off, unless music is playing
  public static void disableKeepAwake() {
    // The value returned by getProtectedProperty is not used, so the call is made only for its
    // effect. enableKeepAwake has no playback test, so turning keep-awake on proceeds on these
    // devices whatever is playing.
    if( isSprintExtended() && isPpcDevice() && !SubMIDletGroove.nowPlaying() ) {
      com.sprintpcs.util.System.getProtectedProperty( "sprint.device.keepwakeup.off" );
    }
  }

  public static void enableKeepAwake() {
    if( isSprintExtended() && isPpcDevice() ) {
      com.sprintpcs.util.System.getProtectedProperty( "sprint.device.keepwakeup.on" );
    }
  }

  /**
   * Returns -61 only on the PPC6800, and 0 elsewhere, including on the MP 6900SP even though that
   * model counts as a PPC device.
   */
  public static int getPpc6800AltKeyCode() {
    if( isPpc6800Model() ) return -61;
    return 0;
  }

  /**
   * Same pattern as getPpc6800AltKeyCode, with -60 in place of -61.
   */
  public static int getPpc6800KeyCode() {
    if( isPpc6800Model() ) return -60;
    return 0;
  }
  
  public static boolean isSonyEricssonPlatform() {
    // This is a prefix test, so any platform string starting with "SonyEricsson" matches. Like the
    // other platform checks, it needs the property to be present.
    return System.getProperty( "microedition.platform" ).startsWith( "SonyEricsson" );
  }
  
  private static boolean isIntentJtePlatform() {
    return System.getProperty( "microedition.platform" ).equalsIgnoreCase( "intent JTE" );
  }
  
  public static boolean isJbedFastDacPlatform() {
    return System.getProperty( "microedition.platform" ).equalsIgnoreCase( "Jbed-FastDAC" );
  }
  
  /**
   * Each model check of this shape accepts both a bare name and a prefixed form such as
   * "SCP-5600".
   */
  private static boolean isMm5600() {
    String model = System.getProperty( "sprint.device.model" );
    return "MM-5600".equalsIgnoreCase( model ) || "SCP-5600".equalsIgnoreCase( model );
  }
  
  private static boolean isMm9000() {
    String model = System.getProperty( "sprint.device.model" );
    return "MM-9000".equalsIgnoreCase( model ) || "SCP-9000".equalsIgnoreCase( model );
  }

  private static boolean isA940() {
    String model = System.getProperty( "sprint.device.model" );
    return "A940".equalsIgnoreCase( model ) || "SPH-A940".equalsIgnoreCase( model );
  }

  private static boolean isA920() {
    String model = System.getProperty( "sprint.device.model" );
    return "A920".equalsIgnoreCase( model ) || "SPH-A920".equalsIgnoreCase( model ) || "PLS-A920".equalsIgnoreCase( model );
  }
  
  private static boolean isA900() {
    String model = System.getProperty( "sprint.device.model" );
    return "A900".equalsIgnoreCase( model ) || "SPH-A900".equalsIgnoreCase( model );
  }
  
  public static boolean isA960() {
    String model = System.getProperty( "sprint.device.model" );
    return "A960".equalsIgnoreCase( model ) || "SPH-A960".equalsIgnoreCase( model );
  }
  
  private static boolean isMm7500() {
    String model = System.getProperty( "sprint.device.model" );
    return "MM-7500".equalsIgnoreCase( model ) || "SCP-7500".equalsIgnoreCase( model );
  }
  
  /**
   * Matches any of four names ending in 550, compared case-insensitively.
   */
  public static boolean isLx550Family() {
    String model = System.getProperty( "sprint.device.model" );
    return "LX550".equalsIgnoreCase( model ) || 
           "LG550".equalsIgnoreCase( model ) || 
           "NX550".equalsIgnoreCase( model ) || 
           "DO550".equalsIgnoreCase( model );
  }
  
  public static boolean isLx570Family() {
    String model = System.getProperty( "sprint.device.model" );
    return "LX570".equalsIgnoreCase( model ) || 
           "LG570".equalsIgnoreCase( model ) || 
           "NX570".equalsIgnoreCase( model ) || 
           "DO570".equalsIgnoreCase( model );
  }
  
  public static boolean isLg8700() {
    String model = System.getProperty( "sprint.device.model" );
    return "LG8700".equalsIgnoreCase( model );
  }
  
  private static boolean isA900p() {
    String model = System.getProperty( "sprint.device.model" );
    return "A900P".equalsIgnoreCase( model ) || "SPH-A900P".equalsIgnoreCase( model );
  }

  private static boolean isMm8400() {
    String model = System.getProperty( "sprint.device.model" );
    return "MM-8400".equalsIgnoreCase( model ) || "SCP-8400".equalsIgnoreCase( model );
  }

  private static boolean isM250() {
    String model = System.getProperty( "sprint.device.model" );
    return "M250".equalsIgnoreCase( model ) || "SPH-M250".equalsIgnoreCase( model );
  }

  private static boolean isM500() {
    String model = System.getProperty( "sprint.device.model" );
    return "M500".equalsIgnoreCase( model ) || "SPH-M500".equalsIgnoreCase( model );
  }
  
  private static boolean isSlvL7c() {
    String model = System.getProperty( "sprint.device.model" );
    return "SLV-L7c".equalsIgnoreCase( model );
  }
  
  public static boolean isK1m() {
    String model = System.getProperty( "sprint.device.model" );
    return "K1m".equalsIgnoreCase( model ) || "KRZ-K1m".equalsIgnoreCase( model );
  }
  
  /**
   * Also accepts "V3m-Red", so the red variant counts wherever V3m does, such as in
   * isSprintExtended, isBasicDevice and both feature sets.
   */
  private static boolean isV3m() {
    String model = System.getProperty( "sprint.device.model" );
    return "V3m".equalsIgnoreCase( model ) || "V3m-Red".equalsIgnoreCase( model );
  }

  public static boolean isM1() {
    String model = System.getProperty( "sprint.device.model" );
    return "M1".equalsIgnoreCase( model );
  }

  public static boolean isM610() {
    String model = System.getProperty( "sprint.device.model" );
    return "M610".equalsIgnoreCase( model ) || "SPH-M610".equalsIgnoreCase( model );
  }
  
  public static boolean isLg800() {
    String model = System.getProperty( "sprint.device.model" );
     return "LG800".equalsIgnoreCase( model );
 }

  public static boolean isM620() {
    String model = System.getProperty( "sprint.device.model" );
     return "M620".equalsIgnoreCase( model ) || "SPH-M620".equalsIgnoreCase( model );
 }

  public static boolean isM520() {
    String model = System.getProperty( "sprint.device.model" );
     return "M520".equalsIgnoreCase( model ) || "SPH-M520".equalsIgnoreCase( model );
 }

  private static boolean isPpc6800Model() {
    String model = System.getProperty( "sprint.device.model" );
    return "PPC6800".equalsIgnoreCase( model );
 }

  /**
   * The space in "MP 6900SP" is part of the required value.
   */
  private static boolean isMp6900Sp(){
	  String model = System.getProperty( "sprint.device.model" );
	  return "MP 6900SP".equalsIgnoreCase( model );
 }

    public static boolean isV9m() {
    String model = System.getProperty( "sprint.device.model" );
    return "V9m".equalsIgnoreCase( model );
  }
}
