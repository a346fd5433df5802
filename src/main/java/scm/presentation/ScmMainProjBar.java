package scm.presentation;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import scm.interfaces.Project_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.presentation.common.ScmDialog;
import scm.utilities.ParsePerms;
import scm.utilities.ScmLRDManager;
import scm.utilities.ViewFilterMgmt;

/**
 * The main window's project bar (registered as 4): the current project, its generic (from the
 * user's view of the project) and the local root directory that files are extracted to (the
 * recent ones kept by ScmLRDManager), with the user's permissions in the project.
 */
public class ScmMainProjBar extends JPanel {

    private final User_int user;
    private final Runnable onChange;
    private final JComboBox projectCombo;
    private final JComboBox genericCombo = new JComboBox();
    private final JComboBox rootCombo = new JComboBox();
    private Project_int project = null;
    private ParsePerms projectPerms = null;
    private boolean loading = false;

    /** Shows the user's projects, preferring the given one; onChange runs when the choice changes. */
    public ScmMainProjBar(User_int user, String preferredProject, Runnable onChange) throws Exception {
        super(new FlowLayout(FlowLayout.LEFT));
        this.user = user;
        this.onChange = onChange;
        Vector projects = user.getProjects();
        projectCombo = new JComboBox(projects);
        if (projects.contains(preferredProject)) {
            projectCombo.setSelectedItem(preferredProject);
        }
        rootCombo.setEditable(true);
        add(new JLabel("Project:"));
        add(projectCombo);
        add(new JLabel("Generic:"));
        add(genericCombo);
        add(new JLabel("Root directory:"));
        add(rootCombo);
        projectCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                projectChosen();
            }
        });
        genericCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!loading) {
                    genericChosen();
                }
            }
        });
        rootCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!loading && getCurrentRootDir() != null) {
                    try {
                        ScmLRDManager.getInstance().setLRDData(getCurrentProject(), getLastGeneric(), getCurrentRootDir());
                    } catch (Exception ex) {
                        ScmDialog.showError(ScmMainProjBar.this, "Failed to save the root directory.", ex);
                    }
                }
            }
        });
    }

    /** Loads the chosen project: its handle, the user's permissions in it and its generics. */
    void projectChosen() {
        try {
            String name = getCurrentProject();
            project = user.getProject(name, ChitRegistry.createChit(user.getUserId()));
            projectPerms = new ParsePerms(ParsePerms.combine(user.getPermissions(), project.getPUserPerms()));
            loading = true;
            genericCombo.removeAllItems();
            Vector generics = ViewFilterMgmt.getViewGenerics(name);
            for (int i = 0; i < generics.size(); i++) {
                genericCombo.addItem(generics.get(i));
            }
        } catch (Exception e) {
            ScmDialog.showError(this, "Failed to load the project.", e);
        } finally {
            loading = false;
        }
        genericChosen();
    }

    /** Offers the recent root directories of the chosen generic, then shows it. */
    private void genericChosen() {
        loading = true;
        rootCombo.removeAllItems();
        Vector roots = ScmLRDManager.getInstance().getLRDData(getCurrentProject(), getLastGeneric(), false);
        for (int i = 0; i < roots.size(); i++) {
            rootCombo.addItem(roots.get(i));
        }
        loading = false;
        onChange.run();
    }

    /** The current project's name. */
    public String getCurrentProject() {
        return (String) projectCombo.getSelectedItem();
    }

    public Project_int getCurrentProjectInt() {
        return project;
    }

    /** The generic shown. */
    public String getLastGeneric() {
        return (String) genericCombo.getSelectedItem();
    }

    /** The local directory that files are extracted to (as typed, or chosen while the look is being refreshed). */
    public String getCurrentRootDir() {
        ComboBoxEditor editor = rootCombo.getEditor();
        Object root = (editor != null) ? editor.getItem() : rootCombo.getSelectedItem();
        return (root == null) ? null : root.toString();
    }

    /** The user's system permissions combined with those in the current project. */
    public ParsePerms getProjectPerms() {
        return projectPerms;
    }
}
