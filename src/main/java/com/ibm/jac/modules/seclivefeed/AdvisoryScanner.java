/*
 * Runs as a background thread that takes queued client ids and checks each client against the
 * advisory attack tree. Callers queue ids with addScanTarget and load advisories with
 * addAttackNode or addAttackNodes. run empties the queue, sleeps 30 seconds and repeats. For each
 * client, scanTarget reads platform, package and patch rows from the collector schema and picks
 * the AttackTree scan that matches the OS. It then rewrites that client's rows in the warning
 * table inside one transaction. The queue, the tree updates and each scan all lock this object's
 * monitor, so advisories cannot be reloaded through this class while a client is being scanned.
 */
package com.ibm.jac.modules.seclivefeed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Scan clients for packages and patches, check against attack tree,
 * and report warnings.
 */
public class AdvisoryScanner
        extends
            Thread
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)60  1.7  src/java/com/ibm/jac/modules/seclivefeed/AdvisoryScanner.java, hc, scm5110, 090811a  8/11/09  08:25:47 ";
    private SecurityLiveFeed parent;
    private AttackTree attackTree;
    /**
     * Pending client ids, guarded by this object's monitor and used as a stack, so the id added
     * last is scanned first.
     */
    private ArrayList scanTargets;
    /**
     * Collector tables read for each client, qualified by the collector schema the parent
     * supplies.
     */
    private static final String SEC_PKGS = "SEC_PKGSV2";
    private static final String SEC_PATS = "SEC_PATCHESV2";
    private static final String SEC_PLATFORM_INFO = "SEC_PLATFORM_INFOV2";

    public AdvisoryScanner(SecurityLiveFeed parent)
    {
        this.parent = parent;
        scanTargets = new ArrayList();
        attackTree = new AttackTree(this);
    }

    public void log(String msg)
    {
        parent.log(msg);
    }

    public void log(Exception e)
    {
        parent.log(e);
    }

    /**
     * Pops the newest queued id, or returns null when the queue is empty, which ends the inner
     * loop in run. Example: after adding 5, 7 and 9, the calls return 9, 7, 5 and then null.
     */
    private synchronized Integer getScanTarget()
    {
        Integer target = null;
        int index = scanTargets.size();
        if (index > 0)
        {
            target = (Integer) scanTargets.remove(index - 1);
        }
        return target;
    }

    /**
     * scan specified client for the presence of known
     * vulnerabilities.
     *
     * @param   cli_id            primary key for target clients
     *
     * @exception   SQLException  raised if any SQL errors occur
     */
    private synchronized void scanTarget(Integer cli_id)
            throws SQLException
    {
        // The platform fields stay null unless the client has a row in the platform table, and the
        // scan stops early if any of them is null.
        String arch = null;
        String os = null;
        String osver = null;
        // Maps each package or patch name to the highest level seen for that name across the
        // collector rows; these maps are what the attack tree is matched against.
        HashMap pkgs = new HashMap();
        HashMap pats = new HashMap();
        // The connection is borrowed from the parent and handed back by releaseConnection in the
        // finally block on every path, including the early return.
        Connection con = parent.getConnection();
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String collectorSchema = parent.getCollectorSchema();
        String advisorySchema = parent.getAdvisorySchema();
        String advisoryTable = parent.getAdvisoryTable();
        String warningSchema = parent.getWarningSchema();
        String warningTable = parent.getWarningTable();
        log("  Scanning client " + cli_id.toString());
        int update_count = 0;
        try
        {

            // The client id is appended as text into each statement; the insert leaves advisory
            // id, package and level as parameters 1 to 3.
            String plat_sql = "select ARCH, OS, VERSION from " + collectorSchema + "." + SEC_PLATFORM_INFO + " where CLI_ID=" + cli_id.toString();
            String pkg_sql = "select PACKAGE, VERSION, RELEASE from " + collectorSchema + "." + SEC_PKGS + " where CLI_ID=" + cli_id.toString();
            String pat_sql = "select PATCH, VERSION, RELEASE from " + collectorSchema + "." + SEC_PATS + " where CLI_ID=" + cli_id.toString();
            String remove_sql = "delete from " + warningSchema + "." + warningTable + " where cli_id=" + cli_id.toString();
            String insert_sql = "insert into " + warningSchema + "." + warningTable + " (CLI_ID,ADVISORY_ID,PACKAGE,PACKAGE_LEVEL)" + " values (" + cli_id.toString()
                    + ",?,?,?)";

            stmt = con.createStatement();
            rs = stmt.executeQuery(plat_sql);
            // Only the first platform row is read.
            if (rs.next())
            {
                arch = rs.getString("ARCH");
                os = rs.getString("OS");
                osver = rs.getString("VERSION");
            }
            rs.close();
            rs = stmt.executeQuery(pkg_sql);

            // Without full platform data there is nothing to match, so the method returns before
            // touching the warning table; auto-commit is still on, so finally does not roll back.
            if (arch == null | os == null | osver == null) return;

            String pkg;
            String pkgver;
            String pkgrel;
            VersionComparator vc = new VersionComparator();
            while (rs.next())
            {
                String pkgLevel;
                pkg = rs.getString("PACKAGE");
                pkgver = rs.getString("VERSION");
                pkgrel = rs.getString("RELEASE");
                // Builds the level string per OS: version 2.4 with release 5 gives 2.4-5, but on
                // HP-UX and AIX it gives 2.4.5.
                if (!os.equals("HP-UX") && !os.equals("AIX"))
                {
                    pkgLevel = pkgver + "-" + pkgrel;
                }
                else
                {
                    pkgLevel = pkgver + "." + pkgrel;
                }

                // When a package appears in several rows, the higher level wins: with 2.4-5 stored
                // and 2.4-3 read, compare returns a non-negative value and 2.4-5 is kept.
                String oldLevel = (String) pkgs.get(pkg);
                if (oldLevel != null && vc.compare(oldLevel, pkgLevel) >= 0)
                {
                    pkgLevel = oldLevel;
                }
                pkgs.put(pkg, pkgLevel);
            }
            rs.close();

            rs = stmt.executeQuery(pat_sql);
            String pat;
            String patver;
            String patrel;
            while (rs.next())
            {
                String fullPatchName;
                pat = rs.getString("PATCH");
                patver = rs.getString("VERSION");
                patrel = rs.getString("RELEASE");

                // Only SunOS and HP-UX build a patch level; on any other OS every patch maps to an
                // empty string.
                fullPatchName = "";

                if (os.equals("SunOS"))
                    fullPatchName = patver + "-" + patrel;
                else if (os.equals("HP-UX")) fullPatchName = patver + "." + patrel;

                String oldPatchName = (String) pats.get(pat);
                if (oldPatchName != null && vc.compare(oldPatchName, fullPatchName) >= 0)
                {
                    fullPatchName = oldPatchName;
                }
                pats.put(pat, fullPatchName);
            }

            ArrayList warnings;
            // SunOS and HP-UX clients are matched on patches through their own scans; every other
            // OS is matched only on package levels.
            if (os.equals("SunOS"))
                warnings = attackTree.scanSun(os, osver, arch, pats, pkgs);
            else if (os.equals("HP-UX"))
                warnings = attackTree.scanHP(os, osver, arch, pats, pkgs);
            else
                warnings = attackTree.scan(os, osver, arch, pkgs);

            log("  Client packages requiring upgrade: " + warnings.size());

            // Auto-commit is turned off before the old warnings are deleted, so the delete and
            // the inserts below are committed together, or rolled back together in finally.
            con.setAutoCommit(false);
            stmt.executeUpdate(remove_sql);
            pstmt = con.prepareStatement(insert_sql);

            // With no warnings, one row with advisory id 0 and Complied in both text columns is
            // still written, so a client with no findings has a row; that row is not counted in
            // update_count.
            if (warnings.size() == 0)
            {
                pstmt.setInt(1, 0);
                pstmt.setString(2, "Complied");
                pstmt.setString(3, "Complied");
                pstmt.executeUpdate();
            }
            else
            {
                Iterator warningsI = warnings.iterator();
                Object[] warning;
                // Each warning is an array of package name, client level and list of advisory ids;
                // one row is inserted per id, reusing the package and level parameters.
                while (warningsI.hasNext())
                {
                    warning = (Object[]) warningsI.next();
                    pstmt.setString(2, (String) warning[0]);
                    pstmt.setString(3, (String) warning[1]);
                    ArrayList idList = (ArrayList) warning[2];
                    Iterator idListI = idList.iterator();
                    while (idListI.hasNext())
                    {
                        pstmt.setInt(1, ((Integer) idListI.next()).intValue());
                        update_count += pstmt.executeUpdate();
                    }
                }
            }
            // The commit makes the delete and the inserts visible together; turning auto-commit
            // back on afterwards tells finally there is nothing to roll back.
            con.commit();
            con.setAutoCommit(true);
            log("  Advisories relevant to client: " + update_count);
        }
        catch (Exception e)
        {
            // Every failure, SQL or not, is logged here rather than thrown, so run goes on to the
            // next client.
            log(e);
        }
        finally
        {
            try
            {
                // Closing the statement also closes the result set it produced last.
                if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
                log(e);
            }
            try
            {
                if (pstmt != null) pstmt.close();
            }
            catch (Exception e)
            {
                log(e);
            }
            try
            {
                // Auto-commit still off means the commit was not reached.
                if (!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            }
            catch (Exception e)
            {
                log(e);
            }
            // Returned to the parent even when the scan failed or returned early.
            parent.releaseConnection(con);
        }
        log("Scan complete for client " + cli_id.toString());
    }

    private void updateScanTable(HashMap warnings)
    {

    }

    /**
     * Queues a client id. The call waits while a scan holds the monitor, and the id is picked up
     * on the thread's next pass.
     */
    public synchronized void addScanTarget(Integer target)
    {
        log("Adding scan target: " + target.toString());
        scanTargets.add(target);
    }

    /**
     * Adds one advisory to the existing tree without clearing it.
     */
    public synchronized void addAttackNode(Advisory adv)
    {
        attackTree.addNode(adv);
    }

    /**
     * Replaces the whole tree with these advisories; holding the monitor keeps the rebuild from
     * overlapping a scan.
     */
    public synchronized void addAttackNodes(ArrayList advs)
    {
        attackTree.addNodes(advs);
    }

    /**
     * Endless worker loop that scans every queued id and then sleeps 30 seconds. Adding a target
     * does not wake the thread, so a new id waits until the current sleep ends or the thread is
     * interrupted.
     */
    public void run()
    {
        while (true)
        {
            Integer target = null;
            while ((target = this.getScanTarget()) != null)
            {

                log("Advisory scanner for target: " + target);

                try
                {
                    scanTarget(target);
                }
                catch (SQLException esql)
                {
                    log(esql.toString());
                    esql.printStackTrace();
                }
                catch (Exception e)
                {
                    log(e);
                }
            }

            try
            {
                sleep(30000);
            }
            catch (InterruptedException ie)
            {
                log("Advisory scanner started");
            }
        }
    }
}
