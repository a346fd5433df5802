/*
 * Shows a modal option pane with four icon buttons that let the user pick how a difference-frame
 * or merge-frame edit is applied, and returns the choice as a bit-packed int. Both public entry
 * points go through showApplyDialog, which keeps the new instance in the static activeDialog and
 * the pane in the static optionPane. Button clicks and popup items end the dialog by setting the
 * pane's value. A right or middle press on a change button opens a popup that calls the frame's
 * applyChange directly, and the dialog then returns -1. Callers decode results with hasBlockFlag
 * and hasRightFlag.
 */
package scm.presentation.common;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import scm.Scm;
import scm.presentation.difference.DifferenceFrame;
import scm.presentation.difference.DifferenceFrame.DifferenceEdit;
import scm.presentation.merge.MergeEdit;
import scm.presentation.merge.MergeFrame;

/****************************************************************************
 * This dialog asks how an edit with a difference mark is to be applied,
 * either from a difference frame or from a merge frame.
 * ***************************************************************************/


public class DifferenceMarkDialog 
    implements ActionListener, MouseListener, ImageObserver
{

    /**
     * Each constant sits in its own four-bit slot, so a side and two flags combine by OR without
     * overlap; for example RIGHT_SIDE | INSERT_FLAG | BLOCK_FLAG is 0x10 + 0x10000 + 0x100 =
     * 0x10110.
     */
    private static final int LEFT_SIDE     = 1;
    private static final int RIGHT_SIDE    = 1 << 4;
    private static final int BLOCK_FLAG    = 1 << 8;
    private static final int ADD_FLAG      = 1 << 12;
    private static final int INSERT_FLAG   = 1 << 16;
    private static final int CHANGE_FLAG   = 1 << 20;
    private static final int REVERSE_FLAG  = 1 << 24;
    

    private static final String LEFT_LABEL = "left";
    private static final String RIGHT_LABEL = "right";

    /**
     * These icons are shared by every dialog and filled once by loadIcons; both showApplyDialog
     * and mousePressed tell the chosen action apart by comparing a button's icon with these
     * instances, so replacing them while a dialog is open would stop those comparisons from
     * matching.
     */
    private static ImageIcon addBlockIcon = null;
    private static ImageIcon addLineIcon = null;
    private static ImageIcon deleteBlockIcon = null;
    private static ImageIcon deleteLineIcon = null;
    private static ImageIcon rightGreenIcon = null;
    private static ImageIcon leftGreenIcon = null;

    private static ImageIcon copyBlockRightIcon = null;
    private static ImageIcon copyBlockLeftIcon = null;
    
    private ScmBaseFrame frame = null;

    /**
     * Static so the button and popup listeners can set its value to end the dialog; opening a
     * second dialog replaces it.
     */
    private static JOptionPane optionPane;
    private int mode = -1;
    private Object target = null;
    private static DifferenceMarkDialog activeDialog;
    /**
     * Mode values that decide whether target is cast to DifferenceEdit with a DifferenceFrame, or
     * to MergeEdit with a MergeFrame.
     */
    private static int frameMode = 1;
    private static int mergeMode = 2;

    /**
     * Shows the dialog for an edit of a difference frame.
     * */
    public static int applyFrameDiff(DifferenceFrame frame, Point sourcePoint, 
				     DifferenceEdit edit, int filePane) {
	return showApplyDialog(frame, frameMode, sourcePoint, edit, filePane) ;
    }

    /**
     * Shows the dialog for an edit of a merge frame.
     */
    public static int applyMergeDiff(MergeFrame frame, Point sourcePoint,
		  MergeEdit edit) {
	return showApplyDialog(frame, mergeMode, sourcePoint, edit, LEFT_SIDE) ;
    }

    /**
     * Returns -1 when the dialog is cancelled, closed or ended by a popup item, otherwise a side
     * bit plus two flags; target must be a DifferenceEdit in frame mode and a MergeEdit in merge
     * mode, with a non-null type.
     */
    private static int showApplyDialog(ScmBaseFrame frame, int mode,
				      Point sourcePoint, Object target,
				      int filePane) {
	
	String reverseDiffType = null;
	String type = null;

	if (mode == frameMode) {
	    type = ((DifferenceEdit) target).type;
	} else if (mode == mergeMode) {
	    type = ((MergeEdit) target).type;
	}

	JPanel pane = new JPanel(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints(); 
	activeDialog = new DifferenceMarkDialog(frame, target);
	activeDialog.loadIcons();
	activeDialog.mode = mode;
	ImageIcon images[] = new ImageIcon[4];

	// Slots 0 and 1 hold the block and line icons for the edit's own pane, and slots 2 and 3 hold
	// the icons for the reverse case on the other pane.
	if (type.equals("Insert")) {
	    reverseDiffType = "Delete";
	    images[0] = addBlockIcon;
	    images[1] = addLineIcon;
	    images[2] = deleteBlockIcon;
	    images[3] = deleteLineIcon;
	} else if (type.equals("Delete")) {
	    reverseDiffType = "Insert";
	    images[0] = deleteBlockIcon;
	    images[1] = deleteLineIcon;
	    images[2] = addBlockIcon;
	    images[3] = addLineIcon;
	} else {
	    reverseDiffType = "Change";
	    // For a change edit, filePane 0 puts the copy-left icons on the first row, and any other
	    // pane puts the copy-right icons there.
	    if (filePane == 0) {
		images[0] = copyBlockLeftIcon;
		images[1] = leftGreenIcon;
		images[2] = copyBlockRightIcon;
		images[3] = rightGreenIcon;
	    } else {
		images[0] = copyBlockRightIcon;
		images[1] = rightGreenIcon;
		images[2] = copyBlockLeftIcon;
		images[3] = leftGreenIcon;
	    } 
	}


	String paneLabel;
	String revPaneLabel;

	if (filePane == 0) {
	    paneLabel = LEFT_LABEL;
	    revPaneLabel = RIGHT_LABEL;
	} else { 
	    paneLabel = RIGHT_LABEL;
	    revPaneLabel = LEFT_LABEL;
	}

	// With type "Insert" and filePane 0 this reads "Apply this Insert edit to the left panel." and
	// "Reverse case: Apply as Delete to the right panel."
	JLabel label = new JLabel("Apply this " + type +  
	" edit to the " + paneLabel + " panel."); 
	JLabel reverse = new JLabel("Reverse case: Apply as " 
	+ reverseDiffType + " to the " + revPaneLabel + " panel.");
	
	JButton blockLeft = new JButton(type + " block " + paneLabel, images[0]);
	JButton lineLeft = new JButton(type + " line " + paneLabel, images[1]);
	JButton blockRight = new JButton(reverseDiffType + " block " + revPaneLabel, images[2] );
	JButton lineRight = new JButton(reverseDiffType + " line " + revPaneLabel , images[3]);

	// Clicks go to actionPerformed, which closes the dialog; presses go to mousePressed, which may
	// open the popup instead.
	blockLeft.addActionListener(activeDialog);
	lineLeft.addActionListener(activeDialog);
	blockRight.addActionListener(activeDialog);
	lineRight.addActionListener(activeDialog);

	blockLeft.addMouseListener(activeDialog);
	lineLeft.addMouseListener(activeDialog);
	blockRight.addMouseListener(activeDialog);
	lineRight.addMouseListener(activeDialog);

	// layout
	constraints.gridx = 0;
	// Four rows: the main label spanning two columns, the two buttons for the edit's own pane, the
	// reverse label, then the two reverse buttons.
	constraints.gridy = 0;
	constraints.gridwidth = 2;
	constraints.anchor = GridBagConstraints.WEST ;
	constraints.insets = new Insets(10, 10, 5, 10);
	pane.add(label, constraints);
	constraints.gridy++;
	constraints.gridwidth = 1;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(5, 10, 5, 5);
	pane.add(blockLeft, constraints);
	constraints.gridx++;
	constraints.insets = new Insets(5, 5, 5, 10);
	pane.add(lineLeft, constraints);

	constraints.gridy++;
	constraints.gridx = 0;
	constraints.gridwidth = 2;
	constraints.anchor = GridBagConstraints.WEST ;
	constraints.insets = new Insets(5, 10, 5, 10);
	pane.add(reverse, constraints);
	constraints.gridy++;
	constraints.gridwidth = 1;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(5, 10, 5, 5);
	pane.add(blockRight, constraints);
	constraints.gridx++;
	constraints.insets = new Insets(5, 5, 5, 10);
	pane.add(lineRight, constraints);
	
	String cancel = "Cancel";
	String[] options = {cancel};
	// Cancel is the only option button; the four buttons inside the pane end the dialog by setting
	// the pane's value themselves.
	optionPane = new JOptionPane(pane,
				     JOptionPane.QUESTION_MESSAGE,
				     JOptionPane.OK_CANCEL_OPTION,
				     null,
				     options,
				     null
				     );

	JDialog askPanel = optionPane.createDialog(frame, "Apply Difference Mark");
	
	// Moves the dialog off the clicked point. With bounds y 300 and height 200, a point at 350
	// gives y = 350 + 40 = 390, below the point, and a point at 450 gives 450 - 200 - 40 = 210,
	// above it. Points outside 280 to 520 leave y unchanged.
	Rectangle bounds = askPanel.getBounds();
	int top = bounds.y;
	int bottom = bounds.y + bounds.height;
	int halfway = bounds.y + (bounds.height / 2);

	int wiggle = 20;
	int x = bounds.x;
	int y = bounds.y;
	
	if (sourcePoint.y > (top - wiggle) && sourcePoint.y <= halfway) {
	    y = sourcePoint.y + (2 * wiggle);
	} else if (sourcePoint.y > halfway  && 
		   sourcePoint.y < (bottom + wiggle)) { 
	    y = (sourcePoint.y -  bounds.height) - (2 * wiggle);
	}

	askPanel.setLocation(x, y);
	// The dialog from createDialog is modal, so this blocks until a value is set or the window is
	// closed.
	askPanel.setVisible(true);
	askPanel.dispose();
	
	Object value = optionPane.getValue();
	
	// A JMenuItem value means a popup item has already applied the change, so there is nothing
	// left to report.
	if (value == null || value.equals(cancel) ||
	    (value instanceof JMenuItem)) {
	    return -1;
	}
	
	JButton result = (JButton) value;
	int rc = -1;
	// The side bit follows the button's row, not filePane: the first row gives LEFT_SIDE and the
	// second row RIGHT_SIDE.
	if (result == blockLeft || result == lineLeft) {
	    rc = LEFT_SIDE;
	} else {
	    rc = RIGHT_SIDE;
	}

	// Add icons map to INSERT_FLAG, delete icons to CHANGE_FLAG, and copy or green icons to
	// REVERSE_FLAG; the block-picture icon of each pair adds ADD_FLAG and the other adds
	// BLOCK_FLAG. For example, the add-line button on the first row returns 1 | 0x10000 | 0x100 =
	// 0x10101.
	if (result.getIcon().equals(addBlockIcon)) {
	    return rc | INSERT_FLAG | ADD_FLAG;
	} else if (result.getIcon().equals(addLineIcon)) {
	    return rc | INSERT_FLAG | BLOCK_FLAG;
	} else if (result.getIcon().equals(deleteBlockIcon)) {
	    return rc | CHANGE_FLAG | ADD_FLAG;
	} else if (result.getIcon().equals(deleteLineIcon)) {
	    return rc | CHANGE_FLAG | BLOCK_FLAG;
	} else if (result.getIcon().equals(copyBlockLeftIcon) ||
		   result.getIcon().equals(copyBlockRightIcon)) {
	    return rc | REVERSE_FLAG | ADD_FLAG;
	} else if (result.getIcon().equals(leftGreenIcon) ||
		   result.getIcon().equals(rightGreenIcon)) {
	    return rc | REVERSE_FLAG | BLOCK_FLAG;
	} else {
	    return -1;
	}
    }
	
    /**
     * Private, so instances come only from showApplyDialog, which sets mode right after
     * construction.
     */
    private DifferenceMarkDialog(ScmBaseFrame frame, Object target) {
	super();
	this.frame = frame;
	this.target = target;
    }
	
    /**
     * Builds the icons once, using deleteBlockIcon as the loaded marker; each picture is laid over
     * the Copy.gif base by combineIcons. The resource paths are resolved relative to the Scm
     * class.
     */
    private void loadIcons() {

	if (deleteBlockIcon != null) {
	    return;
	}

	URL url = Scm.class.getResource("images/Copy.gif");
	ImageIcon copyIcon = new ImageIcon(url);

	url = Scm.class.getResource("images/addBlock.gif");
	addBlockIcon = new ImageIcon(url);
	addBlockIcon = combineIcons(copyIcon, addBlockIcon);

	url = Scm.class.getResource("images/addLine.gif");
	addLineIcon = new ImageIcon(url);
	addLineIcon = combineIcons(copyIcon, addLineIcon);

	url = Scm.class.getResource("images/deleteBlock.gif");
	deleteBlockIcon = new ImageIcon(url);
	deleteBlockIcon = combineIcons(copyIcon, deleteBlockIcon);
			
	url = Scm.class.getResource("images/deleteLine.gif");
	deleteLineIcon = new ImageIcon(url);
	deleteLineIcon = combineIcons(copyIcon, deleteLineIcon);

	url = Scm.class.getResource("images/Right_Green.gif");
	rightGreenIcon = new ImageIcon(url);
	rightGreenIcon = combineIcons(copyIcon, rightGreenIcon);

	url = Scm.class.getResource("images/Left_Green.gif");
	leftGreenIcon = new ImageIcon(url);
	leftGreenIcon = combineIcons(copyIcon, leftGreenIcon);
	
	url = Scm.class.getResource("images/copyBlockRight.gif");
	copyBlockRightIcon = new ImageIcon(url);
	copyBlockRightIcon = combineIcons(copyIcon, 
					   copyBlockRightIcon);

	url = Scm.class.getResource("images/copyBlockLeft.gif");
	copyBlockLeftIcon = new ImageIcon(url);
	copyBlockLeftIcon = combineIcons(copyIcon,
					   copyBlockLeftIcon);
    }
	
    /* draw image2, scaled to 15x15, onto image1 aligned with its bottom edge */
    private ImageIcon combineIcons(ImageIcon image1, ImageIcon image2) {

	// With a 20x20 base the canvas is 26x21, and the overlay is drawn at (8, 5) and spans to (23,
	// 20), leaving room at the right and bottom.
	int width1 = image1.getIconWidth();
	int height1 = image1.getIconHeight();
	int offsetX = 8;
	int imageWidth2 = 15;
	int imageHeight2 = 15;
	int offsetY = height1 - imageHeight2;
	BufferedImage combined = new BufferedImage(width1+6,height1+1,BufferedImage.TYPE_4BYTE_ABGR);
	Graphics graphics = combined.getGraphics();
	graphics.drawImage(image1.getImage(), 0, 0, this);
	graphics.drawImage(image2.getImage(), offsetX, offsetY, imageWidth2, imageHeight2, this);    
	return new ImageIcon(combined);

    }

    /**
     * Returning true asks AWT for further updates about the image; nothing is redrawn here.
     */
    public boolean imageUpdate(Image image1, int infoflags, int param1,
			       int param2, int param3, int param4) {
	return true;
    }

    /**
     * Setting the value closes the dialog, and showApplyDialog then maps this source button to its
     * result.
     */
    public void actionPerformed(ActionEvent event) {
	optionPane.setValue(event.getSource());
    }
    
    /**
     * Empty handlers exist only to complete the MouseListener interface.
     */
    public void mouseClicked(MouseEvent event) {}
       
    public void mouseEntered(MouseEvent event) {}
    
    public void mouseExited(MouseEvent event) {}
    
    public void mousePressed(MouseEvent event) {
	// The modifiers must equal the mask exactly, so a press with Shift or another modifier held is
	// ignored.
	if (event.getModifiers() != MouseEvent.BUTTON3_MASK &&
	    event.getModifiers() != MouseEvent.BUTTON2_MASK) {
	    return ;
	}

	//determine left/right panel and the object type: block/line
	if (event.getSource() instanceof JButton) {
	    JButton button = (JButton) event.getSource();
	    boolean isBlock = false;
	    int alternate = 0;
	    // Green icons mean a line and copy-block icons mean a block; left icons give alternate 1.
	    // Add and delete buttons return without a popup.
	    if (button.getIcon() == leftGreenIcon) {
		alternate = 1;
	    } else if (button.getIcon() ==  rightGreenIcon) {
		alternate = 0;
	    } else if (button.getIcon() == copyBlockLeftIcon) {
		alternate = 1;
		isBlock = true;
	    } else if (button.getIcon() == copyBlockRightIcon) {
		alternate = 0;
		isBlock = true;
	    } else {
		return;
	    }

	    showEditPopup(event, isBlock, alternate);
	}
    }
    
    public void mouseReleased(MouseEvent event){
    } 

    //show the pop menu with options to Insert Above, Insert Below and delete
    private void showEditPopup(MouseEvent event, boolean isBlock, 
			       int alternate) {
    
	// For example, isBlock true with alternate 1 gives "Delete this block (right)".
	String category = "line" ;

	if (isBlock) {
	    category = "block" ;
	}
	
	String side = " (left)";
	if (alternate == 1) {
	    side = " (right)";
	}

	int left = -1;
	
	// In frame mode the side comes from the frame's current file pane; in merge mode it is
	// LEFT_SIDE, that is 1.
	if (mode == frameMode) {
	    left = ((DifferenceFrame)frame).getFilePane();
	} else if (mode == mergeMode) {
	    left = LEFT_SIDE ;
	}

	JPopupMenu popup = new JPopupMenu();
	JMenuItem delete = new JMenuItem("Delete this " + category + side);
	JMenuItem insertAbove = new JMenuItem("Apply As Insert Above");
	JMenuItem insertBelow = new JMenuItem("Apply As Insert Below");
	popup.add(delete);
	popup.add(insertAbove);
	popup.add(insertBelow);
	
	// For example, in frame mode with file pane 0, the copy-block-left icon gives isBlock true and
	// alternate 1, so finalIsBlock is false and finalIsLeft is 0 != 1, which is true. Delete
	// passes finalIsLeft, the insert items pass its negation, and the merge branches negate
	// finalIsBlock again.
	boolean finalIsBlock = ! isBlock;
	boolean finalIsLeft = (left != alternate);

	delete.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		if (mode == frameMode) {
		    DifferenceEdit localTarget = (DifferenceEdit) target ;
		    // Retypes the shared edit object itself before applyChange reads it.
		    localTarget.type = "Change-Delete";
		    ((DifferenceFrame) frame).applyChange(localTarget, finalIsBlock, 
						 finalIsLeft);
		} else if (mode == mergeMode) {
		    MergeEdit localTarget2 = (MergeEdit) target ;
		    localTarget2.type = "Change-Delete";
		    ((MergeFrame) frame).applyChange(localTarget2, !finalIsBlock,
					     finalIsLeft);
		}
		// The menu item becomes the pane value, so the dialog closes and showApplyDialog returns
		// -1.
		optionPane.setValue(evt.getSource());

	    }
	}
	    );

	insertAbove.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		if (mode == frameMode) {
		    DifferenceEdit localTarget = (DifferenceEdit) target ;
		    localTarget.type = "Change-Insert-Above";
		    ((DifferenceFrame) frame).applyChange(localTarget, finalIsBlock,
					      !finalIsLeft);
		} else if (mode == mergeMode) {
		    MergeEdit localTarget2 = (MergeEdit) target ;
		    localTarget2.type = "Change-Insert-Above";
		    ((MergeFrame) frame).applyChange(localTarget2, ! finalIsBlock, 
					     !finalIsLeft);
		}
		optionPane.setValue(evt.getSource());

	    }
	}
	    );

	insertBelow.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		if (mode == frameMode) {
		    DifferenceEdit localTarget = (DifferenceEdit) target ;
		    localTarget.type = "Change-Insert-Below";
		    ((DifferenceFrame) frame).applyChange(localTarget, finalIsBlock,
						 !finalIsLeft);
		} else if (mode == mergeMode) {
		    MergeEdit localTarget2 = (MergeEdit) target ;
		    localTarget2.type = "Change-Insert-Below";
		    ((MergeFrame) frame).applyChange(localTarget2, !finalIsBlock,
					     !finalIsLeft);
		}
		    optionPane.setValue(evt.getSource());

	    }
	}
	    );

	// Opens at the press point in the pressed button's coordinates.
	popup.show(event.getComponent(), event.getX(), event.getY());


    }

    /**
     * A -1 result has every bit set, so this returns true for it; test for -1 before decoding.
     */
    public static boolean hasBlockFlag(int flag) {
	if ((flag & BLOCK_FLAG) != 0) {
	    return true;
	}

	return false;
    }

    /**
     * True for results from the second-row buttons, and also for -1.
     */
    public static boolean hasRightFlag(int flag) {
	if ((flag & RIGHT_SIDE) != 0) {
	    return true;
	}

	return false;
    }  
}
