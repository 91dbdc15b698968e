/*
 * Holds the fields of one security advisory: an Integer id and eleven strings, each returned by
 * its own getter. A caller either passes every field to the full constructor or starts from an id
 * alone and fills the fields by name through setAttribute, with feed set separately through
 * setFeed. Each constructor and method records entry and exit on BootStrap.traceLogger under
 * CLASS_NAME.
 */
package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;

/**
 * This object contains all of the fields required for an advisory. It also has
 * a number of getters and setters to get/set the specific fields.
 */

public class Advisory {
	
	public static final String COPYRIGHT               = "Licensed Materials - Property of IBM\n" + "\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public static final int DEFAULT = 0;
	public static final int LINUX = 1;
	public static final int WIN = 2;
	public static final int SUN = 3;
	public static final int WINDOWS = 4;
	public static final int HP = 5;
	/**
	 * Boxed so the full constructor can accept null, but toString dereferences it, so a null id
	 * there throws NullPointerException.
	 */
	protected Integer id;
	protected String ibmid;
	protected String vendorid;
	/**
	 * Kept as text; a caller that converts it with java.sql.Date.valueOf needs the yyyy-mm-dd
	 * form, for example "2005-03-14".
	 */
	protected String date;
	protected String severity;
	protected String arch;
	protected String os;
	protected String osver;
	protected String pkg;
	protected String pkgver;
	protected String desc;
	protected String feed;
	
	/**
	 * Identifies this class in every trace entry and exit record below.
	 */
	private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.Advisory";
	
	/**
	 * Create an advisory with the given ID. All other fields stay null.
	 * 
	 */
	public Advisory(int id) {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"Advisory");
		// Boxes the int so both constructors store the id in the same Integer field.
		this.id = new Integer(id);
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "Advisory");
	}
	
	/**
	 * Create an advisory with all fields set.
	 * 
	 */
	public Advisory(Integer id,
			String ibmid,
			String venid,
			String date,
			String sev,
			String arch,
			String os,
			String osver,
			String pkg,
			String pkgver,
			String desc,
			String feed) {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"Advisory");
		this.id = id;
		this.ibmid = ibmid;
		this.vendorid = venid;
		this.date = date;
		this.severity = sev;
		this.arch = arch;
		this.os = os;
		this.osver = osver;
		this.pkg = pkg;
		this.pkgver = pkgver;
		this.desc = desc;
		this.feed = feed;
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "Advisory");
	}
	
	public Integer getID() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getID");
		return id;
	}
	
	public String getOS() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getOS");
		return os;
	}
	
	public String getOSVersion() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getOSVersion");
		return osver;
	}
	
	public String getArch() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getArch");
		return arch;
	}
	
	public String getPackageVersion() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getPackageVersion");
		return pkgver;
	}
	
	public String getIBMID() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getIBMID");
		return ibmid;
	}
	
	public String getVendorID() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getVendorID");
		return vendorid;
	}
	
	public String getDate() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getDate");
		return date;
	}
	
	public String getSeverity() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getSeverity");
		return severity;
	}
	
	public String getDesc() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getDesc");
		return desc;
	}
	
	public String getPackage() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getPackage");
		return pkg;
	}
	
	/**
	 * Maps a case-sensitive attribute name to its field, for example "packagever" to pkgver and
	 * "package" to pkg. Neither "id" nor "feed" is accepted, so those two can only be set through
	 * a constructor or setFeed. A null attr throws NullPointerException at the first equals call.
	 */
	public void setAttribute(String attr, String value) throws Exception {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"setAttribute");
		if (attr.equals("os")) {
			os = value;
		} else if (attr.equals("osver")) {
			osver = value;
		} else if (attr.equals("arch")) {
			arch = value;
		} else if (attr.equals("packagever")) {
			pkgver = value;
		} else if (attr.equals("ibmid")) {
			ibmid = value;
		} else if (attr.equals("vendorid")) {
			vendorid = value;
		} else if (attr.equals("date")) {
			date = value;
		} else if (attr.equals("severity")) {
			severity = value;
		} else if (attr.equals("desc")) {
			desc = value;
		} else if (attr.equals("package")) {
			pkg= value;
		} else {
			// For example, setAttribute("Feed", x) or setAttribute("feed", x) ends here with
			// "Unknown attribute: feed" or "Unknown attribute: Feed". The trace exit record is
			// skipped, and the advisory keeps its earlier values.
			throw new Exception("Unknown attribute: " + attr);
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"setAttribute");
	}
	
	/**
	 * Prints one labelled line per field, with desc last and no trailing newline; a null string
	 * field prints as "null".
	 */
	public String toString() {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,"toString");
		StringBuffer sb = new StringBuffer();
		sb.append("ID        : ").append(id.intValue()).append("\n");
		sb.append("IBM ID    : ").append(ibmid).append("\n");
		sb.append("Vendor ID : ").append(vendorid).append("\n");
		sb.append("Issue Date: ").append(date).append("\n");
		sb.append("Severity  : ").append(severity).append("\n");
		sb.append("Arch      : ").append(arch).append("\n");
		sb.append("OS        : ").append(os).append("\n");
		sb.append("OS Version: ").append(osver).append("\n");
		sb.append("Package   : ").append(pkg).append("\n");
		sb.append("Pack Ver  : ").append(pkgver).append("\n");
		sb.append("Feed      : ").append(feed).append("\n");
		sb.append("Desc      : ").append(desc);
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,"toString");
		return sb.toString();
	}
	
	public String getFeed() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"getFeed");
		return feed;
	}
	
	/**
	 * Feed is the only field not reachable through setAttribute, so this is the way to set it
	 * after the id-only constructor.
	 */
	public void setFeed(String value) {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,"setFeed");
		feed = value;
	}
}
