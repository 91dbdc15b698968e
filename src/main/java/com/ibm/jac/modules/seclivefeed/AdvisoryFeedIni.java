package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * AdvisoryFeedIni loads a list of AdvisoryFeed
 * objects from a text file.
 */
public class AdvisoryFeedIni
{
  private static final String CLASS_NAME =
    "com.ibm.jac.modules.seclivefeed.AdvisoryFeedIni";

  public static final String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor\n\n"
    + "Copyright Sample Vendor Inc. 2003, 2006.  All Rights Reserved\n\n"
    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
    + "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";

  /**
   * Holds AdvisoryFeed objects in file order. load() appends to it, so calling load twice
   * accumulates entries, including duplicates.
   */
  private ArrayList feeds;

  public AdvisoryFeedIni()
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "AdvisoryFeedIni" );

    feeds = new ArrayList();

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "AdvisoryFeedIni" );
  }

  /**
   * The feed configuration file format expects
   * one feed per line with comma separated
   * values with the advisory feed name first
   * and the location of the feed second.
   *
   * A sample entry might look like:
   *
   * WINDOWS,C:\win-advisories.xml
   *
   * Any lines beginning with a hash ('#') are
   * treated as comments and ignored.
   *
   * @param filename is the location of a feed
   *                 configuration file.
   */
  public void load( String filename )
    throws Exception
  {
    CommonLog.entry( BootStrap.traceLogger,
                     CLASS_NAME,
                     "load" );

    //------------------------------------------------
    // Open the given file and start reading the file
    // for feed information.
    //------------------------------------------------
    BufferedReader in = new BufferedReader( new FileReader( filename ) );
    String line = null;
    while( (line = in.readLine()) != null ) {
      line = line.trim();
      if( (line.length() > 0)
          &&
          (line.startsWith( "#" ) == false) ) {
        // StringTokenizer drops empty tokens, so "A,,B" still counts as two tokens and ",B" counts
        // as one. A location that itself contains a comma yields three tokens and the line is
        // rejected.
        StringTokenizer st = new StringTokenizer( line, "," );
        if( st.countTokens() == 2 ) {
          String feedName = st.nextToken().trim();
          String feedLoc = st.nextToken().trim();
          feeds.add( new AdvisoryFeed( feedName, feedLoc ) );
        } else {
          // A malformed line is logged and skipped; loading continues with the remaining lines.
          String msg = filename + ": " + line;
          CommonLog.logMessage( BootStrap.messageLogger,
                                Level.FATAL,
                                CLASS_NAME,
                                "load",
                                "badParseOfLine",
                                "com.ibm.jac.msg.ServerLabels",
                                new Object[] { msg } );
        }
      }
    }
    // Not reached if readLine throws, in which case the reader stays open.
    in.close();

    CommonLog.exit( BootStrap.traceLogger,
                    CLASS_NAME,
                    "load" );
  }

  /**
   * Returns the live list, not a copy, so callers' changes affect this object.
   */
  public ArrayList getFeeds()
  {
    CommonLog.entryExit( BootStrap.traceLogger,
                         CLASS_NAME,
                         "getFeeds" );

    return feeds;
  }
}
