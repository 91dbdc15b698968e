package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Starts one SecurityLiveFeed, as the host does, on an in-memory H2 database built from the two
 * DDL files, with the feeds.ini under src/test/data; and reads that database.
 */
class ModuleFixture
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the database alive, because each helper opens and closes its own
   * connection.
   */
  static final String URL = "jdbc:h2:mem:jac;MODE=DB2;DB_CLOSE_DELAY=-1";

  private static SecurityLiveFeed module = null;

  /**
   * One module is made per JVM and shared by all test classes. Later calls return it without
   * running the scripts again.
   */
  static synchronized SecurityLiveFeed start()
    throws Exception
  {
    if( module == null ) {
      // These are set before initialize, because BootStrap.getProperty falls back to system
      // properties.
      System.setProperty( "jac.db.url", URL );
      System.setProperty( "jac.base_directory", "src/test/data" );
      update( "RUNSCRIPT FROM 'modules/SecurityLiveFeed/seclivefeed.sql'" );
      update( "RUNSCRIPT FROM 'stubs/collector.sql'" );
      module = new SecurityLiveFeed();
      module.initialize( new BootStrap() );
    }
    return module;
  }

  static void update( String sql )
    throws SQLException
  {
    Connection con = DriverManager.getConnection( URL );
    Statement stmt = con.createStatement();
    stmt.executeUpdate( sql );
    con.close();
  }

  /**
   * Each row as its columns joined by a space.
   */
  static ArrayList rows( String sql )
    throws SQLException
  {
    ArrayList rows = new ArrayList();
    Connection con = DriverManager.getConnection( URL );
    ResultSet rs = con.createStatement().executeQuery( sql );
    ResultSetMetaData md = rs.getMetaData();
    while( rs.next() ) {
      // The first column is taken outside the loop so no row starts with a space. A null shows as
      // "null".
      StringBuffer row = new StringBuffer( String.valueOf( rs.getObject( 1 ) ) );
      for( int i = 2; i <= md.getColumnCount(); ++i ) {
        row.append( " " ).append( rs.getObject( i ) );
      }
      rows.add( row.toString() );
    }
    con.close();
    return rows;
  }

  /**
   * The rows of sql once there are at least count of them, or what there is after a minute.
   */
  static ArrayList waitForRows( String sql, int count )
    throws Exception
  {
    ArrayList rows = rows( sql );
    // At most 120 waits of 500 ms each, which is one minute. A count of 0 returns at once.
    for( int i = 0; i < 120 && rows.size() < count; ++i ) {
      Thread.sleep( 500 );
      rows = rows( sql );
    }
    return rows;
  }
}
