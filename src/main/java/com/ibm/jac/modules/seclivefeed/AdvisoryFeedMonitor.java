/*
 * Runs as a background thread that first loads every stored advisory from the main table into the
 * parent's attack tree and then polls the registered feeds about every five seconds. On each pass,
 * a feed whose file changed, or whose last parse never finished, is parsed according to its name
 * and its advisories are stored. WINDOWS advisories go to a separate table. Advisories from other
 * feeds go to the main table, which is then reloaded into the attack tree. addFeed and checkFeeds
 * are synchronized, so feeds registered from another thread never touch the list while a polling
 * pass walks it.
 */
package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.util.ArrayList;

public class AdvisoryFeedMonitor extends Thread
{
  private static final String CLASS_NAME =
    "com.ibm.jac.modules.seclivefeed.AdvisoryFeedMonitor";

  public static final String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor\n\n"
    + "Copyright Sample Vendor Inc. 2003, 2006.  All Rights Reserved\n\n"
    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
    + "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";

  /**
   * Holds AdvisoryFeed objects and is only touched inside the synchronized methods below.
   */
  private ArrayList monitoredFeeds;
  /**
   * Main advisory table; it is the only source that run and addAdvisories load into the parent's
   * attack tree.
   */
  private AdvisoryDatabase db;
  /**
   * Table for advisories from the WINDOWS feed; nothing in this class loads it back into the
   * attack tree.
   */
  private AdvisoryDatabase windb; //windows 

  private AdvisoryFeedParser parser;

  private SecurityLiveFeed parent;
    



  /**
   * Both databases take the same schema and tablespace from the parent and differ only in table
   * name.
   */
  public AdvisoryFeedMonitor( SecurityLiveFeed parent )
  {
    CommonLog.entry( BootStrap.messageLogger,
                     CLASS_NAME,
                     "AdvisoryFeedMonitor" );

    this.parent = parent;
    String schema = parent.getAdvisorySchema();
    String table = parent.getAdvisoryTable();
    String Wintable = parent.getWinAdvisoryTable();
    String tablespace = parent.getAdvisoryTablespace();

    monitoredFeeds = new ArrayList();
    parser = new AdvisoryFeedParser();
    db = new AdvisoryDatabase( schema, table, tablespace );
    windb = new AdvisoryDatabase( schema, Wintable, tablespace); //windows 


    CommonLog.exit( BootStrap.messageLogger,
                    CLASS_NAME,
                    "AdvisoryFeedMonitor" );
  }

  public void log( String msg )
  {
    parent.log( msg );
  }

  public void run()
  {
    CommonLog.entry( BootStrap.messageLogger,
                     CLASS_NAME,
                     "run" );

    // The initial load runs once before any polling; if it throws, the catch below logs the stack
    // trace and the thread ends without ever checking a feed.
    try {
      log( "Loading advisories from database" );
      ArrayList advs = db.loadAdvisories();
      log( "Total advisories loaded: " + advs.size() );
      log( "Creating attack tree" );
      parent.addAttackNodes( advs );
      log( "Tree created" );

      // The loop has no normal exit; an interrupt during sleep is only logged and the next check
      // runs at once.
      while( true ) {
        try {
          checkFeeds();
          sleep( 5000 );
        } catch( InterruptedException ie ) {
          log( "AdvisoryFeedMonitor processing..." );
        }
      }
    } catch( Exception e ) {
      CommonLog.stackTrace( BootStrap.messageLogger,
                            e,
                            CLASS_NAME,
                            "run" );

      // The exit trace is written only on this failure path, since the loop above never returns.
      CommonLog.exit( BootStrap.messageLogger,
                      CLASS_NAME,
                      "run" );
    }
  }

  public synchronized void addFeed( AdvisoryFeed feed )
  {
    CommonLog.entry( BootStrap.messageLogger,
                     CLASS_NAME,
                     "addFeed" );

    log( "Adding feed" );
    monitoredFeeds.add( feed );

    CommonLog.exit( BootStrap.messageLogger,
                    CLASS_NAME,
                    "addFeed" );
  }

