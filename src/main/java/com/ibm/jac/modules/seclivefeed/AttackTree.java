/*
 * Indexes advisories in nested maps keyed in turn by OS, OS version, architecture, package or
 * patch name, and version, ending in a list of advisory ids. addNodes clears and rebuilds the
 * whole index, addNode adds one advisory, and scan, scanSun and scanHP look up one client's OS,
 * version and architecture. These lookups fold wildcard branches into copies of the client's
 * branch: ALL at the version and architecture levels, with scanSun using Unbundled instead of ALL
 * at the version level. merge joins overlapping branches. Each scan returns warnings as arrays of
 * name, client level or Missing, and advisory id list.
 */
package com.ibm.jac.modules.seclivefeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tree-like structure of all known vulnerabilities.  Used for checking
 * clients against known vulnerabilities
 */
public class AttackTree
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	    + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)62  1.2  src/java/com/ibm/jac/modules/seclivefeed/AttackTree.java, hc, scm5110, 060628a  6/27/06  09:24:33 ";
    /**
     * Maps OS to version to arch to package to version to id list; every level is a HashMap except
     * the innermost lists.
     */
    private HashMap advTree;
    private VersionComparator vc;
    /**
     * Null when built with the no-arg constructor, in which case log prints to standard output.
     */
    private AdvisoryScanner parent = null;

    public AttackTree()
    {
        advTree = new HashMap();
        vc = new VersionComparator();
    }

    public AttackTree(AdvisoryScanner parent)
    {
        advTree = new HashMap();
        vc = new VersionComparator();
        this.parent = parent;
    }

    public void log(String msg)
    {
        if (parent != null)
        {
            parent.log(msg);
        }
        else
        {
            System.out.println(msg);
        }
    }

    /**
     * destroy all contents of attackTree so that it can be rebuilt.
     */
    public void destroyAttackTree()
    {
        // Swaps in a new empty map; maps already handed out by getAdvTree keep the old contents.
        advTree = null;
        advTree = new HashMap();
    }

    /**
     * scan specified os type against all known vulnerabilities
     * note that simultaenous upgrades are not taken into account.
     */
    public ArrayList scan(String os, String osver, String arch, HashMap pkgs)
    {
        // Checks each package the client has installed against every advisory version the
        // comparator puts above the client's level, adding one warning per such version; packages
        // the client lacks are only logged. Example: client level 1.0-2 against advisory versions
        // 1.0-3 with ids [4] and 1.1-0 with ids [9] gives two warnings if both compare higher.
        ArrayList warnings = new ArrayList();

        log("    Scanning Host Type: " + os + " " + osver + " " + arch);
        HashMap versionTree = (HashMap) advTree.get(os);
        // An OS with no advisories yields an empty warning list.
        if (versionTree == null)
        {

            log("    OS not supported: " + os);
            versionTree = new HashMap();
        }
        else
        {
            // A missing branch for the client's version becomes an empty map, so the ALL branch
            // alone can still apply.
            HashMap archTree = (HashMap) versionTree.get(osver);
            if (archTree == null)
            {
                log("    No version specific advisories for: " + os + " " + osver);
                archTree = new HashMap();
            }

            // Advisories for os version "ALL" are merged into a copy of the client's version
            // branch, so the stored tree stays as addNode built it.
            HashMap secondArchTree = (HashMap) versionTree.get("ALL");
            if (secondArchTree != null)
            {
                archTree = new HashMap(archTree);
                Iterator i = secondArchTree.keySet().iterator();
                String key;
                HashMap extra;
                HashMap existing;
                while (i.hasNext())
                {
                    key = (String) i.next();
                    extra = (HashMap) secondArchTree.get(key);
                    existing = (HashMap) archTree.get(key);
                    if (existing != null)
                    {
                        existing = merge(existing, extra);
                    }
                    else
                    {
                        // Entries found only under ALL are put in by reference; this scan does not
                        // change them afterwards, because the arch level is copied before any put.
                        existing = extra;
                    }
                    archTree.put(key, existing);
                }
            }

            // Empty only when neither the client's version nor ALL holds advisories, in which case
            // no warnings are produced.
            if (archTree.size() > 0)
            {
                // A missing arch branch becomes an empty map, so only the ALL arch entries are
                // checked.
                HashMap pkgTree = (HashMap) archTree.get(arch);
                if (pkgTree == null)
                {
                    log("    No arch specific advisories for: " + arch);
                    pkgTree = new HashMap();
                }

                // Same merge one level down: arch "ALL" entries are added to a copy of the
                // client's arch branch.
                HashMap secondPkgTree = (HashMap) archTree.get("ALL");
                if (secondPkgTree != null)
                {
                    pkgTree = new HashMap(pkgTree);
                    Iterator i = secondPkgTree.keySet().iterator();
                    String key;
                    HashMap extra;
                    HashMap existing;
                    while (i.hasNext())
                    {
                        key = (String) i.next();
                        extra = (HashMap) secondPkgTree.get(key);
                        existing = (HashMap) pkgTree.get(key);
                        if (existing != null)
                        {
                            existing = merge(existing, extra);
                        }
                        else
                        {
                            existing = extra;
                        }
                        pkgTree.put(key, existing);
                    }
                }
                else
                {
                    log("    No non-arch specific advisories for: " + arch);
                }

                String pkgname;
                Iterator pkgI = pkgTree.keySet().iterator();
                String clientPkgVer;
                String advPkgVer;
                while (pkgI.hasNext())
                {
                    pkgname = (String) pkgI.next();
                    clientPkgVer = (String) pkgs.get(pkgname);
                    // Packages with advisories that the client does not have produce no warning in
                    // this scan.
                    if (clientPkgVer == null)
                    {
                        log("    No advisories known for version: " + osver);
                    }
                    else
                    {
                        HashMap advPkgVers = (HashMap) pkgTree.get(pkgname);
                        Iterator i = advPkgVers.keySet().iterator();
                        while (i.hasNext())
                        {
                            advPkgVer = (String) i.next();
                            try
                            {
                                // If a comparison throws, it is logged and skipped, so one odd
                                // version string does not end the scan.
                                if (vc.compare(clientPkgVer, advPkgVer) < 0)
                                {
                                    ArrayList advIDList = (ArrayList) advPkgVers.get(advPkgVer);
                                    log("    Client missing: " + pkgname);
                                    // The id list is passed on as held in the tree, or in the
                                    // merged copy, without copying it.
                                    warnings.add(new Object[]{pkgname, clientPkgVer, advIDList});
                                }

                            }
                            catch (Exception e)
                            {
                                log("Compare exception: " + e.toString() + " client version=" + clientPkgVer + " advisory version=" + advPkgVer);
                            }
                        }
                    }
                }
            }
        }

        return warnings;
    }

    public ArrayList scanSun(String os, String osver, String arch, HashMap pats, HashMap pkgs)
    {
        // Works like scan but is keyed by patch, and only the highest advisory version of each
        // patch counts. A client below that version gets a warning with its ids, a client without
        // the patch gets one marked Missing, and a client at or above it gets none. Example: with
        // advisory versions A and B where B compares higher and the client at A, one warning
        // carries the ids listed under B.
        ArrayList warnings = new ArrayList();

        log("    Scanning Host Type: " + os + " " + osver + " " + arch);
        HashMap versionTree = (HashMap) advTree.get(os);
        if (versionTree == null)
        {
            log("    OS not supported: " + os);
            versionTree = new HashMap();
        }
        else
        {
            HashMap archTree = (HashMap) versionTree.get(osver);
            if (archTree == null)
            {
                log("    No version specific advisories for: " + os + " " + osver);
                archTree = new HashMap();
            }

            // For Sun the version-level wildcard is the Unbundled branch; the arch level still
            // uses ALL.
            HashMap secondArchTree = (HashMap) versionTree.get("Unbundled");
            if (secondArchTree != null)
            {
                archTree = new HashMap(archTree);
                Iterator i = secondArchTree.keySet().iterator();
                String key;
                HashMap extra;
                HashMap existing;
                while (i.hasNext())
                {
                    key = (String) i.next();
                    extra = (HashMap) secondArchTree.get(key);
                    existing = (HashMap) archTree.get(key);
                    if (existing != null)
                    {
                        existing = merge(existing, extra);
                    }
                    else
                    {
                        existing = extra;
                    }
                    archTree.put(key, existing);
                }
            }

            if (archTree.size() > 0)
            {
                HashMap patTree = (HashMap) archTree.get(arch);
                if (patTree == null)
                {
                    log("    No arch specific advisories for: " + arch);
                    patTree = new HashMap();
                }

                HashMap secondPatTree = (HashMap) archTree.get("ALL");
                if (secondPatTree != null)
                {
                    patTree = new HashMap(patTree);
                    Iterator i = secondPatTree.keySet().iterator();
                    String key;
                    HashMap extra;
                    HashMap existing;
                    while (i.hasNext())
                    {
                        key = (String) i.next();
                        extra = (HashMap) secondPatTree.get(key);
                        existing = (HashMap) patTree.get(key);
                        if (existing != null)
                        {
                            existing = merge(existing, extra);
                        }
                        else
                        {
                            existing = extra;
                        }
                        patTree.put(key, existing);
                    }
                }
                else
                {
                    log("    No non-arch specific advisories for: " + arch);
                }

                String patch;
                Iterator patI = patTree.keySet().iterator();
                String clientPatVer; // Version from client
                String advPatVer; // Version from advisory
                String max_advPatVer;
                String next_advPatVer;
                ArrayList advIDList;
                while (patI.hasNext())
                {
                    patch = (String) patI.next();
                    // Null when the client has no such patch; that case is reported as Missing
                    // below.
                    clientPatVer = (String) pats.get(patch);
                    HashMap advPatVers = (HashMap) patTree.get(patch);
                    Iterator i = advPatVers.keySet().iterator();
                    // addNode never stores an empty version map and merge only joins such maps, so
                    // this first next() has an element; it seeds the running maximum.
                    max_advPatVer = (String) i.next(); // Initialize max_advPatVer
                    while (i.hasNext())
                    {
                        next_advPatVer = (String) i.next();
                        try
                        {
                            // If a comparison throws, the current maximum is kept and the loop
                            // continues.
                            if (vc.compare(max_advPatVer, next_advPatVer) < 0)
                            {
                                max_advPatVer = next_advPatVer;
                            }

                        }
                        catch (Exception e)
                        {
                            log("Compare exception: " + e.toString() + " client version=" + max_advPatVer + " advisory version=" + next_advPatVer);
                        }
                    }
                    // Now max_advPatVer has the maximum of all advisory versions for this package
                    advPatVer = max_advPatVer;
                    if (clientPatVer != null)
                    {
                        try
                        {
                            // A client patch whose level compares at or above the maximum adds
                            // nothing.
                            if (vc.compare(clientPatVer, advPatVer) < 0)
                            {
                                advIDList = (ArrayList) advPatVers.get(advPatVer);
                                Object adv = new Object[]{patch, clientPatVer, advIDList};
                                if (!warnings.contains(adv))
                                {
                                    warnings.add(adv);
                                }
                            }

                        }
                        catch (Exception e)
                        {
                            log("Compare exception: " + e.toString() + " client version=" + clientPatVer + " advisory version=" + advPatVer);
                        }
                    }
                    else
                    {
                        // A missing patch reports the ids listed under the highest advisory
                        // version.
                        advIDList = (ArrayList) advPatVers.get(advPatVer);
                        Object adv = new Object[]{patch, "Missing", advIDList};
                        if (!warnings.contains(adv))
                        {
                            log("    Client missing: " + patch);
                            warnings.add(adv);
                        }
                    }
                }
            }
            else
            {
                log("    No advisories known for version: " + osver);
            }
        }

        return warnings;
    }

    public ArrayList scanHP(String os, String osver, String arch, HashMap pats, HashMap pkgs)
    {
        // Uses the same lookup as scan, with ALL as the wildcard at both levels, but installed
        // patches are not compared: a warning marked Missing is made only for each patch with
        // advisories that the client lacks.
        ArrayList warnings = new ArrayList();

        log("    Scanning Host Type: " + os + " " + osver + " " + arch);
        HashMap versionTree = (HashMap) advTree.get(os);
        if (versionTree == null)
        {
            log("    OS not supported: " + os);
            versionTree = new HashMap();
        }
        else
        {
            HashMap archTree = (HashMap) versionTree.get(osver);
            if (archTree == null)
            {
                log("    No version specific advisories for: " + os + " " + osver);
                archTree = new HashMap();
            }

            HashMap secondArchTree = (HashMap) versionTree.get("ALL");
            if (secondArchTree != null)
            {
                archTree = new HashMap(archTree);
                Iterator i = secondArchTree.keySet().iterator();
                String key;
                HashMap extra;
                HashMap existing;
                while (i.hasNext())
                {
                    key = (String) i.next();
                    extra = (HashMap) secondArchTree.get(key);
                    existing = (HashMap) archTree.get(key);
                    if (existing != null)
                    {
                        existing = merge(existing, extra);
                    }
                    else
                    {
                        existing = extra;
                    }
                    archTree.put(key, existing);
                }
            }

            if (archTree.size() > 0)
            {
                HashMap patTree = (HashMap) archTree.get(arch);
                if (patTree == null)
                {
                    log("    No arch specific advisories for: " + arch);
                    patTree = new HashMap();
                }

                HashMap secondPatTree = (HashMap) archTree.get("ALL");
                if (secondPatTree != null)
                {
                    patTree = new HashMap(patTree);
                    Iterator i = secondPatTree.keySet().iterator();
                    String key;
                    HashMap extra;
                    HashMap existing;
                    while (i.hasNext())
                    {
                        key = (String) i.next();
                        extra = (HashMap) secondPatTree.get(key);
                        existing = (HashMap) patTree.get(key);
                        if (existing != null)
                        {
                            existing = merge(existing, extra);
                        }
                        else
                        {
                            existing = extra;
                        }
                        patTree.put(key, existing);
                    }
                }
                else
                {
                    log("    No non-arch specific advisories for: " + arch);
                }

                String patch;
                Iterator patI = patTree.keySet().iterator();
                String clientPatVer; // Version from client
                String advPatVer; // Version from advisory
                ArrayList advIDList;
                while (patI.hasNext())
                {
                    patch = (String) patI.next();
                    clientPatVer = (String) pats.get(patch);
                    HashMap advPatVers = (HashMap) patTree.get(patch);
                    Iterator i = advPatVers.keySet().iterator();
                    advPatVer = (String) i.next(); // only the first advisory version is used
                    if (clientPatVer == null)
                    {
                        // Which version's ids are reported follows HashMap iteration order over
                        // that patch's advisory versions.
                        advIDList = (ArrayList) advPatVers.get(advPatVer);
                        Object adv = new Object[]{patch, "Missing", advIDList};
                        if (!warnings.contains(adv))
                        {
                            log("    Client missing: " + patch);
                            warnings.add(adv);
                        }
                    }
                }
            }
            else
            {
                log("    No advisories known for version: " + osver);
            }
        }

        return warnings;
    }

    /**
     * A copy of into with the entries of extra added. Where both hold a key, their maps are merged
     * the same way and their advisory id lists joined, so neither side's advisories are lost.
     */
    private HashMap merge(HashMap into, HashMap extra)
    {
        // Example: into {1.0=[3]} and extra {1.0=[5], 2.0=[6]} give {1.0=[3, 5], 2.0=[6]}. Joined
        // lists are new, entries from only one side are the same objects as in the inputs, and an
        // id present on both sides appears twice.
        HashMap merged = new HashMap(into);
        Iterator i = extra.keySet().iterator();
        while (i.hasNext())
        {
            Object key = i.next();
            Object mine = merged.get(key);
            Object theirs = extra.get(key);
            // Callers pass branches from the same depth, so a map on one side meets a map on the
            // other and the recursion goes one level down until it reaches the id lists.
            if (mine instanceof HashMap)
            {
                theirs = merge((HashMap) mine, (HashMap) theirs);
            }
            else if (mine != null)
            {
                ArrayList ids = new ArrayList((ArrayList) mine);
                ids.addAll((ArrayList) theirs);
                theirs = ids;
            }
            merged.put(key, theirs);
        }
        return merged;
    }

    /**
     * Adds to the current tree without clearing it, unlike addNodes.
     */
    public void addNode(Advisory adv)
    {
        addNode(adv.getOS(), adv.getOSVersion(), adv.getArch(), adv.getPackage(), adv.getPackageVersion(), adv.getID());
    }

    public void addNodes(ArrayList nodes)
    {
        // Clears first, so afterwards the tree holds only the given advisories.
        this.destroyAttackTree();
        Advisory adv;
        Iterator nodesI = nodes.iterator();
        while (nodesI.hasNext())
        {
            adv = (Advisory) nodesI.next();
            this.addNode(adv.getOS(), adv.getOSVersion(), adv.getArch(), adv.getPackage(), adv.getPackageVersion(), adv.getID());
        }
    }

    private void addNode(String os, String osver, String arch, String pkg, String pkgver, Integer id)
    {
        HashMap osverTree = (HashMap) advTree.get(os);
        if (osverTree == null)
        {
            osverTree = new HashMap();
        }
        HashMap archTree = (HashMap) osverTree.get(osver);
        if (archTree == null)
        {
            archTree = new HashMap();
        }
        HashMap pkgTree = (HashMap) archTree.get(arch);
        if (pkgTree == null)
        {
            pkgTree = new HashMap();
        }
        HashMap pkgverTree = (HashMap) pkgTree.get(pkg);
        if (pkgverTree == null)
        {
            pkgverTree = new HashMap();
        }
        ArrayList idList = (ArrayList) pkgverTree.get(pkgver);
        if (idList == null)
        {
            idList = new ArrayList();
        }
        if (!idList.contains(id))
        {
            idList.add(id); // Does not add if idList already contains id
        }
        // These puts link any newly created map into its parent; a map that already existed simply
        // replaces its own entry.
        pkgverTree.put(pkgver, idList);
        pkgTree.put(pkg, pkgverTree);
        archTree.put(arch, pkgTree);
        osverTree.put(osver, archTree);
        advTree.put(os, osverTree);
    }

  /**
   * Returns the live map, not a copy, so changes the caller makes alter what later scans see.
   */
  public HashMap getAdvTree() {return advTree;}

}
