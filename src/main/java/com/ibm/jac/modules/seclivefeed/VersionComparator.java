/*
 * Orders version strings made of '-' separated release groups, each a '.' separated list of parts.
 * compare walks the groups pairwise and passes each pair to comparePieces, which walks the parts
 * pairwise and passes each pair to compareParts; that splits a part into runs of digits and
 * non-digits. A side that runs out early is padded with "0", so "1.1" equals "1.1.0" and "2"
 * equals "2-0". Only the sign of a result counts, since magnitudes can exceed one.
 */
package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.server.BootStrap;
import com.ibm.jac.utils.CommonLog;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Raw Comparator: both arguments must be Strings, because compare casts them without a check.
 */
public class VersionComparator implements Comparator {

	private static final String CLASS_NAME = VersionComparator.class.getName();
	private static final String RELEASE_SEPARATORS = "-";
    private static final String VERSION_SEPARATORS = ".";
    private static final String DEFAULT_VER = "0";

    public VersionComparator(){
        
    }
     /*
      * Release information ................
      Compares the '-' separated release groups one by one; a missing
      group counts as the default version.
     */
    public int compare(Object obj1, Object obj2){
    	CommonLog.entry(BootStrap.traceLogger, CLASS_NAME, "compare");
        int ret = 0;
        // StringTokenizer drops empty tokens, so "1--2" splits into the same groups as "1-2".
        StringTokenizer m1 = new StringTokenizer((String)obj1, RELEASE_SEPARATORS);
        StringTokenizer m2 = new StringTokenizer((String)obj2, RELEASE_SEPARATORS);

        // Ends when a pair of groups differs or both sides are empty; a padded group is compared
        // as is, so "1" against "1-a" is positive because a digit run beats a letter run.
        while(ret == 0)  {
            String group1;
            String group2;
            if (m1.hasMoreTokens()) {
                group1 = m1.nextToken();  

                if (m2.hasMoreTokens()) {
                    group2 = m2.nextToken();  
                }
                else{
                    group2 = DEFAULT_VER;
                }
            }
            else {
                if (!m2.hasMoreTokens()) {
                    break;
                }
                group2 = m2.nextToken();
                group1 = DEFAULT_VER;
            }

            ret = comparePieces(group1, group2);
        }

        CommonLog.exit(BootStrap.traceLogger, CLASS_NAME, "compare");
        return ret;
    }
	
     /*
      * Version information ................
     Rating system :
                 1.1.1 > 1.1.0
                 1.1.0 > 1.0.6
                 1.0.6 > 1.0.5
                 1.0.5 > 1.0.4
                 1.0.4 > 1.0.1        
      
     */
    private int comparePieces(String versionOne, String versionTwo){
       int ret = 0;
       StringTokenizer g1 = new StringTokenizer(versionOne, VERSION_SEPARATORS);
       StringTokenizer g2 = new StringTokenizer(versionTwo, VERSION_SEPARATORS);
       // sign of the side that ran out of parts, or 0
       int defaultVer = 0;
       while(ret == 0) {
            String firstVal;
            String secondVal;

            if (g1.hasMoreTokens()) {
                firstVal = g1.nextToken();

                if (g2.hasMoreTokens()) {
                    secondVal = g2.nextToken();
                }
                else{
                    secondVal = DEFAULT_VER;
                    // Records that the second side is shorter; after the loop this sign replaces
                    // whatever the part comparison returned.
                    defaultVer = 1;
                }
            }
            else{
                if (!g2.hasMoreTokens()) {
                    // Reached only while every earlier part matched, so ret is 0 here.
                    return ret;
                }
                secondVal = g2.nextToken();
                firstVal = DEFAULT_VER;
                defaultVer = -1;
            }
            // When a padded part decides, defaultVer overrides the result: "1.1" against "1.1.a"
            // compares "0" with "a", which alone gives 1, but the shorter side loses and the
            // result becomes -1.
            ret = compareParts(firstVal, secondVal);
        }

       if (defaultVer != 0)    //1.1 = 1.1.0, otherwise the longer version decides
           ret = defaultVer;  
       
       return ret;
    }

    /**
     * A digit run sorts above a non-digit run, digit runs compare as numbers, and non-digit runs
     * compare by character code, with a longer run beating its own prefix; if all shared runs tie,
     * the side with characters left is larger.
     */
    private int compareParts(String firstGroup, String secondGroup) {
       char[] ch1 = firstGroup.toCharArray();
       char[] ch2 = secondGroup.toCharArray();

       int i1 = 0, i2 = 0;
       int len1 = ch1.length;
       int len2 = ch2.length;

       while (i1 < len1 && i2 < len2) {
           if (Character.isDigit(ch1[i1])) {

               if (!Character.isDigit(ch2[i2])) return 1;

               //get next int
               int j1 = i1 + 1;
               for (; j1 < len1; j1++) {
                   if (!Character.isDigit(ch1[j1]))
                       break;
               }

               int j2 = i2 + 1;
               for (; j2 < len2; j2++) {
                   if (!Character.isDigit(ch2[j2]))
                       break;
               }
               // Skips leading zeros but keeps the last digit, so "007" compares as "7" and "0"
               // stays "0".
               while (ch1[i1] == '0' && i1 + 1 < j1) {
                   i1++;
               }
               while (ch2[i2] == '0' && i2 + 1 < j2) {
                   i2++;
               }

               // Without leading zeros a longer run is the larger number, so no parsing is needed
               // and long runs cannot overflow; "010" against "9" gives lengths 2 and 1 and
               // returns 1.
               if ((j1 - i1) != (j2 - i2)) return (j1 - i1) - (j2 - i2);

               // same number of digits, compare them one by one
               while (i1 < j1 && i2 < j2) {
                   if (ch1[i1] != ch2[i2]) {
                       return ch1[i1] - ch2[i2];
                   }
                   i1++;
                   i2++;
               }

               i1 = j1;
               i2 = j2;

           }
           else {
               //we got non-digits

               if (Character.isDigit(ch2[i2])) return -1;

               int j1 = i1 + 1;
               for (; j1 < len1; j1++) {
                   if (Character.isDigit(ch1[j1]))
                       break;
               }
               int j2 = i2 + 1;
               for (; j2 < len2; j2++) {
                   if (Character.isDigit(ch2[j2]))
                       break;
               }

               // Compares up to the shorter run; if one is a prefix of the other, the check below
               // returns the difference in remaining length, so "ab" against "abc" gives -1.
               while (i1 < j1 && i2 < j2) {
                   if (ch1[i1] != ch2[i2]) {
                       return ch1[i1] - ch2[i2];
                   }
                   i1++;
                   i2++;
               }
               if ((j1 - i1) != (j2 - i2))
                   return (j1 - i1) - (j2 - i2);

               i1 = j1;
               i2 = j2;

           }

       }

       // Reached when all shared runs are equal: "1a" against "1" leaves one character on the
       // first side and returns 1.
       if (len1 - i1 > len2 - i2) {
           return 1;
       }
       else if (len1 - i1 < len2 - i2) {
           return -1;
       }
       else {

           return 0;
       }
   }
}
