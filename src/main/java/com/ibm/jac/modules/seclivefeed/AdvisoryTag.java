/*
 * Holds one tag read from an advisory document: its name, its text value, its attributes and
 * whether it was a closing tag. A parser fills it through the setters, readers use the getters,
 * and toString renders all of it for logging.
 */
package com.ibm.jac.modules.seclivefeed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Tag object, as parsed out of an advisory
 * document.
 */
public class AdvisoryTag
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	    + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)61  1.2  src/java/com/ibm/jac/modules/seclivefeed/AdvisoryTag.java, hc, scm5110, 060628a  6/27/06  09:24:30 ";
    private String tag = null;
    private String value = null;
    /**
     * Maps attribute names to values; a later setAttribute with the same name replaces the earlier
     * value.
     */
    private HashMap attrs = null;
    private boolean isClosing = false;

    public AdvisoryTag()
    {
        tag = null;
        value = null;
        attrs = new HashMap();
        isClosing = false;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setAttribute(String attr, String value)
    {
        attrs.put(attr, value);
    }

    public void setClosing()
    {
        isClosing = true;
    }

    public String getTag()
    {
        return tag;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Returns null when the attribute was never set.
     */
    public String getAttribute(String attr)
    {
        return (String) attrs.get(attr);
    }

    /**
     * Returns the live map, so changes the caller makes show up in this tag.
     */
    public HashMap getAttributes()
    {
        return attrs;
    }

    public boolean getClosing()
    {
        return isClosing;
    }

    /**
     * Builds text such as tag=[a]  attrs=[{x=1}, {y=2}]  value=[null]. The attrs part is left out
     * when there are no attributes, and attribute order follows the HashMap.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("tag=[").append(tag).append("]");
        if (attrs.size() > 0)
        {
            sb.append("  attrs=[");
            boolean first = true;
            Iterator attrsI = attrs.keySet().iterator();
            String attrName, attrValue;
            while (attrsI.hasNext())
            {
                attrName = (String) attrsI.next();
                attrValue = (String) attrs.get(attrName);
                if (!first)
                {
                    sb.append(", ");
                }
                else
                {
                    first = false;
                }
                sb.append("{").append(attrName).append("=").append(attrValue).append("}");
            }
            sb.append("]");
        }
        sb.append("  value=[").append(value).append("]");
        return sb.toString();
    }
}
