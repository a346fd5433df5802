/*
 * Builds the in-memory server model from a data folder: accounts from users.properties with
 * default preferences, one project per sub-folder that holds a project.properties (in sorted
 * order), and the raw bytes of packages.xml when present. Each project gets its lifecycle, members
 * and CRs first, then its generics in listed order; each generic first shares its predecessor's
 * files, then loads its own folder's files as versions under the lowest-numbered CR, giving an
 * inherited file its own copy. Hide lists, releases and base releases follow. A predecessor
 * generic or base release must be listed earlier, or its lookup finds nothing and gives null.
 */
package scm.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;
import scm.persistent.Release_p;
import scm.persistent.VersionedFile_p;
import scm.transport.Pref_d;
import scm.transport.WorkflowPhase_d;
import scm.utilities.FileHelper;
import scm.utilities.ProjectLifeCycleManager;
import scm.utilities.ProjectXMLReader;
import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;

/**
 * Part of the stand-in for the source-control server (not part of the project): reads the data
 * folder into the in-memory model. The folder holds users.properties, packages.xml and one folder per
 * project with its project.properties, its workflow.xml and one folder per generic with the
 * generic's files; the README ("Stand-in server") describes each.
 */
class DataFolder
{
	static void load(File dir, ScmServer server) throws Exception
	{
		Properties users = read(new File(dir, "users.properties"));
		for (String id : list(users, "users"))
		{
			ScmServer.Account a = new ScmServer.Account();
			a.id = id;
			a.password = users.getProperty(id + ".password", "");
			a.permissions = users.getProperty(id + ".permissions", "").trim();
			a.administrator = Boolean.parseBoolean(users.getProperty(id + ".administrator", "false").trim());
			a.projectEngineer = Boolean.parseBoolean(users.getProperty(id + ".projectEngineer", "false").trim());
			a.preferences = new Pref_d("", "", "", "", "", "", false, false, false, "", "", "localhost", "1102",
				false, "", "", 0, 0, 0, 0, 0, 0, 0, 0, Pref_d.UserLevelDefault, Pref_d.UnlockOptionDefault, 4,
				false, "", Pref_d.MAINDISPLAY);
			server.accounts.put(id, a);
		}
		File[] projectDirs = dir.listFiles(f -> new File(f, "project.properties").isFile());
		Arrays.sort(projectDirs);
		for (File projectDir : projectDirs)
			server.projects.put(projectDir.getName(), loadProject(projectDir));
		File packages = new File(dir, "packages.xml");
		if (packages.isFile())
			server.packagesXml = Files.readAllBytes(packages.toPath());
	}

	private static Project_p loadProject(File dir) throws Exception
	{
		Properties p = read(new File(dir, "project.properties"));
		Project_p project = new Project_p(dir.getName(), p);
		File workflow = new File(dir, "workflow.xml");
		if (workflow.isFile())
		{
			ProjectLifeCycleManager lifeCycles = new ProjectLifeCycleManager();
			new ProjectXMLReader(lifeCycles).parseFile(workflow.getPath());
			project.setLifeCycle(lifeCycles.getLifeCycleForProject(project.getName()));
		}
		for (String user : list(p, "members"))
			project.addMember(user, p.getProperty("member." + user + ".permissions", "").trim(),
							  list(p, "member." + user + ".categories"));
		for (String n : list(p, "crs"))
		{
			String key = "cr." + n + ".";
			int number = Integer.parseInt(n);
			String state = p.getProperty(key + "state", "TBA").trim();
			WorkflowPhase_d phase = project.getLifeCycle() == null ? null : project.getLifeCycle().getPhaseByName(state);
			ChangeRequest_p cr = new ChangeRequest_p(number, project.getCRNumbers().stringifyCR(number),
				p.getProperty(key + "title", ""), p.getProperty(key + "description", ""), state,
				p.getProperty(key + "generic", ""), p.getProperty(key + "assignee", ""), p.getProperty(key + "creator", ""),
				p.getProperty(key + "phase", ""), p.getProperty(key + "created", SCMDateTime.getDateTime()),
				phase != null && phase.getAfterLastDevPhase());
			for (String pred : list(p, key + "predecessors"))
				cr.getPredecessors().add(Integer.valueOf(pred));
			project.getCRs().put(number, cr);
		}
		Vector<String> genericNames = list(p, "generics");
		for (String name : genericNames)
		{
			String key = "generic." + name + ".";
			Generic_p pred = project.getGeneric(p.getProperty(key + "predecessor", "").trim());
			Generic_p g = new Generic_p(name, p.getProperty(key + "description", ""), pred, project);
			project.getGenerics().put(name, g);
			g.setCheckOutCommon(Boolean.parseBoolean(p.getProperty(key + "checkOutCommon", "true").trim()));
			g.getRelatives().addAll(p.containsKey(key + "relatives") ? list(p, key + "relatives") : genericNames);
			if (pred != null)
				for (Object top : pred.getTopDirectories(false))
					share((Directory_p) top, g);
			File files = new File(dir, name);
			if (files.isDirectory())
				loadFiles(files, new Vector<String>(), g, project);
			for (String hidden : p.stringPropertyNames())
				if (hidden.startsWith(key + "hide."))
					hideList(g, hidden.substring((key + "hide.").length())).addAll(list(p, hidden));
		}
		for (String name : list(p, "releases"))
		{
			String key = "release." + name + ".";
			Generic_p g = project.getGeneric(p.getProperty(key + "generic", "").trim());
			Release_p base = release(project, p.getProperty(key + "base", "").trim());
			Vector<VersionedFile_p> versions = new Vector<VersionedFile_p>();
			for (Object top : g.getTopDirectories(false))
				for (CurrentFile_p f : ((Directory_p) top).getAllFilesBelow())
					if (!f.isDeleted())
						versions.add(f.getVersionList().lastElement());
			g.getReleases().add(new Release_p(name, g, base, versions));
		}
		for (Generic_p g : project.getGenerics().values())
			g.setBaseRelease(release(project, p.getProperty("generic." + g.getName() + ".baseRelease", "").trim()));
		return project;
	}

