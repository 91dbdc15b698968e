package com.ibm.jac.modules.seclivefeed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The advisory tables through AdvisoryDatabase's own standalone pool, on a jdbc:db2: URL.
 */
public class AdvisoryDatabaseTest
{
  private static final String URL = "jdbc:db2:mem:advdb;DB_CLOSE_DELAY=-1";

  private static ArrayList list( Object item )
  {
    ArrayList list = new ArrayList();
    list.add( item );
    return list;
  }

  private static WinAdvisory win( int id )
  {
    return new WinAdvisory( new Integer( id ), null, "MS06-0" + id, "KB90" + id, "2006-01-0" + id, "High", "Windows", "XP", "hotfix" );
  }

  @Test
  public void standalonePoolStoresAndLoadsAdvisories()
    throws Exception
  {
    AdvisoryDatabase advisories = new AdvisoryDatabase( "jac", "jac", URL, "JAC_SECLIVEFEED", "ADVISORIES", null );
    AdvisoryDatabase winAdvisories = new AdvisoryDatabase( "jac", "jac", URL, "JAC_SECLIVEFEED", "WINADVISORIES", null );
    Connection con = DriverManager.getConnection( URL, "jac", "jac" );
    con.createStatement().executeUpdate( "RUNSCRIPT FROM 'modules/SecurityLiveFeed/seclivefeed.sql'" );
    con.close();

    Advisory advisory = new Advisory( new Integer( 11 ), "I1", "V1", "2008-06-02", "High", "x86_64", "Linux", "5",
                                      "openssl", "0.9.8e-7", "openssl: denial of service", "LINUX" );
    advisories.addAdvisories( list( advisory ), "LINUX" );
    ArrayList loaded = advisories.loadAdvisories();
    assertEquals( 1, loaded.size() );
    assertEquals( advisory.toString(), loaded.get( 0 ).toString() );

    winAdvisories.addWinAdvisories( list( win( 1 ) ) );
    winAdvisories.addWinAdvisories( list( win( 2 ) ) );
    loaded = winAdvisories.loadAdvisories();
    assertEquals( 1, loaded.size() );
    assertEquals( new Integer( 2 ), ((Advisory)loaded.get( 0 )).getID() );
  }
}
