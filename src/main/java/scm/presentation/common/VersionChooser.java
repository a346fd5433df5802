package scm.presentation.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import scm.interfaces.File_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * <P>
 * A popup dialog that displays the list of available versions for a specified source file.
 * </p>
 *
 */
public class VersionChooser{

	/** 
	 * A singleton instance of this class.
	 */
	public static VersionChooser instance = null;

	private JPanel panel = null;	// portal component
	private JLabel label = null;
	private JComboBox versionCombo = null;
	private File_int fileInterface = null;	// interface to file manager
	private Project_int project = null;		// interface to project manager
	private FileDescriptor_d fileDescriptor = null;	// descriptor of selected file
	private GridBagLayout layout = null;
	private GridBagConstraints constraints = null;
	
	private Component parent = null;	// parent frame of this component
	private Vector versions = null;	// list of file versions (Strings)
	private boolean returnOnly = false;
	private String selectedVersion = "";
	private Component parentOverride = null;
	
	public VersionChooser(){
		initComponents();
		
	}
	
	/**
	 * Displays a version selection dialog box.  This method retrieves
	 * and displays the list of existing versions for the source file currently
	 * selected.  If a new version is successfully selected, this method will
	 * also retrieve the specified file, interactively.
	 * 
	 * <p>A singleton instance of this class is used.
	 */
	public static void show(){
		if(instance == null)
			instance = new VersionChooser();
		
		// initialize variables...
		instance.returnOnly = false;
		instance.parentOverride = null;
		
		// Cleared so loadVersions reads the tree selection, not a file an earlier open() or a
		// declined overwrite left. The dialog appears only if the versions loaded.
		instance.fileDescriptor = null;
		if(instance.loadVersions())
			instance.confirmSelection();
	}
	

	/** 
	 * Version of the {show} method in which a full file descriptor may be supplied and
	 * in which only a version string is returned.
	 * 
	 * <p>A singleton instance of this class is used.
	 * 
	 * <br><br><b>parentOverride:</b> The explicit dialog parent handle.  If this is null
	 * then the main display is used as the parent.
	 * 
	 * <br><br><b>fileDescriptor:</b> A file descriptor.  If this passed value is null then the
	 * method looks for the currently selected file.
	 * 
	 * <br><br><b>return:</b> The single instance of the dialog.  This is returned so that the
	 * selected version can be retrieved by calling {getSelectedVersion}.  This convention is necessary
	 * since the selection process is interactive.
	 */
	public static VersionChooser open(Component parentOverride, FileDescriptor_d fileDescriptor){
		if(instance == null)
			instance = new VersionChooser();
		
		// initialize variables...
		instance.returnOnly = true;
		instance.parentOverride = parentOverride;
		instance.fileDescriptor = fileDescriptor;
		instance.selectedVersion = "";
		
		if(instance.loadVersions())
			instance.confirmSelection();

		return instance;
	} // method open
	
	
	/**
	 * Returns the version previously selected from the dialog, after the {open}
	 * method has been called.
	 */
	public static String getSelectedVersion(){
		
		// Throws NullPointerException if neither show nor open has created the instance yet.
		return VersionChooser.instance.selectedVersion;
		
	} // method getSelectedVersion

	
	
	/**
	 * Load the component with file version details...
	 * 
	 * <br>preconditions: instance variable {parentOverride} must be explicitly initialized.
	 */
	private boolean loadVersions(){
	
		ScmTreeComponent projTreeComp = (ScmTreeComponent)ScmCompManager.locate(2);

		// acquire handle to parent dialog if not provided...
		if(parentOverride == null)
			parent = (Component)ScmCompManager.locate(9);
		else
			parent = parentOverride;
		
		// retrieve selected file data...
		if(fileDescriptor == null)
			fileDescriptor = projTreeComp.getSelectedFile(); 	
		project = projTreeComp.getCurrentProject();
		if(fileDescriptor == null){
			ScmDialog.showError(parent, "No file selected.", null);
			return false;
		}
		
		// retrieve version history of selected file...
		try{
			fileInterface = project.getFile(fileDescriptor);
			versions = fileInterface.getVersions(fileDescriptor.cGen);
		}catch(Exception fe){
			ScmDialog.showError(parent, "Failed to retrieve file version information.", fe);
			// Cleared so that a later show() reads the tree selection again instead of this
			// descriptor.
			fileDescriptor = null;
			return false;
		}
		
		// set values in main panel...
		if(versionCombo.getItemCount() > 0)
			versionCombo.removeAllItems();
		
		// Every element of versions must be a String, or this cast throws ClassCastException. The
		// combo was emptied above, so it lists only this file's versions.
		for(int i=0; i < versions.size(); i++){
			versionCombo.addItem((String)versions.get(i));
		}

		return true;
		
	} // method loadVersions()

	
	
