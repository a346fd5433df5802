/*
 * Runs a console walk-through of the plug-in wrapper calls against one server, project and
 * generic. It logs in, walks the source tree breadth-first to find a file, and then checks it out,
 * changes it, checks it in, adds, replaces, deletes and moves files in a temporary desktop
 * directory. Finally it queries permissions and preferences and logs off. Most calls go through
 * step, so a failure is printed and the run goes on. The login, tree and version calls are not
 * wrapped, so an exception from them ends main.
 */
package scm.eclipse;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import scm.eclipse.wrappers.SpectrumSCM_AuthManager;
import scm.eclipse.wrappers.SpectrumSCM_FileWrapper;
import scm.eclipse.wrappers.SpectrumSCM_PermsWrapper;
import scm.eclipse.wrappers.SpectrumSCM_TreeWrapper;

/**
 * Example of the IDE plug-in's part: it drives the wrapper calls in scm.eclipse.wrappers the way
 * a plug-in does, printing each result.
 *
 * Usage: WrapperExample host rmiPort user password project generic [crNumber]
 */
public class WrapperExample {

    /**
     * One call of the walk-through; whatever it returns is printed as its result.
     */
    interface Step { Object run() throws Exception; }

    /**
     * Prints "ok" for a null result and "FAILED" with the exception's message on failure, without
     * rethrowing.
     */
    static void step(String name, Step s) {
        try {
            Object r = s.run();
            System.out.println(name + ": " + (r == null ? "ok" : r));
        } catch (Exception e) {
            System.out.println(name + ": FAILED " + e.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        // With fewer than six arguments the program prints the usage line and exits with status 2.
        if (args.length < 6) {
            System.err.println("usage: WrapperExample host rmiPort user password project generic [crNumber]");
            System.exit(2);
        }
        // The login-details Vector: host, RMI port, user, project, generic.
        Vector ld = new Vector();
        // Index 3, the password, is left out of the Vector; the login calls take it as a separate
        // argument.
        for (int i : new int[] {0, 1, 2, 4, 5}) ld.add(args[i]);
        String cr = args.length > 6 ? args[6] : null;
        // For example, user u, host h and port 1099 give "u@h:1099", the key the preference and
        // logoff calls take instead of the Vector.
        String serverKey = args[2] + "@" + args[0] + ":" + args[1];
        File desk = Files.createTempDirectory("scm_desktop").toFile();

        step("validate server", () -> SpectrumSCM_AuthManager.validateServer(ld, args[3]));
        SpectrumSCM_AuthManager.login(ld, args[3]);
        System.out.println("login: ok");
        step("generics", () -> SpectrumSCM_AuthManager.getGenerics(ld));

        // Tree: the top directories, then the first directory that holds a text file.
        SpectrumSCM_TreeWrapper.loadSourceTree(ld);
        Vector top = SpectrumSCM_TreeWrapper.getMembers(ld);
        System.out.println("top directories: " + top);
        String dir = null, name = null;
        Vector dirs = new Vector(top);
        // The queue holds member Vectors whose element 1 is a directory name. The search stops at
        // the first file whose flag at index 1 is false.
        while (name == null && !dirs.isEmpty()) {
            String d = (String) ((Vector) dirs.remove(0)).get(1);
            Vector members = SpectrumSCM_TreeWrapper.getMembers(ld, d);
            System.out.println("members of " + d + ": " + members);
            // Element 0 of members carries the directory count. For example, [[2], dirA, dirB, f]
            // queues dirA and dirB and treats f as a file.
            int nDirs = (Integer) ((Vector) members.get(0)).get(0);
            for (int i = 1; i < members.size(); i++) {
                Vector m = (Vector) members.get(i);
                if (i <= nDirs) dirs.add(m);
                else if (name == null && !((Boolean) m.get(1))) { dir = d; name = (String) m.get(0); }
            }
        }
        if (name == null) throw new Exception("No text file in generic " + args[5]);
        // These are final copies for the lambdas, because dir and name were reassigned in the
        // loop.
        final String path = dir, fileName = name, file = new File(desk, name).getPath();

        step("check out " + path + "/" + name, () -> { SpectrumSCM_FileWrapper.checkoutFile(ld, path, file, cr, 1); return file; });
        step("files out for edit", () -> SpectrumSCM_FileWrapper.getFilesOutForEdit(ld).size());
        // Appending a line ensures the check-in has content that differs from the checked-out
        // version. The new version is read back from the file header.
        step("change and check in", () -> {
            try (FileWriter w = new FileWriter(file, true)) { w.write("changed by the example\n"); }
            SpectrumSCM_FileWrapper.checkinFile(ld, path, file);
            return SpectrumSCM_FileWrapper.getFileHdr(ld, path, file).cVersion;
        });
        step("server CRC / desktop CRC", () -> SpectrumSCM_FileWrapper.getServerFileCRC(ld, path, file)
                + " / " + SpectrumSCM_FileWrapper.getCRC(file, SpectrumSCM_FileWrapper.FILE_TYPE_TEXT));

        String added = new File(desk, "example-added.txt").getPath();
        step("add " + path + "/example-added.txt", () -> {
            try (FileWriter w = new FileWriter(added)) { w.write("added by the example\n"); }
            SpectrumSCM_FileWrapper.addSource(ld, path, added, cr, null);
            return "binary " + SpectrumSCM_FileWrapper.isBinary(added);
        });

        Vector versions = SpectrumSCM_FileWrapper.getFileVersions(ld, path, file);
        System.out.println("versions of " + name + ": " + versions);
        String current = SpectrumSCM_FileWrapper.getFileHdr(ld, path, file).cVersion;
        // Takes the first listed version unless it is the current one, in which case it takes the
        // second; at least two versions must exist.
        String older = (String) (versions.get(0).equals(current) ? versions.get(1) : versions.get(0));
        String replaced = new File(new File(desk, "v" + older), name).getPath();
        step("replace with version " + older, () -> {
            // The copy lands in its own "v"+version subdirectory, which must be created first.
            new File(replaced).getParentFile().mkdirs();
            SpectrumSCM_FileWrapper.replacewithFile(ld, path, replaced, older);
            return replaced + " (" + new File(replaced).length() + " bytes)";
        });

        step("delete " + path + "/example-added.txt", () -> { SpectrumSCM_FileWrapper.deleteFile(ld, path, added, cr, 1); return null; });
        // The file is renamed within the same directory, so the source and target paths are equal.
        step("move " + name + " to moved-" + name, () -> { SpectrumSCM_FileWrapper.moveFile(ld, path, path, file, "moved-" + fileName, cr); return null; });

        step("extract perms", () -> SpectrumSCM_PermsWrapper.checkExtractPerms(ld));
        step("create CR perms", () -> SpectrumSCM_PermsWrapper.checkCreatePerms(ld));
        step("create generic CR perms", () -> SpectrumSCM_PermsWrapper.checkGenCreatePerms(ld));
        step("self-assign perms", () -> SpectrumSCM_PermsWrapper.checkSelfAssignPerms(ld));
        step("assign-to-user perms", () -> SpectrumSCM_PermsWrapper.checkAssignToUserPerms(ld));
        step("delete perms", () -> SpectrumSCM_PermsWrapper.checkDeletePerms(ld));
        step("move/rename perms", () -> SpectrumSCM_PermsWrapper.checkMoveRenamePerms(ld));

        step("unlock preference", () -> SpectrumSCM_AuthManager.getUnlockPref(serverKey));
        step("check-out preference common", () -> SpectrumSCM_AuthManager.getCheckoutPref(serverKey, args[4], args[5]));
        step("proxy preferences", () -> SpectrumSCM_AuthManager.getProxyPrefs(serverKey));

        SpectrumSCM_AuthManager.logoff(serverKey);
        // Reports the login status for the server key after logoff.
        System.out.println("logoff: logged in " + SpectrumSCM_AuthManager.getLoginStatus(serverKey));
        SpectrumSCM_AuthManager.shutdown();
    }
}
