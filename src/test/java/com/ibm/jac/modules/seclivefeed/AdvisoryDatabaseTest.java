/*
 * Tests AdvisoryDatabase when it is given its own URL, user and password, on an in-memory database
 * that the DB2Driver in this document opens in H2's DB2 mode. The first test stores and loads
 * Linux and Windows advisories. It shows that a second addWinAdvisories call replaces the first,
 * and that a batch refused over a badly formatted date leaves the earlier rows in place. The
 * second test builds the AdvisoryDatabase before its database exists and creates the tables only
 * afterwards.
 */
package com.ibm.jac.modules.seclivefeed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The advisory tables through AdvisoryDatabase's own standalone pool, on a jdbc:db2: URL.
 */
public class AdvisoryDatabaseTest
{
  /**
   * DB2Driver turns this into jdbc:h2:mem:advdb;DB_CLOSE_DELAY=-1;MODE=DB2. DB_CLOSE_DELAY=-1
   * keeps the in-memory database alive after createTables closes its connection.
   */
  private static final String URL = "jdbc:db2:mem:advdb;DB_CLOSE_DELAY=-1";

  private static ArrayList list( Object item )
  {
    ArrayList list = new ArrayList();
    list.add( item );
    return list;
  }

  private static WinAdvisory win( int id, String date )
  {
    // Id 1 gives vendor id "MS06-01" and "KB901". Only the id and the date vary between the
    // records this builds.
    return new WinAdvisory( new Integer( id ), null, "MS06-0" + id, "KB90" + id, date, "High", "Windows", "XP", "hotfix" );
  }

  private static Advisory linux( int id, String date )
  {
    return new Advisory( new Integer( id ), "I1", "V1", date, "High", "x86_64", "Linux", "5",
                         "openssl", "0.9.8e-7", "openssl: denial of service", "LINUX" );
  }

  private static void createTables( String url )
    throws Exception
  {
    Connection con = DriverManager.getConnection( url, "jac", "jac" );
    // RUNSCRIPT is H2's statement for running an SQL file. The path is relative to the working
    // directory, so the test must run from the project root.
    con.createStatement().executeUpdate( "RUNSCRIPT FROM 'modules/SecurityLiveFeed/seclivefeed.sql'" );
    con.close();
  }

  @Test
  public void standalonePoolStoresAndLoadsAdvisories()
    throws Exception
  {
    AdvisoryDatabase advisories = new AdvisoryDatabase( "jac", "jac", URL, "JAC_SECLIVEFEED", "ADVISORIES", null );
    AdvisoryDatabase winAdvisories = new AdvisoryDatabase( "jac", "jac", URL, "JAC_SECLIVEFEED", "WINADVISORIES", null );
    // The tables are created only after both AdvisoryDatabase objects exist.
    createTables( URL );

    Advisory advisory = linux( 11, "2008-06-02" );
    advisories.addAdvisories( list( advisory ), "LINUX" );
    ArrayList loaded = advisories.loadAdvisories();
    assertEquals( 1, loaded.size() );
    // Comparing toString output checks the loaded record against the stored one without relying on
    // Advisory.equals.
    assertEquals( advisory.toString(), loaded.get( 0 ).toString() );

    winAdvisories.addWinAdvisories( list( win( 1, "2006-01-01" ) ) );
    winAdvisories.addWinAdvisories( list( win( 2, "2006-01-02" ) ) );
    loaded = winAdvisories.loadAdvisories();
    // One row, id 2: the second addWinAdvisories call replaced the row of the first instead of
    // adding to it.
    assertEquals( 1, loaded.size() );
    assertEquals( new Integer( 2 ), ((Advisory)loaded.get( 0 )).getID() );

    // A store that fails on a record's date leaves the rows it was to replace.
    ArrayList failing = list( linux( 12, "2008-06-03" ) );
    // The slashes make this date unacceptable, while the record before it is well formed. A
    // refused batch must therefore not keep its valid first record either.
    failing.add( linux( 13, "2008/06/04" ) );
    try {
      advisories.addAdvisories( failing, "LINUX" );
      fail();
    } catch( IllegalArgumentException e ) {
      // refused
    }
    failing = list( win( 3, "2006-01-03" ) );
    failing.add( win( 4, "2006/01/04" ) );
    try {
      winAdvisories.addWinAdvisories( failing );
      fail();
    } catch( IllegalArgumentException e ) {
      // refused
    }
    // After both refused batches, each table still holds exactly what it held before them: record
    // 11 and Windows record 2.
    assertEquals( list( advisory ).toString(), advisories.loadAdvisories().toString() );
    loaded = winAdvisories.loadAdvisories();
    assertEquals( 1, loaded.size() );
    assertEquals( new Integer( 2 ), ((Advisory)loaded.get( 0 )).getID() );
  }

  @Test
  public void standalonePoolConnectsAgainOnceTheDatabaseIsThere()
    throws Exception
  {
    // IFEXISTS=TRUE lets H2 open only a database that already exists, and advdb2 does not exist
    // when the constructor below runs.
    String url = "jdbc:db2:mem:advdb2;DB_CLOSE_DELAY=-1;IFEXISTS=TRUE";
    AdvisoryDatabase advisories = new AdvisoryDatabase( "jac", "jac", url, "JAC_SECLIVEFEED", "ADVISORIES", null );
    // The plain H2 URL, without IFEXISTS, creates advdb2. DB2Driver maps the jdbc:db2: URL above
    // to the same database name, so the load below finds these tables.
    createTables( "jdbc:h2:mem:advdb2;DB_CLOSE_DELAY=-1;MODE=DB2" );
    // An existing but empty table loads as an empty list, not as an error.
    assertEquals( 0, advisories.loadAdvisories().size() );
  }
}
