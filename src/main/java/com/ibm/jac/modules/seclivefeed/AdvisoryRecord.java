/*
 * Holds one parsed tag as a mutable bean: its name, an optional text value, a map of attributes
 * and a flag marking a closing tag. Each setter and getter writes one entry-exit trace record, and
 * toString renders the whole state for logging.
 */
package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;

import java.util.HashMap;
import java.util.Iterator;

public class AdvisoryRecord {

	private String tag = null;
	
	private String value = null;

	/**
	 * Keys are attribute names; setting the same name again replaces the earlier value, and
	 * getAttribute returns null for a name never set.
	 */
	private HashMap attrs = new HashMap();

	/**
	 * Starts false and can only be turned on; no method clears it.
	 */
	private boolean isClosing = false;
	
	private static final String CLASS_NAME = "com.ibm.jac.modules.seclivefeed.AdvisoryRecord";

	public void setTag(String tag) {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "setTag");
		this.tag = tag;
	}
	
	public void setValue(String value) {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "setValue");
		this.value = value;
	}
	
	public void setAttribute(String attr, String value) {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "setAttribute");
		attrs.put(attr, value);
	}
	
	public void setClosing() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "setClosing");
		isClosing = true;
	}
	
	public String getTag() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getTag");
		return tag;
	}
	
	public String getValue() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getValue");
		return value;
	}
	
	public String getAttribute(String attr) {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getAttribute");
		return (String)attrs.get(attr);
	}
	
	/**
	 * Returns the live map, so changes a caller makes to it show up in this record.
	 */
	public HashMap getAttributes() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getAttributes");
		return attrs;
	}
	
	public boolean getClosing() {
		CommonLog.entryExit(BootStrap.traceLogger, CLASS_NAME, "getClosing");
		return isClosing;
	}
	
	/**
	 * Example: tag feed with attribute id=7 and no value gives "tag=[feed]  attrs=[{id=7}]
	 * value=[null]"; the attrs part is left out when the map is empty, and several attributes
	 * appear in HashMap iteration order, not insertion order.
	 */
	public String toString() {
		CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "toString");
		StringBuffer sb = new StringBuffer();
		sb.append("tag=[").append(tag).append("]");
		if (attrs.size() > 0) {
			sb.append("  attrs=[");
			boolean first = true;
			Iterator attrsI = attrs.keySet().iterator();
			while (attrsI.hasNext()) {
				String attrName = (String)attrsI.next();
				String attrValue = (String)attrs.get(attrName);
				// The first flag puts ", " only between entries, never before the first one.
				if (!first) {
					sb.append(", ");
				} else {
					first = false;
				}
				sb.append("{").append(attrName).append("=").append(attrValue).append("}");
			}
			sb.append("]");
		}
		sb.append("  value=[").append(value).append("]");
		CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "toString");
		return sb.toString();
	}

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n"+
		"Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"+
		"US Government Users Restricted Rights - Use, duplication or disclosure\n"+
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

}
