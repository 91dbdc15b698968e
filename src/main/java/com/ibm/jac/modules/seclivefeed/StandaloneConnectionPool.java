package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Fixed-size JDBC pool. Connections are opened once in the constructor and handed out under lock,
 * and callers block when none are free. The pool never grows.
 */
public class StandaloneConnectionPool {
  private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.StandaloneConnectionPool";
  public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n"
	    + "\n"
	    + "Copyright ACME Corp. 2003, 2006.  All Rights Reserved\n"
	    + "\n"
	    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	    + "restricted by GSA ADP Schedule Contract with ACME Corp.\n";
  /**
   * Connections currently in use by other objects or threads 
   */
	private Hashtable inuseConnection;
	/**
	 * List of connections not currently in use
	 */
	private LinkedList  activeConnections; 
	/**
	 * lock object used for mutex
	 */
	private Object lock ;
	/**
	 * Database username this connection pool should use to connect to a database
	 */
	private String dbuserid;
	/**
	 * Database password this connection pool should use to connect to the database
	 */
	private String dbpassword;
	/**
	 * DB connection string this connection pool should use.
	 */
	private String url;
	/**
	 * Number of connections in use from this pool 
	 */
	private int CONNECTION_USE_COUNT = 0;
	
	
	/**
	 * Increments  the  CONNECTION_USE_COUNT counter by 1
	 */
	public void incrementConnectionCount() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "incrementConnectionCount");
		// Not synchronized itself; it stays consistent only because callers invoke it while
		// holding lock.
		CONNECTION_USE_COUNT++;

	}
	/**
	 * Decrements  the  CONNECTION_USE_COUNT counter by 1
	 */
	public void decrementConnectionCount() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "decrementConnectionCount");
		CONNECTION_USE_COUNT--;

	}

	
	/**
	 * Returns the  CONNECTION_USE_COUNT counter 
	 */
	public int getConnectionCount() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getConnectionCount");
		return CONNECTION_USE_COUNT;
	}

	public StandaloneConnectionPool (int poolsize, String dbuserid, String dbpassword, String url) {
		 CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                 "StandaloneConnectionPool");
		inuseConnection    = new Hashtable();
		activeConnections  = new LinkedList ();
		lock               = new Object();
		
		this.dbuserid			= dbuserid;
		this.dbpassword		= dbpassword;
		this.url					= url;

		

		for (int i=0;i<poolsize;i++) {
			System.out.println("DBConnectionPool: Opening connection "+i);
			// A failed connect adds null to the free list; getConnection connects again for it.
			activeConnections.add(dbConnect());

		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                 "StandaloneConnectionPool");
	}

	/**
	 * Every connection attempt loads the DB2 app driver by name. On any failure this returns null
	 * instead of throwing.
	 */
	private synchronized Connection dbConnect (){
		 CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                 "dbConnect");

		try {
			Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
			return (DriverManager.getConnection(url,dbuserid,dbpassword));
		}
		catch (Exception e) {
			 CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                     "dbConnect");
			 CommonLog.stackTrace(BootStrap.traceLogger, e,
                      CLASS_NAME,
                      "dbConnect");
			
			 CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                     "dbConnect");
			return null;
		}
	}


	/**
	 * Returns a connection object, can block.
	 */
	public Connection getConnection() {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                    "getConnection");
		Connection con = null;
		// All changes to the free list, the in-use table and the counter happen under lock, and
		// releaseConnection notifies on the same lock.
		synchronized(lock) {
			try {
				while (con==null) {
					// The loop re-checks emptiness after each wait, so spurious wakeups and races
					// with other takers are harmless.
					while (activeConnections.isEmpty()) {
						System.out.println("Waiting for DB connection to be freed up");					
						lock.wait();
					}
					if (!activeConnections.isEmpty()) {
						con = (Connection) activeConnections.removeFirst();
						// A slot whose connect failed is connected again. If that fails too, the
						// slot stays free and null is returned.
						if (con == null && (con = dbConnect()) == null) {
							activeConnections.addFirst(null);
							break;
						}
						inuseConnection.put(con,"");
						incrementConnectionCount();
					}
				}
				
				
			}
			catch (InterruptedException e) {
				CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
	                    "getConnection");
				CommonLog.stackTrace(BootStrap.traceLogger, e,
                        CLASS_NAME,
                        "getConnection");
				// An interrupt while waiting returns null, and the thread's interrupted status is
				// restored for the caller.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                    "getConnection");
		return con;
	}

	/**
	 * Returns a connection to the pool of available connections.  
	 */

	public  void releaseConnection(Connection con) {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                    "releaseConnection");
		try {
			// Warnings are cleared so the next borrower does not see them. A failure is only
			// traced and the connection still returns to the pool.
			con.clearWarnings();	    
		}
		catch (SQLException e) {
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                    "releaseConnection");
			CommonLog.stackTrace(BootStrap.traceLogger, e,
                    CLASS_NAME,
                    "releaseConnection");
		}

		synchronized (lock) {

			inuseConnection.remove(con);
			// Released connections go to the tail and are taken from the head, so the pool rotates
			// through them in FIFO order. Releasing the same connection twice puts it in the list
			// twice and makes the count wrong.
			activeConnections.addLast(con);
			decrementConnectionCount();
			// notify wakes one waiter, which is enough because exactly one connection was freed.
			lock.notify();
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                    "releaseConnection");
	}

}
