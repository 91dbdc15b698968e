package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.server.DBConnectionPool;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads and rewrites one advisory table, schema.tablename, through one of two pools. Exactly one
 * pool is set, depending on the constructor used. The tablespace value is stored but not used by
 * these methods.
 */
public class AdvisoryDatabase {
	// I18N/L10N related variables
	private Locale locale = Locale.getDefault();
	/**
	 * Supplies the localized text of the SQLException rethrown by the load and add methods.
	 */
	private ResourceBundle labels = ResourceBundle.getBundle("com.ibm.jac.msg.ServerLabels", locale);
	
	private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.AdvisoryDatabase";
	public static final String COPYRIGHT               = "Licensed Materials - Property of IBM\n" + "\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	private String schema;
	private String tablename;
	private String tablespace;
	private DBConnectionPool dbPool = null;
	private StandaloneConnectionPool dbPoolSA = null;
	
	/**
	 * Access the advisory database through the admin connection
	 * pool of the BootStrap class.
	 */
	public AdvisoryDatabase(String schema,
			String tablename,
			String tablespace) {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"AdvisoryDatabase");
		this.schema = schema;
		this.tablename = tablename;
		this.tablespace = tablespace;
		dbPool = BootStrap.getAdminConnectionPool();
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"AdvisoryDatabase");
	}
	
	/**
	 * Access the advisory database through a standalone connection
	 * pool built from the parameters specified.
	 */
	public AdvisoryDatabase(String userid,
			String passwd,
			String url,
			String schema,
			String tablename,
			String tablespace) {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"AdvisoryDatabase");
		this.schema = schema;
		this.tablename = tablename;
		this.tablespace = tablespace;
		// A standalone pool of size 1. Because dbPoolSA is non-null, getConnection and
		// releaseConnection use it instead of the admin pool.
		dbPoolSA = new StandaloneConnectionPool(1, userid, passwd, url);
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"AdvisoryDatabase");
	}
	
	/**
	 * Get a connection from the connection pool.
	 */
	private Connection getConnection() {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"getConnection");
		Connection con = null;
		if (dbPoolSA != null) {
			con = dbPoolSA.getConnection();
		} else {
			con = dbPool.getConnection();
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"getConnection");
		return con;
	}
	
	/**
	 * Release a connection to the connection pool.
	 */
	private void releaseConnection(Connection con) {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"releaseConnection");
		// Autocommit still off means an add method did not reach its commit.
		try {
			if (!con.getAutoCommit()) {
				con.rollback();
				con.setAutoCommit(true);
			}
		} catch (Exception e) {
			CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"releaseConnection");
		}
		if (dbPoolSA != null) {
			dbPoolSA.releaseConnection(con);
		} else {
			dbPool.releaseConnection(con);
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"releaseConnection");
	}
	
	/**
	 * Load the advisories from the database.
	 */
	public ArrayList loadAdvisories() throws SQLException {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"loadAdvisories");
		Connection con = getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList advisories = new ArrayList();
		try {
			// The schema and table name are joined into the SQL text, not bound as parameters.
			// They must therefore be valid identifiers.
			String sql  = "select ADVISORY_ID,IBMID,VENDORID,ISSUED,SEVERITY,ARCH,OS,OSVER,PACKAGE,PACKAGEVER,DESC,FEED from " +
					schema + "." + tablename;
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int id = rs.getInt("ADVISORY_ID");
				String ibmid = rs.getString("IBMID");
				String vendorid = rs.getString("VENDORID");
				// ISSUED is turned into a yyyy-mm-dd string. This is the same form Date.valueOf
				// expects when the add methods write it back, so a loaded advisory can be stored
				// again unchanged. A null ISSUED throws NullPointerException here.
				String date = rs.getDate("ISSUED").toString();
				String severity = rs.getString("SEVERITY");
				String arch = rs.getString("ARCH");
				String os = rs.getString("OS");
				String osver = rs.getString("OSVER");
				String pkg = rs.getString("PACKAGE");
				String pkgver = rs.getString("PACKAGEVER");
				String desc = rs.getString("DESC");
				String feed = rs.getString("FEED");
				Advisory advisory = new Advisory(new Integer(id), ibmid, vendorid, date, severity, arch, os, osver, pkg, pkgver, desc, feed);
				advisories.add(advisory);
			}
		} catch (SQLException e) {
			String msg = "Error loading advisory from table: " + e;
			BootStrap.log(msg);
			CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"loadAdvisories");
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"loadAdvisories");
			throw new SQLException(new FixMessageFormat(labels.getString("errorCreatingAdvisoryData"), locale)
			.format(
					new Object[]{e.getMessage()}
			));
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"loadAdvisories");
				CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"loadAdvisories");
			}
			// The connection goes back to its pool whether the query succeeded or failed.
			releaseConnection(con);
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"loadAdvisories");
		return advisories;
	}
	
	/**
	 * Replace all rows of the table with the given Windows advisories.
	 */
	public void addWinAdvisories(ArrayList advs) throws SQLException {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"addWinAdvisories");
		
		Connection con = getConnection();
		PreparedStatement stmt = null;
		try {
			// Autocommit is switched off before the delete, so the delete and the inserts are
			// committed together, or rolled back together by releaseConnection.
			con.setAutoCommit(false);
			String remove_sql  = "delete from " + schema + "." + tablename;
			Statement stmtexe = con.createStatement();
			try {
				stmtexe.executeUpdate(remove_sql);
			} finally {
				stmtexe.close();
				stmtexe = null;
			}
			// HOTFIXID is written but ARCH, PACKAGE, PACKAGEVER and FEED are not, so these rows
			// come back from loadAdvisories with those columns null.
			String sql  = "insert into " + schema + "." + tablename +
					" (ADVISORY_ID,IBMID,VENDORID,HOTFIXID,ISSUED,SEVERITY,OS,OSVER,DESC)" +
					" values (?,?,?,?,?,?,?,?,?)";
			
			stmt = con.prepareStatement(sql);
			Iterator advI = advs.iterator();
			while (advI.hasNext()) {
				WinAdvisory advisory = (WinAdvisory)advI.next();
				stmt.setInt(1,advisory.getID().intValue());
				stmt.setString(2,advisory.getIBMID());
				stmt.setString(3,advisory.getVendorID());
				stmt.setString(4,advisory.getHotfixID());
				// getDate must be in yyyy-mm-dd form, for example "2005-03-14". Date.valueOf
				// throws IllegalArgumentException for any other form and NullPointerException for
				// null. Neither is an SQLException, so neither is caught below; releaseConnection
				// still rolls the delete and the inserts back.
				stmt.setDate(5,Date.valueOf(advisory.getDate()));
				stmt.setString(6,advisory.getSeverity());
				stmt.setString(7,advisory.getOS());
				stmt.setString(8,advisory.getOSVersion());
				stmt.setString(9,advisory.getDesc());
				stmt.executeUpdate();
			}
			con.commit();
			con.setAutoCommit(true);
		} catch (SQLException e) {
			String msg = "Error adding advisory to table: " + e;
			BootStrap.log(msg);
			CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"addWinAdvisories");
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"addWinAdvisories");
			throw new SQLException(new FixMessageFormat(labels.getString("errorCreatingAdvisoryData"), locale)
			.format(
					new Object[]{e.getMessage()}
			));
		} finally {
			if (stmt != null)
				try {
			stmt.close();
		} catch (Exception e) {
			CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"addWinAdvisories");
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"addWinAdvisories");
		}
		releaseConnection(con);
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"addWinAdvisories");
	}
	
	/**
	 * Replace the rows of the given feed with the given advisories.
	 */
	public void addAdvisories(ArrayList advs,
			String feed) throws SQLException {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"addAdvisories");
		
		Connection con = getConnection();
		PreparedStatement stmt = null;
		try {
			// The delete and the inserts are one transaction, committed at the end of the loop or
			// rolled back by releaseConnection.
			con.setAutoCommit(false);
			// The feed value is bound as a parameter. The column is qualified with
			// schema.tablename in the same way as the table itself.
			String remove_sql  = "delete from " + schema + "." + tablename +
					" where " + schema + "." + tablename + ".FEED=?";
			PreparedStatement stmtexe = con.prepareStatement(remove_sql);
			try {
				stmtexe.setString(1, feed);
				stmtexe.executeUpdate();
			} finally {
				stmtexe.close();
				stmtexe = null;
			}
			String sql  = "insert into " + schema + "." + tablename +
					" (ADVISORY_ID,IBMID,VENDORID,ISSUED,SEVERITY,ARCH,OS,OSVER,PACKAGE,PACKAGEVER,DESC,FEED)" +
					" values (?,?,?,?,?,?,?,?,?,?,?,?)";
			
			stmt = con.prepareStatement(sql);
			Iterator advI = advs.iterator();
			while (advI.hasNext()) {
				Advisory advisory = (Advisory)advI.next();
				// getID must be non-null and getDate must be in yyyy-mm-dd form. Otherwise an
				// unchecked exception leaves the loop, bypasses the SQLException handler, and
				// still reaches the finally block, whose releaseConnection rolls the delete and
				// the inserts back.
				stmt.setInt(1,advisory.getID().intValue());
				stmt.setString(2,advisory.getIBMID());
				stmt.setString(3,advisory.getVendorID());
				stmt.setDate(4,Date.valueOf(advisory.getDate()));
				stmt.setString(5,advisory.getSeverity());
				stmt.setString(6,advisory.getArch());
				stmt.setString(7,advisory.getOS());
				stmt.setString(8,advisory.getOSVersion());
				stmt.setString(9,advisory.getPackage());
				stmt.setString(10,advisory.getPackageVersion());
				stmt.setString(11,advisory.getDesc());
				stmt.setString(12,advisory.getFeed());
				stmt.executeUpdate();
			}
			con.commit();
			con.setAutoCommit(true);
		} catch (SQLException e) {
			String msg = "Error adding advisory to table: " + e;
			BootStrap.log(msg);
			CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"addAdvisories");
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"addAdvisories");
			throw new SQLException(new FixMessageFormat(labels.getString("errorCreatingAdvisoryData"), locale)
			.format(
					new Object[]{e.getMessage()}
			));
		} finally {
			if (stmt != null)
				try {
			stmt.close();
		} catch (Exception e) {
			CommonLog.stackTrace(BootStrap.traceLogger, e, CLASS_NAME,"addAdvisories");
			CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"addAdvisories");
		}
		releaseConnection(con);
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"addAdvisories");
	}
}