	/**
	 * Extract the specified file version.  If the user presses Cancel then 
	 * this method simply returns.
	 */
	private void confirmSelection(){
		
		// prompt the user to accept if specified...
		String[] options = new String[] {"Select Version", "Cancel"};
		int answer = JOptionPane.showOptionDialog(
				parent,
				panel,
				"Choose File Version", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		
		// The index of the chosen option is returned, so "Select Version" gives 0, which equals
		// OK_OPTION. Cancel gives 1 and closing the window gives CLOSED_OPTION, and both count as
		// cancel.
		if(answer == JOptionPane.OK_OPTION){
			
			// getVersion the selected version...
			String version = (String)versionCombo.getSelectedItem();
			// In return-only mode the version is stored before this method returns, so open() can
			// hand it back. Otherwise extraction runs on its own thread and this method returns at
			// once.
			if(returnOnly)
				selectedVersion = version;
			else
				extractVersion(version);
		}else
			fileDescriptor = null;
	}

	
	
	/**
	 * Extract the specified version to disk.
	 */
	private void extractVersion(String version){
		
		// create an extractor thread and start it up...
		VersionExtractor extractor = new VersionExtractor(version);
		
		// parent may be any Component. The cast fails for one that is not an ScmBaseFrame, and the
		// busy indicator is then skipped.
		try{
			((ScmBaseFrame)parent).showBusy("Retrieving version file, please wait...");
		}catch(Exception ex){}
		
		Thread extractThread = new Thread(extractor);
		// If the thread cannot start, run() never hides the busy indicator, so it is hidden here.
		try{
			extractThread.start();
		}catch(Exception ex){
		    ex.printStackTrace();
			try{
				((ScmBaseFrame)parent).hideBusy();
			}catch(Exception bex){}
		}
		
	} // method extractVersion

	
	
	/**
     * This method is called from within the constructor to
     * initialize the dialog.
     */
    private void initComponents()
    {
    	panel = new JPanel();
    	layout = new GridBagLayout();
    	constraints = new GridBagConstraints();
    	panel.setLayout(layout);
    	
        constraints.insets = new Insets(1, 1, 1, 1);
        constraints.fill = GridBagConstraints.BOTH;
        
        // ROW #0:
        
        // configure label...
        constraints.weightx = 0.0;		// horizontal weight
        constraints.weighty = 0.0;		// vertical weight
        constraints.gridx = 0;			// column
        constraints.gridy = 0;			// row
        constraints.gridwidth = GridBagConstraints.RELATIVE;
    	label = new JLabel("Versions");
    	layout.setConstraints(label, constraints);
    	panel.add(label);
    	
        // configure combo...
        constraints.weightx = 1.0;		// horizontal weight
        constraints.weighty = 0.0;		// vertical weight
        constraints.gridx = 1;			// column
        constraints.gridy = 0;			// row
        constraints.gridwidth = GridBagConstraints.REMAINDER;
    	versionCombo = new JComboBox();
    	layout.setConstraints(versionCombo, constraints);
    	panel.add(versionCombo);
    	
    } // method initComponents
    

    
	/* The following class is used to asychronously extract the selected
	 * version to disk.
	 */
	private class VersionExtractor implements Runnable {
		
		String version;		// version, e.g. 1.2.32)
		FileDescriptor_d fileDescriptor;	// descriptor captured when the extractor was created
		Project_int project;
		Component parent;
		boolean returnOnly;
		
		VersionExtractor(String v){
			version = v;
			fileDescriptor = VersionChooser.this.fileDescriptor;
			project = VersionChooser.this.project;
			parent = VersionChooser.this.parent;
			returnOnly = VersionChooser.this.returnOnly;
		}
			
		public void run(){
			ScmTreeComponent projTreeComp = (ScmTreeComponent)ScmCompManager.locate(2);	
			
			// returnOnly is captured when the extractor was created, not read from the shared
			// instance when the thread runs.
			if(returnOnly){
				// just return the version string in the exiting thread
				selectedVersion = new String(version);
				try{
					((ScmBaseFrame)parent).hideBusy();
				}catch(Exception bex){}

				return;
			} // if ...
			
			CurrentFile_d source = null;
			try{
				source = project.getVersionSource(fileDescriptor, version);
			}catch(Exception e){
				ScmDialog.showError(parent, "Failed to retrieve file version.", e);
				
				try{
					((ScmBaseFrame)parent).hideBusy();
				}catch(Exception bex){}

				fileDescriptor = null;
				return;
			}
				
			// now we have version contents, write out to disk...
			ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(4);
			ScmMainDisplay mainDisplay = (ScmMainDisplay)ScmCompManager.locate(9);
			
			String fs           = File.separator;
			String curProj      = projBar.getCurrentRootDir();
			String fullPath     = SCMFileMgmt.joinDirectoryElements(fileDescriptor.cDirs);
			// With File.separator "/", root "/ws", joined directories "src/app" and file
			// "Main.java" give "/ws/src/app/Main.java".
			String fullFileName = curProj + fs + fullPath + fs + fileDescriptor.cFile;
			
			// prompt the user to overwrite the file...
			int answer = OverwritePrompt.promptForFile(mainDisplay, fullFileName, false);
			
			// Any answer but YES_OPTION abandons the extraction before anything is written.
			if(answer != JOptionPane.YES_OPTION){
				try{
					((ScmBaseFrame)parent).hideBusy();
				}catch(Exception bex){}

				return;
			}
			Pref_d vPrefs = (Pref_d)ScmCompManager.locate(11);
			
			// With a reservation, the content is fetched through the proxy when cUseProxy is set,
			// and otherwise through the reservation manager. Without a reservation, cData is
			// written directly.
			try{
				// try to retrieve file from the reservation manager if specified...
				if(source.cReservation != null){
					if(vPrefs.cUseProxy){
						int proxyPort = 0;
						try{
							// An unparsable port setting falls back to port 0 instead of aborting.
							proxyPort = Integer.parseInt(vPrefs.cProxyPort);
						}catch(NumberFormatException nfe){
							proxyPort = 0;
						}
						FileDescriptor_d fd = source.cFileDesc;
						// fd is the same object as source.cFileDesc, so this sets the version on
						// the descriptor held by source.
						fd.cVers = source.cVersion;					
						ClientToProxyManager.getInstance(vPrefs.cProxyHost, proxyPort).getFile(fd, source.cReservation, fullFileName, false);
					}else{
						Scmd_int scmd = (Scmd_int)ScmCompManager.locate(8);
						FileDescriptor_d fd = source.cFileDesc;
						ScmClientReservationManager.getInstance(scmd).retrieveFileAndStore(source.cReservation, fullFileName, fd.cFileType, fd.cCharSet, fd.cConvertEOLs, false);
					}
				}else
					SCMFileMgmt.writeFile(fullFileName, source.cData, source.cFileDesc.cFileType, false);

				ScmDialog.showInfo(parent, "Version " + version + " of file " + fileDescriptor.cFile + " successfully extracted");

				// tell the explorer to refresh it's contents...
				projTreeComp.examineExpandedNodes();
				
			}catch(Exception e){
				ScmDialog.showError(parent, "Failed to write file version to disk.", e);
				
			}finally{
				// Runs after success and failure alike, so the busy indicator is hidden and the
				// extractor's own copy of the descriptor is cleared.
				try{
					((ScmBaseFrame)parent).hideBusy();
				}catch(Exception bex){}
			
				fileDescriptor = null;

			}
		} // run method
			
	} // inner class VersionExtractor
	
	
	
	/**
	 * Test driver...
	 */
	public static void main(String[] args){
		
		VersionChooser.show();
	}	

}
