package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;
import com.ibm.log.Level;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Simple class for storing a security advisory feed description.
 */
public class AdvisoryFeed
{
  private Locale locale
    = Locale.getDefault();
  private ResourceBundle labels
    = ResourceBundle.getBundle( "com.ibm.jac.msg.ServerLabels", locale );

  private static final String CLASS_NAME =
    "com.ibm.jac.modules.seclivefeed.AdvisoryFeed";

  public static final String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor\n\n"
    + "Copyright Sample Vendor Inc. 2003, 2006.  All Rights Reserved\n\n"
    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
    + "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";

  public static final int CHECK_TIMESTAMP = 0;
  public static final int CHECK_DIGEST = 1;

  /**
   * Display name for the feed; the monitor picks the parser from it, with "WINDOWS", "SUN" and
   * "HP-UX" handled specially.
   */
  private String name;
  private String location;
  /**
   * Set after the first problem report so a missing or unreadable file is logged once, not on
   * every poll. Nothing here clears it, so a file that goes missing again later is not reported
   * again.
   */
  private boolean warned;
  /**
   * True while the last detected change has been handled. changedTimestamp and changedDigest clear
   * it when they see a change, and the monitor sets it again after a successful parse.
   */
  private boolean parsed;
  /**
   * The last timestamp or hex digest seen, depending on checkMethod. While it is null, the next
   * check always reports a change, so the first successful check triggers a parse.
   */
  private String lastCheck;
  private int checkMethod;
  /**
   * Created on first use by changedDigest and reused after that, so a timestamp feed never
   * allocates one.
   */
  private MessageDigest md;