  public synchronized void checkFeeds()
  {
    CommonLog.entry( BootStrap.messageLogger,
                     CLASS_NAME,
                     "checkFeeds" );

    // Each feed has its own try block, so an exception from one feed is logged and the remaining
    // feeds are still checked in list order.
    for( int i = 0; i < monitoredFeeds.size(); ++i ) {
      AdvisoryFeed feed = (AdvisoryFeed)monitoredFeeds.get( i );
      String feedName = feed.getName();
      int count = 0;
      try {
        boolean parse = false;

        // changed() records the new timestamp or digest and clears the parsed flag. If parsing
        // then throws, setParsed is skipped, and the next pass takes the branch below and parses
        // the unchanged file again.
        if( feed.changed() ) {
          CommonLog.logMessage( BootStrap.messageLogger,
                                Level.WARN,
                                CLASS_NAME,
                                "checkFeeds",
                                "feedUpdated",
                                "com.ibm.jac.msg.ServerLabels",
                                new Object[] { feed.getName() } );
          log( "Feed: " + feedName + " -> updated" );
          parse = true;

        } else if( feed.parsed() == false ) {
          CommonLog.logMessage( BootStrap.messageLogger,
                                Level.ERROR,
                                CLASS_NAME,
                                "checkFeeds",
                                "feedUnchangedButNeeds",
                                "com.ibm.jac.msg.ServerLabels",
                                new Object[] { feed.getName() } );
          log( "Feed: " + feedName + " -> unchanged, but needs reparsing" );
          parse = true;
        }
        
        if( parse ) {
          log( "Parsing feed: " + feedName );
          // Feed names are matched exactly and case-sensitively: WINDOWS uses winparse and the
          // Windows table, SUN and HP-UX pass their own Advisory constants, and any other name
          // uses DEFAULT.
          if (feedName.equals("WINDOWS")) {
              ArrayList advs = parser.winparse(feed.getLocation() );
              count = addWinAdvisories( advs );
          }
          else if(feedName.equals("SUN")) {
              ArrayList advs = parser.parse( feed.getLocation(), feedName, Advisory.SUN );    
              count = addAdvisories( advs, feedName  );
          }
          else if(feedName.equals("HP-UX")) {
              ArrayList advs = parser.parse( feed.getLocation(), feedName, Advisory.HP );    
              count = addAdvisories( advs, feedName  );
          }
          else {
            ArrayList advs = parser.parse( feed.getLocation(), feedName, Advisory.DEFAULT );    
            count = addAdvisories( advs, feedName  );

          }

          // count is the size of the parsed list handed to storage. The messages below choose
          // between none, one and many from it, so a feed that yields 2 advisories takes the
          // feedAddedNewAdvisories branch.
          log( "Feed: " + feedName + " -> contains " + count + " total advisories" );

          if( count == 0 ) {
            CommonLog.logMessage( BootStrap.messageLogger,
                                  Level.WARN,
                                  CLASS_NAME,
                                  "checkFeeds",
                                  "feedNoNewAdvisories",
                                  "com.ibm.jac.msg.ServerLabels",
                                  new Object[] { feed.getName() } );
            log( "Feed: " + feedName + " -> no new advisories" );

          } else if( count == 1 ) {
            CommonLog.logMessage( BootStrap.messageLogger,
                                  Level.WARN,
                                  CLASS_NAME,
                                  "checkFeeds",
                                  "feedAdded1New",
                                  "com.ibm.jac.msg.ServerLabels",
                                  new Object[] { feed.getName() } );
            log( "Feed: " + feedName + " -> added 1 new advisory" );

          } else {
            CommonLog.logMessage( BootStrap.messageLogger,
                                  Level.WARN,
                                  CLASS_NAME,
                                  "checkFeeds",
                                  "feedAddedNewAdvisories",
                                  "com.ibm.jac.msg.ServerLabels",
                                  new Object[] { feed.getName(),
                                                 String.valueOf( count ) } );
            log( "Feed: " + feedName + " -> added " + count + " new advisories" );
          }

          feed.setParsed();
          log( "Finished parsing feed: " + feedName );

          // Writes back the same object read at this index, so the list contents do not change.
          monitoredFeeds.set( i, feed );
        }
      } catch( Exception e ) {
        CommonLog.stackTrace( BootStrap.messageLogger,
                              e,
                              CLASS_NAME,
                              "checkFeeds" );
        log( "Error in checkFeeds:" + e );
      }
    }

    CommonLog.exit( BootStrap.messageLogger,
                    CLASS_NAME,
                    "checkFeeds" );
  }

  // Stores Windows advisories in the separate Windows table.
  public int addWinAdvisories( ArrayList advs )
    throws Exception
  {
    CommonLog.entry( BootStrap.messageLogger,
                     CLASS_NAME,
                     "addWinAdvisories" );

    // An empty list skips the database call, and 0 is returned to checkFeeds.
    int count = advs.size();
    if( count != 0 ) {
      windb.addWinAdvisories( advs );
    }

    CommonLog.exit( BootStrap.messageLogger,
                    CLASS_NAME,
                    "addWinAdvisories" );
    return count;
  }



  public int addAdvisories( ArrayList advs,String feed )
    throws Exception
  {
    CommonLog.entry( BootStrap.messageLogger,
                     CLASS_NAME,
                     "addAdvisories" );

    // Storing is skipped for an empty list. Otherwise the advisories are added, the whole main
    // table is reloaded, and the full reloaded set is passed to addAttackNodes rather than only
    // this feed's advisories.
    int count = advs.size();
    if( count != 0 ) {
      db.addAdvisories( advs,feed );
      advs = db.loadAdvisories();
      parent.addAttackNodes( advs );
    }

    CommonLog.exit( BootStrap.messageLogger,
                    CLASS_NAME,
                    "addAdvisories" );
    return count;
  }

}
