package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.Message;
import com.ibm.jac.server.BootStrap;
import com.ibm.jac.server.DBConnectionPool;
import com.ibm.jac.server.JACEventManager;
import com.ibm.jac.server.MessageProcessorEvent;
import com.ibm.jac.server.MessageProcessorEventListener;
import com.ibm.jac.server.ServiceModule;
import com.ibm.jac.utils.CommonLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is the heart of the Live Security Feed module. This class is responsible for
 * starting, stopping, coordinating the various threads used to provide this functionality. 
 *
 */
public class SecurityLiveFeed implements ServiceModule,MessageProcessorEventListener{

  private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.SecurityLiveFeed";

  public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n"
	    + "\n"
	    + "Copyright ACME Corp. 2003, 2006.  All Rights Reserved\n"
	    + "\n"
	    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	    + "restricted by GSA ADP Schedule Contract with ACME Corp.\n";

	  
	 private String advisorySchema=null;
         private String advisoryTable=null;
	 private String WinadvisoryTable=null;
         private String advisoryTablespace=null;
		
	 private String warningSchema=null;
         private String warningTable=null;
         private String warningTablespace=null;
	 private String collectorSchema=null; 
         private String securityPackageTrigger=null;
		
         private AdvisoryFeedMonitor  feedMonitor=null;
	 private AdvisoryScanner scanner=null;
		
         private  DBConnectionPool dbPool=null;
	 private  BootStrap parent;
		
	/**
	 * This method adds a client to the queue of clients that should be potentially impacted by vulnerabilities.
	 * @param target Client ID to scan
	 */
	public void addScanTarget(Integer target){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "addScanTarget");

