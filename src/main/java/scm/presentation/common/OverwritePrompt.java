package scm.presentation.common;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import scm.utilities.SCMFileMgmt;

/**
* Checks a target file before writing: asks whether an existing file may be
* overwritten or a missing parent directory may be created.
*/
public class OverwritePrompt
{
	/**
	 * Asks before overwriting a writable existing file or creating a missing parent directory.
	 * Answers YES_OPTION and YES_TO_ALL delete the file or create the directory. Returns the
	 * answer, 0 when no question was needed, and 1 when the canonical path fails.
	 */
	public static int promptForFile(Component guiParent, String whichFile, boolean allowAll)
	{
		File fsFile;
		int confirmAnswer = 0;

		File file = new File(whichFile);

		try
		{
			// Resolves the path first, so the prompt and the checks use the real file.
			fsFile = file.getCanonicalFile();

			if (fsFile.exists())
			{
				if (fsFile.canWrite())
				{
					String message = fsFile.getAbsolutePath() + " " +
						"exists and is writeable,\n" +
						"Do you want to overwrite it?";

					if(allowAll)
					{
						confirmAnswer = ScmDialog.confirmYesNoAll(guiParent, message);
					}
					else
					{
						confirmAnswer = ScmDialog.confirmYesNo(guiParent, message);
					}

					if(confirmAnswer == JOptionPane.YES_OPTION || confirmAnswer == ScmDialog.YES_TO_ALL)
					{
						fsFile.delete();
					}
				}
			}
			else
			{
				fsFile = fsFile.getParentFile();

				if (!fsFile.isDirectory())
				{
					String message = "Directory " + fsFile.getAbsolutePath() + " does not exist,\n" +
                               		 "Do you want to create it?";

					if(allowAll)
					{
						confirmAnswer = ScmDialog.confirmYesNoAll(guiParent, message);
					}
					else
					{
						confirmAnswer = ScmDialog.confirmYesNo(guiParent, message);
					}

					if(confirmAnswer == JOptionPane.YES_OPTION || confirmAnswer == ScmDialog.YES_TO_ALL)
					{
						SCMFileMgmt.mkdirs(fsFile);
					}
				}
			}
		}
		catch (IOException ioe)
		{
			ScmDialog.showError(guiParent, "Failed to generate file canonical path", ioe);
			return(1);
		}

		return(confirmAnswer);
	}

	/**
	 * Applies an earlier answer without prompting, but acts only on answer YES_TO_ALL. Returns 1
	 * when a file or missing directory was left alone, and 0 otherwise.
	 */
	public static int applyChoice(Component guiParent, String whichFile,int confirmAnswer )
	{
		File fsFile;

		int returnCode = 0;

		File file = new File(whichFile);

		try
		{
			fsFile = file.getCanonicalFile();

			if (fsFile.exists())
			{
				if (fsFile.canWrite())
				{
					if(confirmAnswer == ScmDialog.YES_TO_ALL)
					{
						fsFile.delete();
					}
					else
					{
						returnCode = 1;
					}
				}
			}
			else
			{
				fsFile = fsFile.getParentFile();

				if (!fsFile.isDirectory())
				{
					if(confirmAnswer == ScmDialog.YES_TO_ALL)
					{
						SCMFileMgmt.mkdirs(fsFile);
					}
					else
					{
						returnCode = 1;
					}
				}
			}
		}
		catch (IOException ioe)
		{
			ScmDialog.showError(guiParent, "Failed to generate file canonical path", ioe);
			return(1);
		}

		return(returnCode);
	}

}
