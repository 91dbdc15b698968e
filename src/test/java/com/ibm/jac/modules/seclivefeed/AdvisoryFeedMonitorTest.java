/*
 * Tests feed monitoring against the module started by ModuleFixture, with feed files written into
 * a temporary folder. The monitor tests add AdvisoryFeed objects to an AdvisoryFeedMonitor, call
 * checkFeeds, and read back the ADVISORIES rows stored under each feed name. The other tests call
 * AdvisoryFeed.changed, AdvisoryFeedIni.load and AdvisoryFeedParser.parse directly. All tests
 * share ModuleFixture's database, so each test uses its own feed names to keep its rows apart.
 */
package com.ibm.jac.modules.seclivefeed;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the feed monitoring rests on: when a feed is parsed again, what a parse stores, and
 * what feeds.ini and the parser refuse.
 */
public class AdvisoryFeedMonitorTest
{
  /**
   * Gives each test fresh files, which are removed after the test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File write( File file, String text )
    throws Exception
  {
    FileWriter out = new FileWriter( file );
    out.write( text );
    out.close();
    return file;
  }

  /**
   * A feed with one well-formed record. For example, feed(901) gives record id 901, and the id is
   * the only part that differs between two feeds.
   */
  private static String feed( int id )
  {
    return "<feed>\n<record id=\"" + id + "\">\n<os>TestOS</os>\n<package>tmp</package>\n"
      + "<packagever>1.0-1</packagever>\n<date>2006-01-01</date>\n</record>\n</feed>\n";
  }

  private static ArrayList rows( String feedName )
    throws Exception
  {
    // The result holds the ids as strings, because ModuleFixture.rows joins each row's column
    // values as text.
    return ModuleFixture.rows( "select ADVISORY_ID from JAC_SECLIVEFEED.ADVISORIES where FEED='"
                               + feedName + "' order by ADVISORY_ID" );
  }

  @Test
  public void changedFeedReplacesItsRowsAndOtherFeedsStay()
    throws Exception
  {
    AdvisoryFeedMonitor monitor = new AdvisoryFeedMonitor( ModuleFixture.start() );
    File a = write( folder.newFile(), feed( 901 ) );
    monitor.addFeed( new AdvisoryFeed( "TMPA", a.getPath() ) );
    monitor.addFeed( new AdvisoryFeed( "TMPB", write( folder.newFile(), feed( 902 ) ).getPath() ) );
    // Both feeds are new, so this first check parses and stores both of them.
    monitor.checkFeeds();

    write( a, feed( 903 ) );
    // Moving the modification time ten seconds ahead makes the rewrite visible to a time-based
    // check, even if the rewrite fell within the file system's timestamp resolution.
    a.setLastModified( a.lastModified() + 10000 );
    monitor.checkFeeds();
    // Row 901 is gone and 903 replaced it, while TMPB's row 902 was not touched.
    assertEquals( Arrays.asList( new String[] { "903" } ), rows( "TMPA" ) );
    assertEquals( Arrays.asList( new String[] { "902" } ), rows( "TMPB" ) );
  }

  @Test
  public void failedParseIsRetriedOnceTheFileIsMended()
    throws Exception
  {
    AdvisoryFeedMonitor monitor = new AdvisoryFeedMonitor( ModuleFixture.start() );
    // The os element is never closed, so this feed cannot be parsed.
    File c = write( folder.newFile(), "<feed>\n<record id=\"904\">\n<os>TestOS\n</record>\n</feed>\n" );
    long stamp = c.lastModified();
    monitor.addFeed( new AdvisoryFeed( "TMPC", c.getPath() ) );
    monitor.checkFeeds();
    // The failed parse stored no rows for TMPC.
    assertEquals( 0, rows( "TMPC" ).size() );

    write( c, feed( 904 ) );
    // Putting back the old time makes the mended file look unchanged by its timestamp. A parse on
    // the next check can then only come from the earlier failure being remembered.
    c.setLastModified( stamp );
    monitor.checkFeeds();
    assertEquals( Arrays.asList( new String[] { "904" } ), rows( "TMPC" ) );
  }

  @Test
  public void digestCheckSeesContentNotTimestamp()
    throws Exception
  {
    File f = write( folder.newFile(), feed( 1 ) );
    AdvisoryFeed digestFeed = new AdvisoryFeed( "D", f.getPath(), AdvisoryFeed.CHECK_DIGEST );
    // The first call has no earlier digest to compare against, so it reports a change.
    assertTrue( digestFeed.changed() );
    write( f, feed( 1 ) );
    f.setLastModified( f.lastModified() + 10000 );
    // The content is the same and only the time moved, so a digest check sees no change.
    assertFalse( digestFeed.changed() );
    write( f, feed( 2 ) );
    // The content changed, and no time change is needed for the digest check to see it.
    assertTrue( digestFeed.changed() );
  }

  @Test
  public void invalidCheckMethodThrowsTheBundleMessage()
  {
    try {
      // 7 is not one of the checking methods. The refusal's message must be the bundle text
      // itself.
      new AdvisoryFeed( "X", "x.xml", 7 );
      fail();
    } catch( Exception e ) {
      assertEquals( ResourceBundle.getBundle( "com.ibm.jac.msg.ServerLabels" ).getString( "invalidFeedCheckingMethod" ),
                    e.getMessage() );
    }
  }

  @Test
  public void feedsIniPassesOverCommentsAndMalformedLines()
    throws Exception
  {
    // The lines are a comment, a blank line, a valid line, a line without a comma, a line with
    // three fields, and a line padded with spaces.
    File ini = write( folder.newFile(), "# LINUX,commented.xml\n\nLINUX,linux.xml\nno comma\nA,B,C\n SUN , sun.xml \n" );
    AdvisoryFeedIni feedIni = new AdvisoryFeedIni();
    feedIni.load( ini.getPath() );
    ArrayList feeds = feedIni.getFeeds();
    // Only the valid line and the padded line are kept, and the padded line's name and location
    // come back trimmed.
    assertEquals( 2, feeds.size() );
    assertEquals( "linux.xml", ((AdvisoryFeed)feeds.get( 0 )).getLocation() );
    assertEquals( "SUN", ((AdvisoryFeed)feeds.get( 1 )).getName() );
    assertEquals( "sun.xml", ((AdvisoryFeed)feeds.get( 1 )).getLocation() );
  }

  @Test
  public void parserRefusesMalformedRecords()
    throws Exception
  {
    // The four records are: an unclosed element, a closing tag that does not match its opening
    // tag, a record without an id, and an unknown element.
    String[] records = { "<record id=\"1\">\n<os>Linux\n</record>",
                         "<record id=\"1\">\n<os>Linux</osver>\n</record>",
                         "<record>\n<os>Linux</os>\n</record>",
                         "<record id=\"1\">\n<colour>red</colour>\n</record>" };
    for( int i = 0; i < records.length; ++i ) {
      File f = write( folder.newFile(), "<feed>\n" + records[ i ] + "\n</feed>\n" );
      try {
        new AdvisoryFeedParser().parse( f.getPath(), "GENERIC", Advisory.DEFAULT );
        // fail throws an AssertionError, which is not an Exception. The catch below therefore does
        // not swallow it, and the message names the record that was accepted.
        fail( records[ i ] );
      } catch( Exception e ) {
        // refused
      }
    }
  }
}
