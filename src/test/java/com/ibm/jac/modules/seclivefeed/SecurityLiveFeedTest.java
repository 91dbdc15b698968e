/*
 * Runs the module as ModuleFixture starts it, on the feeds of src/test/data. The test writes
 * client rows into the JAC_DATA tables and posts one message per client through JACEventManager.
 * The tests then read ADVISORIES, WINADVISORIES and CLIENT_WARNINGS. Setup happens once, in
 * startAndPostMessages, and the tests only read. assertWarnings polls, because warnings are
 * written as the scanner works through the posted clients.
 */
package com.ibm.jac.modules.seclivefeed;

import com.ibm.jac.Message;
import com.ibm.jac.server.JACEventManager;
import com.ibm.jac.server.MessageProcessorEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The module as the host runs it: started on the feeds of src/test/data, then told of client
 * messages. The scanner wakes every 30 seconds, so every message is posted at once and the
 * results are awaited once.
 */
public class SecurityLiveFeedTest
{
  @BeforeClass
  public static void startAndPostMessages()
    throws Exception
  {
    // The module is started before any rows or messages, so the posts below reach a running
    // module.
    ModuleFixture.start();

    // 1: Linux, two installed levels of openssl
    platform( 1, "x86_64", "Linux", "5" );
    // Client 1 has openssl 1.0.2-7 and 1.0.1-3, and its warnings report the higher level, 1.0.2-7.
    row( "SEC_PKGSV2", 1, "openssl", "1.0.2", "7" );
    row( "SEC_PKGSV2", 1, "openssl", "1.0.1", "3" );
    // No GENERIC advisory names zlib, so this row brings no warning.
    row( "SEC_PKGSV2", 1, "zlib", "1.2.3", "1" );
    // 2: SunOS, 500000 older than the feed's, 200000 and 300001 missing
    platform( 2, "sparc", "SunOS", "5.9" );
    // The SUN feed holds 500000-04, so installed 500000-02 is older and is warned of at that
    // level.
    row( "SEC_PATCHESV2", 2, "500000", "500000", "02" );
    // 200001 is at the feed's own level 200001-01, so it brings no warning.
    row( "SEC_PATCHESV2", 2, "200001", "200001", "01" );
    // 3: HP-UX, PHSS_30001 missing
    platform( 3, "ia64", "HP-UX", "11.23" );
    // The feed holds PHSS_30001 and PHSS_30003, and only 30003 is installed.
    row( "SEC_PATCHESV2", 3, "PHSS_30003", "PHSS_30003", "1" );
    // 4: Linux, nothing to upgrade
    platform( 4, "x86_64", "Linux", "6" );
    // Only advisory 103 (ALL ALL, 1.0.3-1) fits a version 6 client, and 1.0.3-2 is above it.
    row( "SEC_PKGSV2", 4, "openssl", "1.0.3", "2" );
    // 7: AIX, an older package level
    platform( 7, "ppc", "AIX", "5.3" );
    row( "SEC_PKGSV2", 7, "bos.net.tcp.client", "5.3.0", "10" );
    // 5: no platform row
    row( "SEC_PKGSV2", 5, "openssl", "1.0.1", "1" );
    // 6: as client 1, but its message is for another table
    platform( 6, "x86_64", "Linux", "5" );
    // At 1.0.1-1 this client would be warned like client 1, but its message names SEC_PATCHESV2.
    row( "SEC_PKGSV2", 6, "openssl", "1.0.1", "1" );

    // The scanner takes the newest target first: client 1, posted first, is scanned last.
    int[] clients = { 1, 2, 3, 4, 7, 5 };
    for( int i = 0; i < clients.length; ++i ) {
      post( clients[ i ], "SEC_PKGSV2" );
    }
    post( 6, "SEC_PATCHESV2" );
    // Client 1 is scanned last, so its two warning rows mark the end of the run. waitForRows gives
    // up after about a minute and returns whatever rows exist by then.
    ModuleFixture.waitForRows( "select * from JAC_SECLIVEFEED.CLIENT_WARNINGS where CLI_ID=1", 2 );
  }

  private static void platform( int cli, String arch, String os, String version )
    throws Exception
  {
    ModuleFixture.update( "insert into JAC_DATA.SEC_PLATFORM_INFOV2 values (" + cli + ",'"
                          + arch + "','" + os + "','" + version + "')" );
  }

  private static void row( String table, int cli, String name, String version, String release )
    throws Exception
  {
    ModuleFixture.update( "insert into JAC_DATA." + table + " values (" + cli + ",'" + name
                          + "','" + version + "','" + release + "')" );
  }

