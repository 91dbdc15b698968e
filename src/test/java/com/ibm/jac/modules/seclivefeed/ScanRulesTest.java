/*
 * Tests how VersionComparator orders package levels, and which advisories an AttackTree reports
 * for a client. The tree is filled with addNodes or addNode and is then asked, through scan,
 * scanSun and scanHP, about a client's OS, OS version, architecture and installed levels. The
 * helpers build advisories that set only those fields, and they reduce each scan result to the
 * advisory ids it names. Each scan result is a list of Object arrays whose third element is a list
 * of ids.
 */
package com.ibm.jac.modules.seclivefeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules the client scan rests on: how levels compare, and which advisories the attack tree
 * holds for a client.
 */
public class ScanRulesTest
{
  private static int sign( String one, String two )
  {
    // signum reduces compare to -1, 0 or 1, so the asserts do not depend on the size of the
    // difference.
    return Integer.signum( new VersionComparator().compare( one, two ) );
  }

  @Test
  public void versionsCompareByTheirParts()
  {
    // Parts compare as numbers: 10 is above 9, though "10" sorts below "9" as text.
    assertEquals( 1, sign( "10", "9" ) );
    // Leading zeros do not count: 007 equals 7.
    assertEquals( 0, sign( "1.007", "1.7" ) );
    // A missing trailing part counts as 0.
    assertEquals( 0, sign( "1.1", "1.1.0" ) );
    assertEquals( -1, sign( "1.1", "1.1.1" ) );
    // A numeric part ranks above a letter part.
    assertEquals( 1, sign( "1.1", "1.a" ) );
    assertEquals( -1, sign( "1.0a", "1.0b" ) );
    // The release after the dash also compares as a number: 10 is above 9.
    assertEquals( 1, sign( "1.0-10", "1.0-9" ) );
    // A missing release equals release 0.
    assertEquals( 0, sign( "1.0", "1.0-0" ) );
    // The version decides before the release: 2.0 is above 1.9, although release 1 is below 9.
    assertEquals( 1, sign( "2.0-1", "1.9-9" ) );
  }

  private static Advisory advisory( int id, String os, String osver, String arch, String pkg, String pkgver )
  {
    // Only the id, architecture, OS, OS version, package and level are set; every other field is
    // null.
    return new Advisory( new Integer( id ), null, null, null, null, arch, os, osver, pkg, pkgver, null, null );
  }

  private static Advisory advisory( int id, String os, String osver, String arch, String pkgver )
  {
    return advisory( id, os, osver, arch, "bash", pkgver );
  }

  /**
   * The advisory ids of the warnings.
   */
  private static ArrayList ids( ArrayList warnings )
  {
    ArrayList ids = new ArrayList();
    for( int i = 0; i < warnings.size(); ++i ) {
      // Element 2 of each warning is the list of ids. The ids of all warnings are joined into one
      // list.
      ids.addAll( (ArrayList)((Object[])warnings.get( i ))[ 2 ] );
    }
    return ids;
  }

  /**
   * The advisory ids the tree warns a Linux client of, that has bash at the given level.
   */
  private static ArrayList warnedIds( AttackTree tree, String osver, String arch, String level )
  {
    HashMap pkgs = new HashMap();
    pkgs.put( "bash", level );
    return ids( tree.scan( "Linux", osver, arch, pkgs ) );
  }