	/** The project's release of that name, or null. */
	static Release_p release(Project_p project, String name)
	{
		for (Generic_p g : project.getGenerics().values())
			for (Release_p r : g.getReleases())
				if (r.getName().equals(name))
					return r;
		return null;
	}

	/** Makes every file of the predecessor's directory common to the generic too. */
	private static void share(Directory_p dir, Generic_p g)
	{
		Directory_p own = (Directory_p) g.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements(dir.getFullPath()), true);
		for (Object f : dir.getFiles())
		{
			own.addFile((CurrentFile_p) f);
			((CurrentFile_p) f).getGenerics().add(g);
		}
		for (Object sub : dir.getSubDirs(false))
			share((Directory_p) sub, g);
	}

	/** Adds the files below the folder to the generic, as the first CR's; an inherited file gets its own copy. */
	private static void loadFiles(File folder, Vector<String> dirs, Generic_p g, Project_p project) throws Exception
	{
		File[] entries = folder.listFiles();
		Arrays.sort(entries);
		for (File entry : entries)
		{
			if (entry.isDirectory())
			{
				Vector<String> sub = new Vector<String>(dirs);
				sub.add(entry.getName());
				loadFiles(entry, sub, g, project);
				continue;
			}
			if (dirs.isEmpty())
				throw new Exception("File " + entry + ": a generic's files sit in directories");
			if (project.getCRs().isEmpty())
				throw new Exception("Project " + project.getName() + " needs a CR (crs) for its files");
			ChangeRequest_p cr = project.getCRs().firstEntry().getValue();
			Directory_p dir = (Directory_p) g.getOrCreateDirFromPath(dirs, true);
			CurrentFile_p file = dir.findFile(entry.getName());
			if (file != null)
				file = file.splitOff(g);
			else
			{
				int type = FileHelper.isBinary(entry.getPath()) ? 1 : 0;
				Vector<Generic_p> generics = new Vector<Generic_p>();
				generics.add(g);
				file = new CurrentFile_p(entry.getName(), dir, type, type == 1 ? null : ScmServer.charSet(),
										 cr.getCreator(), cr, generics);
				dir.addFile(file);
			}
			file.addVersion(Files.readAllBytes(entry.toPath()), file.getCreator(), cr);
		}
	}

	private static Vector hideList(Generic_p g, String path) throws Exception
	{
		Vector<String> elements = SCMFileMgmt.getDirectoryElements(path);
		Directory_p dir = (Directory_p) g.getOrCreateDirFromPath(elements, false);
		if (dir != null)
			return dir.getHideList();
		String name = elements.remove(elements.size() - 1);
		dir = (Directory_p) g.getOrCreateDirFromPath(elements, false);
		if (dir == null || dir.findFile(name) == null)
			throw new Exception("Generic " + g.getName() + " has no " + path + " to hide");
		return dir.findFile(name).getHideList();
	}

	private static Properties read(File file) throws Exception
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			p.load(in);
		}
		return p;
	}

	/** The comma-separated values of the key, trimmed; none when it is absent. */
	private static Vector<String> list(Properties p, String key)
	{
		Vector<String> values = new Vector<String>();
		for (String v : p.getProperty(key, "").split(","))
			if (!v.trim().isEmpty())
				values.add(v.trim());
		return values;
	}
}
