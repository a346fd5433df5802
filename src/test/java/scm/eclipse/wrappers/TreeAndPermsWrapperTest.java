/*
 * Tests the listings of SpectrumSCM_TreeWrapper and the permission checks of
 * SpectrumSCM_PermsWrapper, with alice and bob logged in once for the whole class. The listing
 * tests call loadSourceTree before getMembers. A directory entry is [name, path]. A file entry
 * carries Boolean.FALSE at index 1, the server CRC at index 3 and a number at index 4. Entries are
 * found by name with member. getAllFiles entries are checked by their file name at index 1 and by
 * their type at index 3.
 */
package scm.eclipse.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static scm.eclipse.wrappers.SpectrumSCM_PermsWrapper.*;
import static scm.eclipse.wrappers.SpectrumSCM_TreeWrapper.*;
import static scm.eclipse.wrappers.WrapperFixture.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tree listing of SpectrumSCM_TreeWrapper and the checks of SpectrumSCM_PermsWrapper against the stand-in server. */
public class TreeAndPermsWrapperTest
{
	@Rule
	public TemporaryFolder desk = new TemporaryFolder();

	private static Vector alice, bob;

	@BeforeClass
	public static void logIn() throws Exception
	{
		alice = login("alice", "main");
		bob = login("bob", "main");
	}

	/** The entry of that name among getMembers' directory and file entries. */
	private static Vector member(Vector members, String name)
	{
		// subList skips the first element of getMembers' result. A null result is what shows a
		// hidden directory.
		for (Object m : members.subList(1, members.size()))
			if (((Vector) m).get(0).equals(name))
				return (Vector) m;
		return null;
	}

	@Test
	public void membersAndAllFilesOfTheGeneric() throws Exception
	{
		loadSourceTree(alice);
		Vector top = getMembers(alice);
		// containsAll lets other top-level entries appear in any order.
		assertTrue(top.toString(), top.containsAll(Arrays.asList(Arrays.asList("doc", "doc"), Arrays.asList("src", "src"))));

		Vector src = getMembers(alice, "src");
		assertEquals(Arrays.asList("lib", "src/lib"), member(src, "lib"));
		Vector hello = member(src, "hello.txt");
		assertEquals(Boolean.FALSE, hello.get(1));
		assertEquals(SpectrumSCM_FileWrapper.getServerFileCRC(alice, "src", "hello.txt"), hello.get(3));
		assertEquals(1, hello.get(4));
		assertEquals(2, member(getMembers(alice, "src/lib"), "util.txt").get(4));

		// With true the listing includes subdirectories, so util.txt from src/lib appears; with
		// false it does not.
		List<Object> all = getAllFiles(alice, "src", true);
		assertTrue(all.contains(Arrays.asList("src", "hello.txt", hello.get(2), "ASCII", hello.get(3))));
		assertTrue(all.toString(), all.stream().anyMatch(f -> ((Vector) f).get(1).equals("util.txt")));
		assertFalse(getAllFiles(alice, "src", false).stream().anyMatch(f -> ((Vector) f).get(1).equals("util.txt")));
		assertEquals("BINARY", ((Vector) getAllFiles(alice, "images", false).get(0)).get(3));
	}

	@Test
	public void directoriesAreHiddenFromTheCategoriesNamed() throws Exception
	{
		loadSourceTree(alice);
		assertEquals(Arrays.asList("internal", "doc/internal"), member(getMembers(alice, "doc"), "internal"));
		// bob must see doc/internal neither in the listing nor among the recursive files.
		loadSourceTree(bob);
		assertEquals(null, member(getMembers(bob, "doc"), "internal"));
		assertFalse(getAllFiles(bob, "doc", true).stream().anyMatch(f -> ((Vector) f).get(1).equals("notes.txt")));
	}

	@Test
	public void filesOutForEditShowTheirEditorAndPlace() throws Exception
	{
		add(alice, "wrappers/tree", desk.getRoot(), "t.txt", "tree\n");
		String out = fresh(desk.getRoot(), "t.txt");
		SpectrumSCM_FileWrapper.checkoutFile(alice, "wrappers/tree", out, "CR0002", 1);
		// The files out for edit are applied as a filter before the tree is loaded. t.txt's
		// entries at indexes 5 to 7 then hold "alice", 0 and the checkout path.
		applyFilterForUserEdits(SpectrumSCM_FileWrapper.getFilesOutForEdit(alice));
		loadSourceTree(alice);
		getMembers(alice, "wrappers");
		Vector t = member(getMembers(alice, "wrappers/tree"), "t.txt");
		assertEquals(Arrays.asList("alice", 0, out), t.subList(5, 8));
		SpectrumSCM_FileWrapper.unlockFile(alice, "wrappers/tree", "t.txt");
	}

	@Test
	public void permissionChecksCombineUserAndProjectPermissions() throws Exception
	{
		// Every check passes for alice.
		for (boolean allowed : new boolean[] { checkExtractPerms(alice), checkCreatePerms(alice), checkGenCreatePerms(alice),
				checkSelfAssignPerms(alice), checkAssignToUserPerms(alice), checkDeletePerms(alice), checkMoveRenamePerms(alice) })
			assertTrue(allowed);
		// bob's only permission is the project's check-out bit.
		assertTrue(checkExtractPerms(bob));
		for (boolean allowed : new boolean[] { checkCreatePerms(bob), checkGenCreatePerms(bob), checkSelfAssignPerms(bob),
				checkAssignToUserPerms(bob), checkDeletePerms(bob), checkMoveRenamePerms(bob) })
			assertFalse(allowed);
		// A user who never logged in is refused.
		refused("needs to login to server", () -> checkExtractPerms(ld("carol", "main")));
	}
}
