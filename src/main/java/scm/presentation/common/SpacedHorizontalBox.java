package scm.presentation.common;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Implementation of an <i>Box</i> for Horizontal orientation.  Implements
 * functionality to create a spaced (with struts) Horizontal box of items.
 */
public class SpacedHorizontalBox extends Box {

    /**
     * Vector containing the items in this Horizontal box.
     */
    private Vector items = new Vector() ;

    /**
     * Length of the horizontal struts.
     */
    static final int STRUT_SIZE = 10 ;


    /**
     * Constructor.
     */
    public SpacedHorizontalBox() {
        super(BoxLayout.X_AXIS) ;
    }

 
    /**
     * Adds an item to the horizontal box with Horizontal struts spacing the
     * items within the box.
     *
     * @param item ToolbarButton to add to the box.
     *
     * @return Always returns true.
     */
    public boolean addItem(ToolbarButton item) {

        // if the size is zero, just add the item - 
        if (items.size() == 0) {
            // Struts go only between items, so three addItem calls give A, 10 px, B, 10 px, C.
            super.add(item) ;
            items.add(item) ;
        }
        // else add a strut and the button
        else {
            super.add(Box.createHorizontalStrut(STRUT_SIZE)) ;
            super.add(item) ;
            items.add(item) ;
        }

        // return success if we got this far
        return(true) ;
    }


    /**
     * Adds an item to the horizontal box followed by a Horizontal strut
     * of the specified gap.
     *
     * @param item ToolbarButton to add to the box.
     * @param gap Number of pixels of gap.
     * @return Always returns true.
     */
    public boolean addItemWithGap(ToolbarButton item, int gap) {

        // The gap comes after the item. A following addItem adds its own 10-pixel strut, so the
        // space becomes gap + 10.
        super.add(item) ;
        super.add(Box.createHorizontalStrut(gap)) ;
        items.add(item) ;

        // return success if we got this far
        return(true) ;
    }
}