  private static void post( int cli, String table )
  {
    // messagePostProcess hands the event to each registered listener before it returns.
    JACEventManager.messagePostProcess( new MessageProcessorEvent( new Message( new Integer( cli ), table ) ) );
  }

  private static void assertRows( String sql, String[] expected )
    throws Exception
  {
    assertEquals( Arrays.asList( expected ), ModuleFixture.rows( sql ) );
  }

  private static void assertWarnings( int cli, String[] expected )
    throws Exception
  {
    String sql = "select ADVISORY_ID, PACKAGE, PACKAGE_LEVEL from JAC_SECLIVEFEED.CLIENT_WARNINGS"
      + " where CLI_ID=" + cli + " order by ADVISORY_ID";
    // For an empty expectation the count is 0, so waitForRows returns at once. The checks for
    // clients 5 and 6 rely on the wait at startup, which lets client 1 finish first.
    assertEquals( Arrays.asList( expected ), ModuleFixture.waitForRows( sql, expected.length ) );
  }

  @Test
  public void genericFeedIsStoredUnderItsName()
    throws Exception
  {
    assertRows( "select ADVISORY_ID, OS, OSVER, ARCH, PACKAGE, PACKAGEVER, ISSUED from JAC_SECLIVEFEED.ADVISORIES"
                + " where FEED='GENERIC' order by ADVISORY_ID",
                new String[] { "101 Linux 5 x86_64 openssl 1.0.2-5 2006-01-10",
                               "102 Linux 5 x86_64 openssl 1.0.2-9 2006-02-10",
                               "103 Linux ALL ALL openssl 1.0.3-1 2006-03-10",
                               "104 AIX 5.3 ppc bos.net.tcp.client 5.3.0.20 2006-04-10" } );
  }

  @Test
  public void sunFeedLeavesOutObsoletedPatches()
    throws Exception
  {
    assertRows( "select PACKAGE, PACKAGEVER from JAC_SECLIVEFEED.ADVISORIES where FEED='SUN' order by PACKAGEVER",
                new String[] { "200000 200000-01", "200001 200001-01", "300000 300000-01",
                               "300001 300001-01", "500000 500000-04" } );
  }

  @Test
  public void hpFeedLeavesOutObsoletedRecords()
    throws Exception
  {
    assertRows( "select PACKAGE, OSVER from JAC_SECLIVEFEED.ADVISORIES where FEED='HP-UX' order by PACKAGE",
                new String[] { "PHSS_30001 11.23", "PHSS_30003 11.23" } );
  }

  @Test
  public void windowsFeedFillsWinAdvisories()
    throws Exception
  {
    // Only the two Windows records land in this table.
    assertRows( "select ADVISORY_ID, VENDORID, HOTFIXID, OSVER from JAC_SECLIVEFEED.WINADVISORIES order by ADVISORY_ID",
                new String[] { "301 MS06-001 KB912919 XP", "302 MS06-002 KB908519 2000" } );
  }

  @Test
  public void linuxClientIsWarnedOfEachAdvisoryAboveItsHigherLevel()
    throws Exception
  {
    // Client 1's higher level is 1.0.2-7. Advisory 101 (1.0.2-5) is below it and brings no
    // warning, while 102 (1.0.2-9) and 103 (1.0.3-1) are above it.
    assertWarnings( 1, new String[] { "102 openssl 1.0.2-7", "103 openssl 1.0.2-7" } );
  }

  @Test
  public void aixClientLevelJoinsVersionAndReleaseWithADot()
    throws Exception
  {
    assertWarnings( 7, new String[] { "104 bos.net.tcp.client 5.3.0.10" } );
  }

  @Test
  public void sunClientIsWarnedOfOlderAndMissingPatches()
    throws Exception
  {
    // Missing patches carry the word Missing as their level. The older patch carries the client's
    // own level, 500000-02.
    assertWarnings( 2, new String[] { "1 200000 Missing", "5 300001 Missing", "7 500000 500000-02" } );
  }

  @Test
  public void hpClientIsWarnedOfMissingPatch()
    throws Exception
  {
    assertWarnings( 3, new String[] { "201 PHSS_30001 Missing" } );
  }

  @Test
  public void clientWithNothingToUpgradeComplies()
    throws Exception
  {
    // A client with nothing to upgrade still gets one row, with id 0 and Complied as both package
    // and level.
    assertWarnings( 4, new String[] { "0 Complied Complied" } );
  }

  @Test
  public void clientWithoutPlatformGetsNoWarnings()
    throws Exception
  {
    // Without a platform row the client gets no row at all, not even a Complied one.
    assertWarnings( 5, new String[ 0 ] );
  }

  @Test
  public void messageForAnotherTableIsIgnored()
    throws Exception
  {
    assertWarnings( 6, new String[ 0 ] );
  }
}
