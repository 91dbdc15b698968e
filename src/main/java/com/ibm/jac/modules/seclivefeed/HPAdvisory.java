package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * HPAdvisory class represents an HP advisory. Extends Advisory 
 *
 */
public class HPAdvisory extends Advisory{
	
	

        /**
         * The locale is fixed when the object is created, so both labels and formatted errors
         * follow the default locale at that moment.
         */
        private Locale locale = Locale.getDefault();
	private ResourceBundle labels = ResourceBundle.getBundle("com.ibm.jac.msg.ServerLabels",locale);
  private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.HPAdvisory";
  /**
  This method initializes an object of type HPAdvisory. This constructor should be used when retrieving an advisory from a Database for Scanning.
  @param id unique ID for the advisory object.
  **/
  
	  public HPAdvisory(int id) {
		  super(id);
		  CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "HPAdvisory");
	  }

	  public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n"
	    + "\n"
	    + "Copyright ACME Corp. 2003, 2006.  All Rights Reserved\n"
	    + "\n"
	    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	    + "restricted by GSA ADP Schedule Contract with ACME Corp.\n";
	  
	  /**
	   * Stays null unless an "obsoletedby" attribute is set; toString then prints the literal
	   * "null".
	   */
	  protected String obsoletedby=null;
	  
	  /**
	   * Constructor. Sets all attributes of this advisory
	   * 
	   * @param id Advisory ID
	   * @param ibmid JAC assigned ID for this advisory
	   * @param venid HP advisory ID
	   * @param date advisory release date
	   * @param sev advisory severity
	   * @param arch machine architecture this advisory is for
	   * @param os machine operating system this advisory is for
	   * @param osver machine operating sytem version number this advisory is for
	   * @param pkg package this advisory is for
	   * @param pkgver package version this advisory is for
	   * @param desc advisory description
	   * @param feed advisory feed this advisory came from
	   */

	  public HPAdvisory(Integer id, String ibmid, String venid, String date, String sev,  String arch , String os , String osver, String pkg , String pkgver, String desc ,String feed) {
		  super(id, ibmid , venid , date , sev , arch , os, osver , pkg , pkgver, desc, feed);
		  CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
       "HPAdvisory");
	  }
	 
	  
	  /** This method sets an advisory attribute to a specified value. If the attrubute string is not known by this advisory object, an exception is thrown.
	      @param attr the name of the attribute to set.
	      @param value the value to set the attribute to.
	  **/
	  public void setAttribute(String attr, String value ) throws Exception{
		  CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                "setAttribute");
		  // Dispatch is an exact, case-sensitive match on the attribute name; a null attr throws
		  // NullPointerException before any field is set.
		  if(attr.equals("os")) os=value;
		  else if(attr.equals("osver")) {
			   osver=value;
			   // Colons in the OS version are rewritten as dots, so "11:23" is stored as "11.23".
			   osver = osver.replace(':','.');
		  }
		  else if(attr.equals("arch")) arch=value;
		  else if(attr.equals("packagever")) pkgver="1.0";
		   else if(attr.equals("ibmid")) ibmid=value;
		  else if(attr.equals("vendorid"))
		  {	  vendorid=value;
			  // The vendor ID doubles as the package name, and the package version is pinned to
			  // "1.0" whatever the value.
			  pkg=value;
			  pkgver="1.0";
		  }
		  else if(attr.equals("date")) date=value;
		  else if(attr.equals("severity")) severity=value;
		  else if(attr.equals("desc")) desc=value;
		  else if(attr.equals("package"))pkg=value;
		  else if(attr.equals("obsoletedby")) obsoletedby=value;
		  else
		  {
			  String msg = "Unknown attribute: "+attr;
			 BootStrap.log(msg);
			   // The thrown message comes from the localized "unknownAttribute" label with the
			   // attribute name filled in, while the log line above stays in English.
			   throw new Exception( new FixMessageFormat(labels.getString("unknownAttribute"),locale).format(new Object[]{attr}));
		  }
		  CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                "setAttribute");
		  
	  }
	  
	  /** This method formats the advisory to a String , so it can be printed out.
    @return A nicely formatted string representing the advisory.
	  **/
	  public String toString()
	  {
		  CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
                "toString");
		  StringBuffer sb = new StringBuffer();
	
		  // id must be non-null here, so an advisory built without an ID cannot be printed.
		  sb.append("ID         : "+id.intValue()+"\n");
		  sb.append("ACME ID    : "+ibmid+"\n");
		  sb.append("Vendor ID  : "+vendorid+"\n");
		  sb.append("Issue Date : "+date+"\n");
		  sb.append("Severity   : "+severity+"\n");
		  sb.append("OS         : "+os+"\n");
		  sb.append("OS Version : "+osver+"\n");
		  sb.append("Obsoletedby: "+ obsoletedby+ "\n");
		  sb.append("Feed       : "+feed+"\n");
		  sb.append("Desc       : "+desc+"\n");
		  CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
                "toString");
		  return sb.toString();
	  }
	  /** Fetches the superseding advisory ID , string could contain more than one.
    @return A string containing superseding advisory ID.
	  **/
	  public String getObsoletedby(){
		  CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
                "getObsoletedby");
		  return obsoletedby;
	  }
}