		// scanner is assigned only in initialize, so calling this first throws
		// NullPointerException.
		scanner.addScanTarget(target);
	 }
	
	/**
	 * This method adds a vulnerability to the queue of  vulnerability's which can be potentially detected 
	 * @param adv advisory to scan for
	 */

	public void addAttackNode(Advisory adv)
	{
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "addAttackNode");
		scanner.addAttackNode(adv);
	}
	/**
	 * This method adds a list of vulnerability to the queue of  vulnerability's which can be potentially detected 
	 * @param advs list of advisory's to scan for
	 */
	
	public void addAttackNodes(ArrayList advs)
	{
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                "addAttackNodes");
		scanner.addAttackNodes(advs);
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                "addAttackNodes");
	}
	/**
	 * This method returns the schema where the advisory table is stored
	 * @return Schema where the advisory  table is stored
	 */
	public synchronized String getAdvisorySchema(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getAdvisorySchema");
		return advisorySchema;
	}
	/**
	 * This method returns the table where the advisory AIX table is stored
	 * @return table where the advisory AIX  is stored
	 */

	public synchronized String getAdvisoryTable(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getAdvisoryTable");
		return advisoryTable;
	}
	/**
	 * This method returns the table where the advisory Windows table is stored
	 * @return table where the advisory Windows   is stored
	 */

	public synchronized String getWinAdvisoryTable(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getWinAdvisoryTable");
		return WinadvisoryTable;
	}
	/**
	 * This method returns the table space where the advisory AIX table is stored
	 * @return table space where the advisory AIX  table is stored
	 */
	public synchronized String getAdvisoryTablespace(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getAdvisoryTablespace");
		return advisoryTablespace;
	}


	/**
	 * This method returns the schema where the warnings table is stored
	 * @return Schema where the warnings  table is stored
	 */

	public synchronized String getWarningSchema(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getWarningSchema");
		return warningSchema;
	}
	/**
	 * This method returns the table where the warnings table is stored
	 * @return table where the warnings table is stored
	 */

	public synchronized String getWarningTable(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getWarningTable");
		return warningTable;
	}
	/**
	 * This method returns the table space where the warnings table is stored
	 * @return table space where the warnings table is stored
	 */

	public synchronized String getWarningTablespace(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getWarningTablespace");
		return warningTablespace;
	}
	/**
	 * This method returns the schema of the JACmd table
	 * @return schema where the JACmd table exists
	 */

	public synchronized String getCollectorSchema(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getCollectorSchema");

		return collectorSchema;
	}
	/**
	 * This method logs a message to JAC logs
	 * @param msg message to log
	 */

	public void  log(String msg){

		BootStrap.log(msg);
	}
	/**
	 * This method logs an exception to JAC logs
	 * @param e exception to log
	 */

	public void  log(Exception e){
		BootStrap.log(e);
	}
	/** This method requests a DB connection from the connectionPool and returns the new connection
	 * @return A db connection with appropriate connection parameters.
	 * @see dbPool
	 */

	public Connection getConnection(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getConnection");
		return dbPool.getConnection();
	}
	/** This method allows a requester to return a DB Connection to be used by other threads
	 * @param con Connection to be returned
	 * @see dbPool
	 */

	public void releaseConnection(Connection con){
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                "releaseConnection");
		dbPool.releaseConnection(con);
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                "releaseConnection");
	}
	
	public boolean bindToNameServer() {CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
            "bindToNameServer");
			// Always returns false; this module does not bind to a name server.
			return false;}

	/**
	 * This method satisfies the ServiceModule interface requirements
	 */
	
	public String getModuleName() { 
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getModuleName");
		// The module name is the runtime class name, so a subclass reports its own name.
		return this.getClass().getName(); 
	}

	
	public void initialize(com.ibm.jac.server.BootStrap parent){
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                "initialize");
		
		this.parent= parent;
		
		// Schema and table names are fixed constants; only the tablespace comes from
		// configuration.
		this.advisorySchema="JAC_SECLIVEFEED";
		this.advisoryTable="ADVISORIES";
		this.WinadvisoryTable="WINADVISORIES";
		// Advisory and warning tables share the same data tablespace property, which is null if it
		// is not set.
		this.advisoryTablespace=BootStrap.getProperty("jac.data.tablespace");
		this.warningSchema="JAC_SECLIVEFEED";
		this.warningTable="CLIENT_WARNINGS";
		this.warningTablespace=BootStrap.getProperty("jac.data.tablespace");
		this.collectorSchema="JAC_DATA";
		this.securityPackageTrigger="SEC_PKGSV2";
		
		
		
		dbPool=  BootStrap.getServerConnectionPool();

		feedMonitor= new AdvisoryFeedMonitor(this);
		
		scanner= new AdvisoryScanner(this);
		
		AdvisoryFeedIni ini = new AdvisoryFeedIni();
		
		/* Look for feeds.ini under the jars folder first, then in the module folder */
		
		String feedfile=null;
		String basedir = BootStrap.getProperty("jac.base_directory",".");
		// Any failure while loading feeds ends initialization before the threads start or the
		// listener registers, so the module stays inactive and only a trace entry records it.
		try{
			try{
			
				feedfile = basedir + File.separator + ".." + File.separator + "jars" + File.separator + "modules" +
						File.separator + "SecurityLiveFeed" + File.separator + "feeds.ini";
			
				ini.load(feedfile);
			
			}catch(FileNotFoundException e)
			{
				CommonLog.stackTrace(BootStrap.traceLogger, e,
                          CLASS_NAME,
                          "initialize");
			
				//Try again from within runtime in JAC installed enviromnent
				feedfile = basedir + File.separator + "modules" + File.separator + "SecurityLiveFeed" + File.separator + "feeds.ini";
		
				ini.load(feedfile);
			}
			ArrayList feeds=ini.getFeeds();
		
			Iterator feedsI = feeds.iterator();
		
			// Feeds must all be added before feedMonitor.start() below, since nothing here adds
			// any later.
			while( feedsI.hasNext())
				feedMonitor.addFeed((AdvisoryFeed)feedsI.next());
		}catch(Exception e)
		{
			CommonLog.stackTrace(BootStrap.traceLogger, e,
                          CLASS_NAME,
                          "initialize");
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                          "initialize");
			return;
		}
		
		
		// Both workers start only after the pool and feeds are ready, and the listener is
		// registered last, so scan targets cannot arrive before the scanner exists.
		feedMonitor.start();
		scanner.start();
		
		JACEventManager.addMessagePostProcessListener(this);
		
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                          "initialize");
	}
	public void	terminate(){
		// Only traces the call; the monitor and scanner threads are not stopped here.
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                          "terminate");
	}
	public void	messagePostProcess(com.ibm.jac.server.MessageProcessorEvent e){
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                          "messagePostProcess");
		Integer i;
		String t;
		Message m= e.getMessage();
		
		t=m.getTable();
		//Check if the incoming table is the security package table
		if(t.equals(securityPackageTrigger)){
		  
			
			i=m.getClientId();
			// This only queues the client with the scanner; the scan runs on the scanner's own
			// thread.
			addScanTarget(i);

			
		}
		
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                          "messagePostProcess");
	}
	public void	messagePreProcess(com.ibm.jac.server.MessageProcessorEvent e){
		
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                          "messagePreProcess");

	}
}
