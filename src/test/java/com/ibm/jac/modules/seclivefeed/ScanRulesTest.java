package com.ibm.jac.modules.seclivefeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
    return Integer.signum( new VersionComparator().compare( one, two ) );
  }

  @Test
  public void versionsCompareByTheirParts()
  {
    assertEquals( 1, sign( "10", "9" ) );
    assertEquals( 0, sign( "1.007", "1.7" ) );
    assertEquals( 0, sign( "1.1", "1.1.0" ) );
    assertEquals( -1, sign( "1.1", "1.1.1" ) );
    assertEquals( 1, sign( "1.1", "1.a" ) );
    assertEquals( -1, sign( "1.0a", "1.0b" ) );
    assertEquals( 1, sign( "1.0-10", "1.0-9" ) );
    assertEquals( 0, sign( "1.0", "1.0-0" ) );
    assertEquals( 1, sign( "2.0-1", "1.9-9" ) );
  }

  private static Advisory advisory( int id, String os, String osver, String arch, String pkgver )
  {
    return new Advisory( new Integer( id ), null, null, null, null, arch, os, osver, "bash", pkgver, null, null );
  }

  /**
   * The advisory ids the tree warns a Linux client of, that has bash at the given level.
   */
  private static ArrayList warnedIds( AttackTree tree, String osver, String arch, String level )
  {
    HashMap pkgs = new HashMap();
    pkgs.put( "bash", level );
    ArrayList ids = new ArrayList();
    ArrayList warnings = tree.scan( "Linux", osver, arch, pkgs );
    for( int i = 0; i < warnings.size(); ++i ) {
      ids.addAll( (ArrayList)((Object[])warnings.get( i ))[ 2 ] );
    }
    return ids;
  }

  @Test
  public void advisoriesForAllVersionsAndArchsReachEveryClient()
  {
    AttackTree tree = new AttackTree();
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] {
      advisory( 1, "Linux", "ALL", "ALL", "3.0-1" ),
      advisory( 2, "Linux", "5", "x86_64", "3.1-1" ) } ) ) );

    assertEquals( Arrays.asList( new Integer[] { new Integer( 1 ) } ), warnedIds( tree, "7", "s390", "2.0-1" ) );
    assertEquals( 2, warnedIds( tree, "5", "x86_64", "2.0-1" ).size() );
    assertEquals( 0, warnedIds( tree, "5", "x86_64", "3.1-1" ).size() );
  }

  @Test
  public void addNodesReplacesTheTreeAndAddNodeAddsToIt()
  {
    AttackTree tree = new AttackTree();
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] { advisory( 1, "Linux", "5", "x86_64", "3.0-1" ) } ) ) );
    tree.addNodes( new ArrayList( Arrays.asList( new Advisory[] { advisory( 2, "Linux", "5", "x86_64", "3.1-1" ) } ) ) );
    assertEquals( Arrays.asList( new Integer[] { new Integer( 2 ) } ), warnedIds( tree, "5", "x86_64", "2.0-1" ) );

    tree.addNode( advisory( 3, "Linux", "5", "x86_64", "3.2-1" ) );
    assertEquals( 2, warnedIds( tree, "5", "x86_64", "2.0-1" ).size() );
  }
}
