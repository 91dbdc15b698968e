/*
 * Holds one advisory record: an integer id plus string fields for identifiers, date, severity,
 * operating system, version and description. The full constructor fills every field at once, while
 * the id-only constructor leaves them to be set one at a time by name through setAttribute. Each
 * getter writes a trace entry before returning its field, and toString renders every field on its
 * own labelled line.
 */
package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;

import java.util.Locale;
import java.util.ResourceBundle;

public class WinAdvisory
{

  private Locale locale = Locale.getDefault();
  /**
   * Loaded for each instance with the default locale, and getBundle throws
   * MissingResourceException if the bundle is absent; it supplies only the error text in
   * setAttribute.
   */
  private ResourceBundle labels = ResourceBundle.getBundle("com.ibm.jac.msg.ServerLabels",locale);
   
	private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.WinAdvisory";
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\nCopyright Example Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

	/**
	 * toString calls intValue on this, so it must not be null when the record is printed.
	 */
	protected Integer id;
	protected String ibmid;
	protected String vendorid;
	protected String hotfixid;
	protected String date;
	protected String severity;
	protected String os;
	protected String osver;
	protected String desc;

	/**
	 * Leaves every string field null until setAttribute fills it.
	 */
	public WinAdvisory(int pId){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "WinAdvisory");
		id = new Integer(pId);
	}
	public WinAdvisory(Integer pId, String pIbmId, String pVendorId, String pHotfixId, String pDate, String pSev, String pOS, String pOSVer, String pDesc){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "WinAdvisory");
		id = pId;
		ibmid = pIbmId;
		vendorid = pVendorId;
		hotfixid = pHotfixId;
		date = pDate;
		severity = pSev;
		os = pOS;
		osver = pOSVer;
		desc = pDesc;
	}

	public Integer getID()
	{
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getID");
		return id;
	}

	public String getOS(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getOS");
		return os;
	}
	
	public String getOSVersion(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getOSVersion");
		return osver;
	}
	
	public String getIBMID()
	{
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getIBMID");
		return ibmid;
	}

	public String getVendorID()
	{
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getVendorID");
		return vendorid;
	}
	public String getHotfixID(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getHotfixID");
		return hotfixid;
	}
	public String getDate(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getDate");
		return date;
	}
	public String getSeverity(){
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getSeverity");
		return severity;
	}
	
	public String getDesc(){
        CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getDesc");
        return desc;
    }
	
	
	public void setAttribute(String pAttr, String pValue) throws Exception
	{
		String msg;
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "setAttribute");
		
		// Names must match exactly and are case-sensitive; a null name throws NullPointerException
		// here.
		if(pAttr.equals("os"))
		  os = pValue;
		else if(pAttr.equals("osver"))
		  osver = pValue;
		else if(pAttr.equals("ibmid"))
		  ibmid = pValue;
		else if(pAttr.equals("vendorid"))
		  vendorid = pValue;
		else if (pAttr.equals("hotfixid"))
			 hotfixid = pValue;
		else if (pAttr.equals("date"))
			 date = pValue;
		else if (pAttr.equals("severity"))
			severity = pValue;
		else if (pAttr.equals("desc"))
		  desc = pValue;
		else
		{
           	// The log line stays in English while the thrown message is localized from the
           	// "unknownAttribute" label with the name as its argument; the exit trace is skipped on
           	// this path.
           	msg = "Unknown attribute: " + pAttr;

           	BootStrap.log(msg);
			throw new Exception(new FixMessageFormat(labels.getString("unknownAttribute"),locale).format(new Object[]{pAttr}));
		}   

		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "setAttribute");
	}
	
	/**
	 * Null string fields print as "null", and the last line has no trailing newline.
	 */
	public String toString()
	{
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "toString");
		StringBuffer sb = new StringBuffer();

		sb.append("ID        : ").append(id.intValue()).append("\n");
		sb.append("IBM ID    : ").append(ibmid).append("\n");
		sb.append("Vendor ID : ").append(vendorid).append("\n");
		sb.append("Hotfix ID : ").append(hotfixid).append("\n");
		sb.append("Issue Date: ").append(date).append("\n");
		sb.append("Severity  : ").append(severity).append("\n");
		sb.append("OS        : ").append(os).append("\n");
		sb.append("OS Version: ").append(osver).append("\n");
		sb.append("Desc      : ").append(desc);

		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "toString");
		return (sb.toString());
	}
}