  /**
   * Builds a feed that is checked by timestamp. parsed starts true, so nothing is parsed until the
   * first changed() call reports a change.
   */
  public AdvisoryFeed( String feedName, String feedLocation )
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "AdvisoryFeed" );

    name = feedName;
    location = feedLocation;
    checkMethod = CHECK_TIMESTAMP;
    lastCheck = null;
    warned = false;
    parsed = true;
    md = null;

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "AdvisoryFeed" );
  }

  /**
   * Accepts only CHECK_TIMESTAMP or CHECK_DIGEST. Any other value throws before lastCheck and the
   * flags are set, so no half-built object escapes.
   */
  public AdvisoryFeed( String feedName, String feedLocation, int method )
    throws Exception
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "AdvisoryFeed(String,String,int)" );

    name = feedName;
    location = feedLocation;

    switch( method ) {
      case CHECK_TIMESTAMP: {
        checkMethod = method;
        break;
      }
      case CHECK_DIGEST: {
        checkMethod = method;
        break;
      }
      default: {
        CommonLog.exit( BootStrap.traceLogger,
                        CLASS_NAME,
                        "AdvisoryFeed(String,String,int)" );

        throw new Exception( labels.getString( "invalidFeedCheckingMethod" ) );
      }
    }

    lastCheck = null;
    warned = false;
    parsed = true;
    md = null;

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "AdvisoryFeed(String,String,int)" );
  }

  public void setParsed()
  {
    CommonLog.entryExit( BootStrap.traceLogger,
                         CLASS_NAME,
                         "setParsed" );

    parsed = true;
  }

  public boolean parsed()
  {
    CommonLog.entryExit( BootStrap.traceLogger,
                         CLASS_NAME,
                         "parsed" );

    return parsed;
  }

  public String getName()
  {
    CommonLog.entryExit( BootStrap.traceLogger,
                         CLASS_NAME,
                         "getName" );

    return name;
  }

  public String getLocation()
  {
    CommonLog.entryExit( BootStrap.traceLogger,
                         CLASS_NAME,
                         "getLocation" );

    return location;
  }

  /**
   * Returns true only when the file is readable and its timestamp or digest differs from the last
   * one seen. A missing, non-regular or unreadable file returns false instead of throwing, so the
   * caller just retries on its next poll. Errors from the digest read can still propagate.
   */
  public boolean changed()
    throws Exception
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "changed" );

    boolean result = false;
    String msg = null;
    File file = new File( location );

    //--------------------------------
    // Check the state of the file.
    //--------------------------------

    if( file.exists() == false ) {
      msg = (new FixMessageFormat
        ( labels.getString( "feedNameNotExist" ),
          locale ))
      .format( new Object[] { name, location } );
    } else if( file.isFile() == false ) {
      msg = (new FixMessageFormat
        ( labels.getString( "feedIsNotAFile" ),
          locale ))
      .format( new Object[] { name, location } );
    } else if( file.canRead() == false ) {
      msg = (new FixMessageFormat
        ( labels.getString( "feedCannotBeRead" ),
          locale ))
      .format( new Object[] { name, location } );
    }

    //---------------------------------------------
    // If there are any problems, don't proceed any
    // further.  Log the problem and return.
    //---------------------------------------------
    if( msg != null ) {
      // A warning is logged once per feed object for its whole lifetime, even if the file is later
      // fixed and breaks again.
      if( warned == false ) {
        warned = true;
        BootStrap.log( msg );
        CommonLog.logMessage( BootStrap.messageLogger,
                              Level.FATAL,
                              CLASS_NAME,
                              "changed",
                              "advisoryFeedTraceMessage",
                              "com.ibm.jac.msg.ServerLabels",
                              new Object[] { msg } );
      }
      result = false;

    //-----------------------------------------------
    // Otherwise, check to see if the file has
    // changed based on the specified check method.
    //-----------------------------------------------
    } else {

      //----------------------------
      // File exists.  File is okay.
      // Do the requested check.
      //----------------------------
      switch( checkMethod ) {
        case CHECK_TIMESTAMP: {
          result = changedTimestamp( file );
          break;
        }
        case CHECK_DIGEST: {
          result = changedDigest( file );
          break;
        }
        // Unreachable through the constructors; treating an unknown method as "changed" makes the
        // feed parse rather than stall.
        default: {
          result = true;
        }
      }
    }

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "changed" );
    return result;
  }

  //-------------------------------------------------------
  // AdvisoryFeed.changedTimestamp checks to see if the file
  // has changed by checking the timestamp of the file.
  // This is a more efficient, but less rigorous check.
  //-------------------------------------------------------
  private boolean changedTimestamp( File file )
    throws Exception
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "changedTimestamp" );
    boolean result = false;

    //---------------------------------------
    // Convert the timestamp of the file into
    // a String that can be compared with the
    // previous timestamp of the file.
    //---------------------------------------

    String currentCheck = Long.toString( file.lastModified() );

    //-------------------------------------------------------
    // If the values match, the file has not changed.
    // Else, the file has changed; update lastCheck and
    // return true.
    //-------------------------------------------------------
    if( (lastCheck == null)
        ||
        (currentCheck.equals( lastCheck ) == false) ) {
      // Clearing parsed here lets the monitor retry parsing on later polls if this parse throws,
      // even though the file no longer looks changed.
      result = true;
      lastCheck = currentCheck;
      parsed = false;
    } else {
      result = false;
    }

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "changedTimestamp" );
    return result;
  }

  //--------------------------------------------------------
  // AdvisoryFeed.changedDigest checks to see if the file
  // has changed by creating a digest of the contents of the
  // file and comparing it to the digest of the last time
  // it was checked.  This is more accurate than just
  // checking the file's timestamp, but is also more expensive
  // since reading the file and creating a new digest of it
  // takes time.
  //--------------------------------------------------------
  private boolean changedDigest( File file )
    throws Exception
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "changedDigest" );
    boolean result = false;

    //------------------------------
    // Open an input stream to read
    // the bytes of the feed file.
    //------------------------------
    BufferedInputStream in = new BufferedInputStream
      ( new FileInputStream( file ) );

    byte[] buf = new byte[ 4096 ];
    int bytes_in = 0;

    try {
      //----------------------------------
      // If the MessageDigest hasn't been
      // created, create it.
      //----------------------------------
      if( md == null ) {
        // "SHA" resolves through the standard JCA provider lookup and throws
        // NoSuchAlgorithmException if no provider offers it.
        md = MessageDigest.getInstance( "SHA" );
      }

      //------------------------------------------
      // Reset the digest before adding new data.
      //------------------------------------------
      md.reset();

      //---------------------------
      // Read the file and update
      // the digest with all bytes
      // in the file.
      //---------------------------
      while( (bytes_in = in.read( buf, 0, buf.length ))
             > 0 ) {
        md.update( buf, 0, bytes_in );
      }
    } finally {
      //------------------------
      // Close the input stream.
      //------------------------
      in.close();
    }

    //---------------------------------------------------------
    // Digest the bytes and convert to a String.
    // The Integer.toHexString is an officially idiotic (but
    // functional) way to convert the value to a hex String.
    //---------------------------------------------------------
    byte[] digest_bytes = md.digest();
    String digest = new String();
    for( int i = 0; i < digest_bytes.length; ++i ) {
      // Values below 0x10 get no leading zero: bytes 0x0A,0x1F give "a1f", not "0a1f". Different
      // digests can therefore produce the same string. The result is only compared with earlier
      // output of this same loop.
      digest += Integer.toHexString( digest_bytes[ i ] & 0xFF );
    }

    //----------------------------------------------------------
    // Compare the generated digest to the last digest of the
    // file (if there is one).  If they do not match, or if
    // there is no prior digest, consider the file changed.
    //----------------------------------------------------------
    if( (lastCheck == null)
        ||
        (digest.equals( lastCheck ) == false) ) {
      result = true;
      lastCheck = digest;
      parsed = false;
    } else {
      result = false;
    }

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "changedDigest" );
    return result;
  }
}
