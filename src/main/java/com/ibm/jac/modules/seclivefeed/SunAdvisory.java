package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * SunAdvisory class represents a Sun advisory. Extends Advisory 
 *
 */
public class SunAdvisory extends Advisory {
	
        private Locale locale = Locale.getDefault();
	private ResourceBundle labels = ResourceBundle.getBundle("com.ibm.jac.msg.ServerLabels",locale);

  private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.SunAdvisory";
  public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n"
	    + "\n"
	    + "Copyright ACME Corp. 2003, 2006.  All Rights Reserved\n"
	    + "\n"
	    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	    + "restricted by GSA ADP Schedule Contract with ACME Corp.\n";
	  
	  /**
	   * Starts as an empty string so that successive "obsoletes" values can be appended to it.
	   */
	  protected String obsoletes=new String("");
	  
	  /**
	   * Constructor. Sets all attributes of this advisory
	   * 
	   * @param id Advisory ID
	   * @param ibmid JAC assigned ID for this advisory
	   * @param venid Sun advisory ID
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

	  public SunAdvisory(Integer id, String ibmid, String venid, String date, String sev,  String arch , String os , String osver, String pkg , String pkgver, String desc ,String feed) {
		  super(id, ibmid , venid , date , sev , arch , os, osver , pkg , pkgver, desc, feed);
		  CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
     "SunAdvisory");
	  }
	  
	  /**
	  This method initializes an object of type SunAdvisory. This constructor should be used when retrieving an advisory from a Database for Scanning.
	  @param id unique ID for the advisory object.
	  **/
	  public SunAdvisory(int id){
		  super(id);
		  CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
     "SunAdvisory");
	  }
	  
	  
	 
	  
	  /** This method sets an advisory attribute to a specified value. If the attrubute string is not known by this advisory object, an exception is thrown.
     @param attr the name of the attribute to set.
     @param value the value to set the attribute to.
	  **/
	  
	  public void setAttribute(String attr, String value ) throws Exception{
		  CommonLog.entry(BootStrap.traceLogger, CLASS_NAME,
     "setAttribute");
		  // Attribute names are matched exactly and case-sensitively; an unknown name is logged
		  // and then thrown as a localized exception.
		  if(attr.equals("os")) os=value;
		  else if(attr.equals("osver")) osver=value;
		  else if(attr.equals("arch")) arch=value;
		  else if(attr.equals("packagever")) pkgver=value;
		   else if(attr.equals("ibmid")) ibmid=value;
		  else if(attr.equals("vendorid"))
		  {	  vendorid=value;
			  // The full vendor ID is stored as the package version.
			  pkgver=value;
			  // The package is the part of the vendor ID before the first "-", so "123456-02"
			  // gives package "123456". With no "-", indexOf returns -1 and substring throws
			  // StringIndexOutOfBoundsException.
			  pkg=value.substring(0,value.indexOf("-"));
		  }
		  else if(attr.equals("date")) date=value;
		  else if(attr.equals("severity")) severity=value;
		  else if(attr.equals("desc")) desc=value;
		  else if(attr.equals("package"))pkg=value;
		  else if(attr.equals("obsoletes")){
			  if(value!=null){
				  // Each value gets a trailing space, so "A" then "B" builds "A B ". Duplicates
				  // are not filtered, and a null value is ignored.
				  obsoletes = obsoletes.concat(value+" ");
			  }
		  }
		  else
		  {
			  String msg = "Unknown attribute: "+attr;
			  BootStrap.log(msg);
			  // The attribute name is filled into the localized "unknownAttribute" label.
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
	
		  // id must be non-null here or printing throws NullPointerException.
		  sb.append("ID        : "+id.intValue()+"\n");
		  sb.append("ACME ID   : "+ibmid+"\n");
		  sb.append("Vendor ID : "+vendorid+"\n");
		  sb.append("Issue Date: "+date+"\n");
		  sb.append("Severity  : "+severity+"\n");
		  sb.append("OS        : "+os+"\n");
		  sb.append("OS Version: "+osver+"\n");
		  sb.append("Obso      : "+obsoletes+"\n");
		  sb.append("Feed      : "+feed+"\n");
		  sb.append("Desc      : "+desc+"\n");
		  CommonLog.exit(BootStrap.traceLogger, CLASS_NAME,
     "toString");
		  return sb.toString();
	  }
	  
	  /** Fetches the obsoleted advisory IDs, string could contain more than one.
      @return A space separated string of obsoleted advisory IDs.
	  **/
	  public String getSupersedids(){
		  CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME,
     "getSupersedids");
		  // Returns the space-separated list built up by setAttribute, with its trailing space, or
		  // an empty string if nothing was added.
		  return obsoletes;
	  }
}