  @Test
  public void advisoriesForAllVersionsAndArchsReachEveryClient()
  {
    AttackTree tree = new AttackTree();
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] {
      advisory( 1, "Linux", "ALL", "ALL", "3.0-1" ),
      advisory( 2, "Linux", "5", "x86_64", "3.1-1" ) } ) ) );

    // A client on version 7 and s390 matches only advisory 1, which names ALL for both version and
    // architecture.
    assertEquals( Arrays.asList( new Integer[] { new Integer( 1 ) } ), warnedIds( tree, "7", "s390", "2.0-1" ) );
    // Level 2.0-1 is below both 3.0-1 and 3.1-1, so a 5/x86_64 client is warned of both
    // advisories.
    assertEquals( 2, warnedIds( tree, "5", "x86_64", "2.0-1" ).size() );
    // At 3.1-1 the client is level with one advisory and above the other, so an equal level brings
    // no warning.
    assertEquals( 0, warnedIds( tree, "5", "x86_64", "3.1-1" ).size() );

    // The same package under the client's version and under ALL, at one level and at another
    tree.addNode( advisory( 3, "Linux", "ALL", "x86_64", "3.2-1" ) );
    tree.addNode( advisory( 4, "Linux", "5", "ALL", "3.1-1" ) );
    // Each of the four advisories is reported: one under the exact version and architecture, and
    // the others under ALL in one or both places, all for the same package.
    assertEquals( 4, warnedIds( tree, "5", "x86_64", "2.0-1" ).size() );
  }

  @Test
  public void scansLeaveTheTreeAsItWasBuilt()
  {
    AttackTree tree = new AttackTree();
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] {
      advisory( 1, "Linux", "5", "ALL", "bash", "3.0-1" ),
      advisory( 2, "Linux", "ALL", "x86_64", "zlib", "1.0-1" ),
      advisory( 3, "SunOS", "5.9", "ALL", "111111", "111111-01" ),
      advisory( 4, "SunOS", "Unbundled", "sparc", "222222", "222222-01" ),
      advisory( 5, "HP-UX", "11.23", "ALL", "PHSS_1", "PHSS_1" ),
      advisory( 6, "HP-UX", "ALL", "ia64", "PHSS_2", "PHSS_2" ) } ) ) );
    HashMap pkgs = new HashMap();
    pkgs.put( "bash", "2.0-1" );
    // zlib at 2.0-1 is above advisory 2's 1.0-1, so only bash can bring a warning, and only on
    // version 5.
    pkgs.put( "zlib", "2.0-1" );
    HashMap none = new HashMap();
    List bash = Arrays.asList( new Integer[] { new Integer( 1 ) } );
    List sun = Arrays.asList( new Integer[] { new Integer( 4 ) } );
    List hp = Arrays.asList( new Integer[] { new Integer( 6 ) } );

    assertEquals( 0, tree.scan( "Linux", "7", "x86_64", pkgs ).size() );
    assertEquals( bash, ids( tree.scan( "Linux", "5", "x86_64", pkgs ) ) );
    // Repeating the version 7 scan after the version 5 scan still finds nothing. Scanning one
    // client leaves no trace that a later client sees.
    assertEquals( 0, tree.scan( "Linux", "7", "x86_64", pkgs ).size() );

    // With empty patch maps every matching patch counts as missing. On 5.10 only advisory 4, filed
    // under Unbundled for sparc, applies.
    assertEquals( sun, ids( tree.scanSun( "SunOS", "5.10", "sparc", none, none ) ) );
    assertEquals( 2, tree.scanSun( "SunOS", "5.9", "sparc", none, none ).size() );
    // The 5.9 scan before this one did not change what 5.10 sees.
    assertEquals( sun, ids( tree.scanSun( "SunOS", "5.10", "sparc", none, none ) ) );

    // 11.23 on ia64 matches both advisory 5 (ALL architectures) and advisory 6 (ALL versions);
    // 11.31 matches only advisory 6.
    assertEquals( 2, tree.scanHP( "HP-UX", "11.23", "ia64", none, none ).size() );
    assertEquals( hp, ids( tree.scanHP( "HP-UX", "11.31", "ia64", none, none ) ) );
  }

  @Test
  public void addNodesReplacesTheTreeAndAddNodeAddsToIt()
  {
    AttackTree tree = new AttackTree();
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] { advisory( 1, "Linux", "5", "x86_64", "3.0-1" ) } ) ) );
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] { advisory( 2, "Linux", "5", "x86_64", "3.1-1" ) } ) ) );
    // Only advisory 2 is left, because addNodes dropped what the first call put in.
    assertEquals( Arrays.asList( new Integer[] { new Integer( 2 ) } ), warnedIds( tree, "5", "x86_64", "2.0-1" ) );

    tree.addNode( advisory( 3, "Linux", "5", "x86_64", "3.2-1" ) );
    // addNode kept advisory 2 and added advisory 3 beside it.
    assertEquals( 2, warnedIds( tree, "5", "x86_64", "2.0-1" ).size() );
  }
}
