package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a line-oriented advisory feed in which each tag with its value closes on one line; this is
 * a hand parser, not an XML parser. Vendor-specific rules for the SUN and HP types decide which
 * records are returned.
 */
public class AdvisoryFeedParser {
	// Get default locale and ResourceBundle labels
	private Locale locale = Locale.getDefault();
	private ResourceBundle labels = ResourceBundle.getBundle(
			"com.ibm.jac.msg.ServerLabels", locale);

	private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.AdvisoryFeedParser";

	/**
    *  
    * Parse the output from the LiveFeed program
    * 
    */
	public ArrayList parse(String filename, String feed, int type) throws Exception {

		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "parse");
		
		String line = new String();
		ArrayList advs = new ArrayList();
		
		/**
		 * sunObsoletedPatches 
		 *  - will hold the following info
		 *  - contains a record for all obsolete patches for given os/cputype/osversion
		 *  - key=patchid  e.g. <obsoletes patchid="104836-04"/> => patchid will be just 104836
		 *  - value is a Vector containing elements being represented by SunAdvisory objects
		 * e.g. HashMap
		 *          Vector - 112394
		 *				Advisory - <obsoletes patchid="112394-02"/>
		 *        	   	Advisory - <obsoletes patchid="112394-05"/>
		 *      Vector - 113392
		 *          Advisory - <obsoletes patchid="113392-05"/>
		 *          Advisory - <obsoletes patchid="113392-04"/>
		 *          Advisory - <obsoletes patchid="113392-01"/>
		 *          Advisory - <obsoletes patchid="113392-02"/>                    
		 *          
		 * versionComparator 
		 *  - will work as a comparator 
		 *  - in the above example, compares these patches <obsoletes patchid="112394-05"/> and <obsoletes patchid="112394-02"/>      	
		 *          
		 */
		HashMap sunObsoletedPatches = null;
		VersionComparator versionComparator = null;
		BufferedReader in = new BufferedReader(new FileReader(filename));
		Advisory adv = null;

		/**
		 *  Sun patches use a different mechanism to determine if a patches obsoletes an older
		 *  patch.
		 *  So we make an initial pass through the file any construct an mapping that
		 *  will allow us to use that information later.
		 */
		if (type == Advisory.SUN) {
			// The first pass consumes the reader, so it is closed and the file is reopened before
			// the main loop starts from line one.
			sunObsoletedPatches = new HashMap(); 
									
			versionComparator = new VersionComparator();
			parseSunObsoletedPatches(in, sunObsoletedPatches, versionComparator);
			in.close();
			
			in = new BufferedReader(new FileReader(filename));
		}

		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0) {
				AdvisoryTag advtag = null;
				if (line.startsWith("<?")) {
					// skip the XML prolog up to the feed tag
					line = in.readLine().trim();
					while (!line.startsWith("<feed")) {
						line = in.readLine().trim();
					}
				}
				if (line.startsWith("<desc>")) {	
					/* 
					Format is
					<desc>xxxxxx</desc>
				    Does not contain any other tags	 
				     <desc> set to 255 characters max.	
					*/
					if (line.endsWith("</desc>")) {
					    // Drops the 6 characters of "<desc>" and the 7 of "</desc>"; for
					    // "<desc>ab</desc>" this gives "ab". Only the desc branch caps the value
					    // at 255 characters.
					    String value = line.substring(6, line.length() - 7).trim();
					    advtag = new AdvisoryTag();
					    advtag.setTag("desc");
						if (value.length() > 255){
							value = value.substring(0,255);
						}
					    advtag.setValue(value);
					}
					else {
						String msg = "No closing <desc> tag for : " + line;
						BootStrap.log(msg);
						// throw exception
						CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parse");
						throw new Exception(new FixMessageFormat(
								labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
					}
				}
				else {
					// Splitting on '>' yields "<tag attrs" tokens and "value</tag" tokens, so
					// several tags on one line are handled in turn. Only the last tag on the line
					// reaches the code after the loop.
					StringTokenizer st = new StringTokenizer(line, ">");
					while (st.hasMoreTokens()) {
						// need to deal with multiple records on one line
						String token = st.nextToken();
						if (token.startsWith("<")) {
							// <tag xxxxx
							advtag = parseTag(token.substring(1).trim());
							if (token.startsWith("</")) {
								// closing tag
								advtag.setClosing();
							}
						} else {
							// may or may not have the associated value end tag
							int closeStart = token.indexOf("</");
							// A value token without "</" means its closing tag sits on a later
							// line, which this parser rejects.
							if (closeStart < 0) {
								String msg = "Multiple line tags are not supported: " + line;
								BootStrap.log(msg);
								// throw exception
								CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parse");
								throw new Exception(new FixMessageFormat(
										labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
							}
							// "</" at the very end of the token leaves an empty closing tag name.
							if ((closeStart + 2) == token.length()) {
								String msg = "No closing tag for : " + line;
								BootStrap.log(msg);
								// throw exception
								CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parse");
								throw new Exception(new FixMessageFormat(
										labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
							}
							// The value is stored before the closing name is checked. advtag still
							// holds the opening tag from the previous token, so a line starting
							// with a value has no tag here.
							advtag.setValue(token.substring(0, closeStart));
							if (!token.substring(closeStart + 2).trim().equals(
									advtag.getTag())) {
								String msg = "Closing tag does not match opening tag: " + line;
								BootStrap.log(msg);
								// throw exception
								CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parse");
								throw new Exception(new FixMessageFormat(
										labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
							}
						}
					}
				}
				// An empty line never gets this far. A line without a recognised tag would leave
				// advtag null.
				if (advtag.getClosing()) {
					if (advtag.getTag().equals("/record")) {
						if (type == Advisory.SUN) {
							if (sunObsoletedPatches != null)
							{
								boolean shouldObsolete = false;
								// Looks up by base patch id, for example "112394". For SunAdvisory
								// the package key is assumed to have that same form.
								Vector obsoletedRevisions = (Vector)sunObsoletedPatches.get(adv.getPackage()); 
								if (obsoletedRevisions != null)
								{
									Iterator i = obsoletedRevisions.iterator();
									//loop over all obsoleted patches and find out if the 
									//package is obsoleted by a newer patch
									while (i.hasNext() && !shouldObsolete)
									{
										Advisory obsoletedAdv = (Advisory)i.next();										
										// An entry with arch "ALL" matches every arch; OS and OS
										// version must be equal.
										if (((obsoletedAdv.getArch().equals(adv.getArch())) || ("ALL".equals(obsoletedAdv.getArch()))) && //match arch -  ALL includes all Archs
											obsoletedAdv.getOS().equals(adv.getOS()) &&
											obsoletedAdv.getOSVersion().equals(adv.getOSVersion()))
										{											 
											//We have a match => is is obsoleted by a higher version?
											shouldObsolete = versionComparator.compare(adv.getVendorID(), obsoletedAdv.getVendorID()) <= 0;
										}
									}
								}
								if (!shouldObsolete)
							    {
									//Add this advisory only if it is not obsoleted by a more recent one
									advs.add(adv);
								}
							}
						} else if (type == Advisory.HP) {
							// HP records that name an obsoleting patch are left out.
							String hp_obsoletedby = ((HPAdvisory)adv).getObsoletedby();
							if (hp_obsoletedby == null || hp_obsoletedby.equals("")) {
								advs.add(adv);
							}
						} else {							
							advs.add(adv);
						}
					}
					// Nothing to do for /feed
					continue;
				}
				String tag = advtag.getTag();
				if (tag.equals("feed")) {
					// Nothing to do for feed tag
					continue;
				}
				// A record tag starts a new advisory. Later field tags go into it until
				// "</record>" closes it.
				if (advtag.getTag().equals("record")) {
					// get the id attribute
					String idString = advtag.getAttribute("id");
					if (idString == null) {
						String msg = "No id for record : " + line;
						BootStrap.log(msg);
						// throw exception
						CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parse");
						throw new Exception(msg);
					}
					// A non-numeric id throws NumberFormatException.
					int id = Integer.parseInt(idString);
					if (type == Advisory.DEFAULT) {
						adv = new Advisory(id);
						adv.setFeed(feed);
					} else if (type == Advisory.SUN) {
						adv = new SunAdvisory(id);
						adv.setFeed(feed);
					} else if (type == Advisory.HP) {
						adv = new HPAdvisory(id);
						adv.setFeed(feed);
					} 
				} else {
					adv.setAttribute(advtag.getTag(), advtag.getValue());
				}
			}
	    } // end of while loop
		in.close();

		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parse");
		return advs;			
	}
	
	/**
	 *   Go through the live feed file and extract the arch, os and 
	 *   and revisions.
	 * @param in - BufferedReader that specifies the feed file
	 * @param sunObsoletedPatches - output param a map that contains the new information (see above).
	 * @param versionComparator - a revision comparator that can be used to compare revisions of the same
	 *  package. 
	 * @throws Exception
	 */
	private void parseSunObsoletedPatches(BufferedReader in, HashMap sunObsoletedPatches, 
			VersionComparator versionComparator) throws Exception 
	{
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "parseSunObsoletedPatches");
		String line = null; 
		Advisory adv = null;
		
		String currArch = null;
		String currOS = null;
		String currOSVer = null;		
		boolean isProcessing = false;
		
		while ((line = in.readLine()) != null) 
		{
			line = line.trim();
			if (line.length() > 0)
			{
				// The value lies between the first '>' and the next '<' after position 0. For an
				// obsoletes line the value comes from its text between tags, not from the patchid
				// attribute.
				int valueStartIdx = line.indexOf('>');
				int valueEndIdx = line.indexOf('<', 1); //skip first character
									
				String value = "";
				if (valueStartIdx != -1 && valueEndIdx != -1)
				{
					value = line.substring(valueStartIdx + 1, valueEndIdx).trim();							
				}
				
				if (line.startsWith("<record")) 
				{
					// Resetting to empty strings means a record missing arch, os or osver matches
					// only entries that are also empty.
					isProcessing = true; // start of Sun record
					currArch = ""; 
					currOS = "";
					currOSVer = "";
				}
				else if (line.startsWith("</record")) 
				{
					isProcessing = false; // end of Sun record
				}
				else if (line.startsWith("<arch>")) 
				{
					currArch = value;
				}
				else if (line.startsWith("<os>")) 
				{
					currOS = value;
				}
				else if (line.startsWith("<osver>")) 
				{
					currOSVer = value;
				}				
				//<obsoletes	patchid="  ">  
				else if (line.startsWith("<obsoletes") && isProcessing && value.length() > 0) 
				{					
					// Keeps the part before '-'; "112394-05" becomes "112394". A value without '-'
					// gives index -1 and throws.
					String patchid = value.substring(0, value.indexOf('-')); // drop the specific version
					Vector obsoletedPatches = (Vector)sunObsoletedPatches.get(patchid);
					if (obsoletedPatches == null)
					{
						obsoletedPatches = new Vector();
					}
					//check for existing record and update if needed
					boolean listed = false;
					Iterator i = obsoletedPatches.iterator();
					while (i.hasNext())
					{
						Advisory obsoletedAdv = (Advisory)i.next();	
						if (((obsoletedAdv.getArch().equals(currArch)) || ("ALL".equals(obsoletedAdv.getArch()))) && //match arch -  ALL includes all Archs
								obsoletedAdv.getOS().equals(currOS) &&
								obsoletedAdv.getOSVersion().equals(currOSVer))
						{
							// A listed context keeps the highest revision obsoleted in it.
							listed = true;
							if (versionComparator.compare(obsoletedAdv.getVendorID(), value) < 0)
							{
								obsoletedAdv.setAttribute("arch", currArch );
								obsoletedAdv.setAttribute("os",currOS);
								obsoletedAdv.setAttribute("osver",currOSVer);
								obsoletedAdv.setAttribute("vendorid",value); //vendorid=patchid revision    ex. 112394-05																
							}
						}
					}
					// A context not yet listed for this patch id gets an entry of its own.
					if (!listed)
					{
						adv = new SunAdvisory(0);
						adv.setAttribute("arch", currArch );
						adv.setAttribute("os",currOS);
						adv.setAttribute("osver",currOSVer);
						adv.setAttribute("vendorid",value); //vendorid=patchid revision    ex. 112394-05							
						obsoletedPatches.add(adv);							
					}
					sunObsoletedPatches.put(patchid, obsoletedPatches);
				}
			}				
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parseSunObsoletedPatches");			
	}

	/**
    *  
    * Parse the output from the LiveFeed program for windows advisories
    * which use a different format 
    * 
    */
	public ArrayList winparse(String filename) throws Exception {

		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "winparse");
		String line = new String();
		ArrayList advs = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(filename));
		WinAdvisory adv = null;

		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0) {
				AdvisoryTag advtag = null;
				if (line.startsWith("<?")) {
					// skip the XML prolog up to the feed tag
					line = in.readLine().trim();
					while (!line.startsWith("<feed")) {
						line = in.readLine().trim();
					}
				}
				if (line.startsWith("<desc>")) {
					if (line.endsWith("</desc>")) {
					    String value = line.substring(6, line.length() - 7).trim();
					    advtag = new AdvisoryTag();
					    advtag.setTag("desc");
					    advtag.setValue(value);
					}
					else {
						// throw exception
						CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "winparse");
						throw new Exception(new FixMessageFormat(
								labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
					}
				}
				else {
					StringTokenizer st = new StringTokenizer(line, ">");
					while (st.hasMoreTokens()) {
						// need to deal with multiple records on one line
						String token = st.nextToken();
						if (token.startsWith("<")) {
							// <tag xxxxx
							advtag = parseTag(token.substring(1).trim());
							if (token.startsWith("</")) {
								// closing tag
								advtag.setClosing();
							}
						} else {
							// assume that we have the tag in the same line
							int closeStart = token.indexOf("</");
							if (closeStart < 0) {
								// throw exception
								CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "winparse");
								throw new Exception(new FixMessageFormat(
										labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
							}
							if ((closeStart + 2) == token.length()) {
								// throw exception
								CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "winparse");
								throw new Exception(new FixMessageFormat(
										labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
							}
							advtag.setValue(token.substring(0, closeStart));
							if (!token.substring(closeStart + 2).trim().equals(
									advtag.getTag())) {
								// throw exception closing tag does not match
								// opening tag
								CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "winparse");
								throw new Exception(new FixMessageFormat(
										labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
							}
						}
					}
				}
				if (advtag.getClosing()) {
					if (advtag.getTag().equals("/record")) {
						// record processed completely
						advs.add(adv);
					} // ignore </feed>
					continue;
				}
				String tag = advtag.getTag();
				if (tag.equals("feed")) {
					// ignore
					continue;
				}
				if (advtag.getTag().equals("record")) {
					// get the id
					String idString = advtag.getAttribute("id");
					if (idString == null) {
						// throw exception
						CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "winparse");
						throw new Exception("No id for record");
					}
					int id = Integer.parseInt(idString);
					adv = new WinAdvisory(id);
				} else {
					adv.setAttribute(advtag.getTag(), advtag.getValue());
				}
			}
	    } // end of while loop
		in.close();

		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "winparse");
		return advs;	
	}
	
	
	/**
    *  
    * Parse a tag and return the results in an AdvisoryTag object
    * 
    */
	
    public AdvisoryTag parseTag(String tag) throws Exception
	{
	    CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "parseTag");
		AdvisoryTag advtag = new AdvisoryTag();
		
		int spaceIndex;
		String line = tag;
		
		spaceIndex = line.indexOf(' ');
		if (spaceIndex < 0) 
		{
			// no more
			advtag.setTag(tag);
		} 
		else 
		{
			// more to come
			advtag.setTag(line.substring(0, spaceIndex).trim());
			// Each step takes the next name up to '=' and the value between the next two quotes.
			// For a="1" b="2" this gives a=1, then b=2.
			line = line.substring(spaceIndex).trim();
			
			while (line.length() > 0) 
			{
				int equalIndex = line.indexOf('=');
				int firstQuote = line.indexOf('"');
				if (equalIndex < 0 || firstQuote < 0) 
				{
					// throw exception
					throw new Exception(new FixMessageFormat(labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
				}
				if ((firstQuote + 1) == line.length()) 
				{
					// throw exception
					CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parseTag");
					throw new Exception(new FixMessageFormat(labels.getString("badParseOfLine"), locale).format(new Object[] { line }));
				}
				// With no closing quote, nextQuote is -1 and substring throws
				// StringIndexOutOfBoundsException.
				int nextQuote = line.indexOf('"', firstQuote + 1);
				String attr = line.substring(0, equalIndex).trim();
				String value = line.substring(firstQuote + 1, nextQuote);
				line = line.substring(nextQuote + 1);
				advtag.setAttribute(attr, value);
			}
		}
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "parseTag");
		return advtag;
	}

	// The revision
	private static final String revision = " @(#)58  1.5  src/java/com/ibm/jac/modules/seclivefeed/AdvisoryFeedParser.java, hc, scm5110, 090727a  6/30/09  02:57:42";

	public static final String COPYRIGHT ="Licensed Materials - Property of IBM\n\n"+
	"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"+
	"US Government Users Restricted Rights - Use, duplication or disclosure\n"+
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

}
