package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * A CheckComboBox is a combo box with check boxes next to each item. The combo
 * box shows the selected items separated by a comma.
 * 
 */
public class CheckComboBox extends FixedWidthComboBox implements ActionListener,
      KeyListener {

   private CheckComboBox combo = null;
   private JList list = null;
   private Vector items = null;
   private HashMap checkBoxes = null;
   private HashMap checkedStates = null;
   private String displayText = "";
   private int checkedCount = 0;
   private int lastIndex = -1;
   private boolean updating = false;
   private boolean shiftDown = false;
   private int lastKey = 0;
   private String allItem = "ALL";

   /**
    * Creates a CheckComboBox with the given items
    * 
    * @param items
    *            Vector of String
    */
   public CheckComboBox(Vector items) {
      super(items);
      this.items = items;

      list = null;
      checkBoxes = new HashMap();
      checkedStates = new HashMap();
      displayText = "";

      setRenderer(new CheckBoxRenderer(this));
      addActionListener(this);
      addKeyListener(this);

      updateSize();
      combo = this;
   }

   /**
    * Returns the items separated by a comma that are checked in the combo box.
    * 
    * @return the items separated by a comma that are checked in the combo box.
    */
   @Override
   public Object getSelectedItem() {
      synchronized (displayText) {
         return displayText;
      }
   }

   @Override
   public void setSelectedItem(Object anObject) {
      synchronized (displayText) {
         // Arrow keys only move the highlight; any other selection toggles the chosen item.
         if (lastKey == KeyEvent.VK_DOWN || lastKey == KeyEvent.VK_UP) {
            int index = indexOfItem(anObject.toString());
            if (index != -1){
               // Stops actionPerformed from toggling a second time for this same selection.
               updating = true;
               super.setSelectedItem(getItem(index));
            }
         } else {
            updating = true;
            super.setSelectedItem(anObject);
            toggleItem(getSelectedIndex());
         }
         updating = false;
      }
   }

   public void setAllItem(String item){
      allItem = item;
   }
   
   @Override
   public void actionPerformed(ActionEvent ev) {
      int index = getSelectedIndex();

      try {
         if (!updating) {
            toggleItem(index);
         }
      } catch (Exception ex) {
      }

      // Selecting closes the popup; reopening it later keeps it open so several items can be
      // checked in one go.
      if (isPopupVisible()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               combo.setPopupVisible(true);
            }
         });
      }
   }

   public void keyPressed(KeyEvent e) {

      // Shift state drives range toggling in toggleItem.
      if (e.getKeyCode() == KeyEvent.VK_SHIFT)
         shiftDown = true;
      if (e.getKeyCode() == KeyEvent.VK_DOWN
            || e.getKeyCode() == KeyEvent.VK_UP
            || e.getKeyCode() == KeyEvent.VK_SPACE) {
         lastKey = e.getKeyCode();
         // Space toggles the highlighted row while the popup is open. list is set by the renderer,
         // so it is non-null once the popup has drawn.
         if (e.getKeyCode() == KeyEvent.VK_SPACE) {
            int index = getSelectedIndex();
            if (index != -1 && isPopupVisible()) {
               combo.setSelectedIndex(index);
               combo.repaint();
               list.repaint();
               e.consume();
            }
         }
      } else {
         lastKey = 0;
      }
   }

   public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_SHIFT)
         shiftDown = false;
      else if (e.getKeyCode() == lastKey)
         lastKey = 0;
   }

   public void keyTyped(KeyEvent e) {
   }

   /**
    * Returns the string item at the given index. If the index is -1, the
    * returned value is null.
    * 
    * @param index
    *            index of the item to return
    * 
    * @return the string item at the given index
    */
   public String getItem(int index){
      if (index == -1){
         return null;
      }
      return (String)items.get(index);
   }
   
   /**
    * Returns the index of the given item
    * 
    * @param item
    *            item for which to get the index
    * 
    * @return the index of the given item
    */
   public int indexOfItem(String item) {
      for (int i = 0; i < items.size(); i++) {
         String obj = (String) items.get(i);
         if (obj.equals(item)) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public Dimension getPreferredSize() {
      // Widens to the widest item's check box so no entry is clipped in the popup.
      Dimension size = super.getPreferredSize();
      JCheckBox box = null;
      Dimension boxSize = new Dimension();
      String item = null;
      for (int i = 0; i < items.size(); i++) {
         item = (String) items.get(i);
         box = (JCheckBox) checkBoxes.get(item);
         if (box == null) {
            box = new JCheckBox(item);
         }
         boxSize = box.getPreferredSize();
         if (boxSize.width > size.width) {
            size.width = boxSize.width;
         }
      }
      return size;
   }

   public void updateSize() {
      String largest = "";
      int length = 0;
      String item = "";
      for (int i = 0; i < items.size(); i++) {
         item = (String) items.get(i);
         // Picks the item with the most characters; on a tie the first one wins, and four extra
         // characters of width are added.
         if (item.length() > length) {
            length = item.length();
            largest = item;
         }
      }

      JCheckBox box = new JCheckBox(largest + "wwww");
      setMinimumSize(box.getPreferredSize());
      setPreferredSize(box.getPreferredSize());
   }

   /**
    * Returns true if the item at the given index is checked
    * 
    * @param index
    *            index of the item for which to determine if it is checked
    * 
    * @return true if the item at the given index is checked
    */
   public boolean isChecked(int index) {
      // An item with no recorded state counts as unchecked.
      if (index == -1) {
         return false;
      }
      String item = (String) items.get(index);

      Boolean is = (Boolean) checkedStates.get(item);
      if (is != null && is.equals(Boolean.TRUE)) {
         return true;
      }
      return false;
   }

   /**
    * Toggles the checked state of the item at the given index.
    * 
    * @param index
    *            index at which the item's state should be toggled
    */
   public void toggle(int index) {
      try {
         toggleItem(index);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void toggleItem(int index) {
      if (index == -1) {
         return;
      }
      String item = (String) items.get(index);
      JCheckBox box = (JCheckBox) checkBoxes.get(item);
      Boolean is = (Boolean) checkedStates.get(item);

      if (is != null && is.equals(Boolean.TRUE)) {
         checkedStates.put(item, Boolean.FALSE);
         box.setSelected(false);

      } else {
         checkedStates.put(item, Boolean.TRUE);

         if (box == null) {
            box = new JCheckBox(item);
         }
         box.setSelected(true);
         // Checking the all item unchecks every other item, and checking any other item unchecks
         // the all item.
         if (item.equals(allItem)) {
            Iterator iter = checkedStates.keySet().iterator();
            Boolean v = null;
            String value = "";
            while (iter.hasNext()) {
               value = (String) iter.next();
               if (value.equals(allItem)){
                  continue;
               }
               v = (Boolean) checkedStates.get(value);
               if (v.equals(Boolean.TRUE)) {
                  checkedStates.put(value, Boolean.FALSE);
                  ((JCheckBox) checkBoxes.get(value)).setSelected(false);
               }
            }
         } else {
            Boolean v = (Boolean) checkedStates.get(allItem);
            if (v != null && v.equals(Boolean.TRUE)) {
               checkedStates.put(allItem, Boolean.FALSE);
               ((JCheckBox) checkBoxes.get(allItem)).setSelected(false);
            }
         }
      }
      checkBoxes.put(item, box);

      boolean firstChecked = true;
      String checked = "";
      item = null;
      checkedCount = 0;
      // Built in list order, not in the order items were checked.
      for (int i = 0; i < getItemCount(); i++) {
         item = (String) getItemAt(i);
         if (item != null) {
            is = (Boolean) checkedStates.get(item);
            // Items containing a comma are quoted so the joined text stays separable, e.g. a,b and
            // c give "a,b" in quotes, then ,c.
            if (item.indexOf(",") != -1) {
               item = "\"" + item + "\"";
            }
            if (is != null && is.equals(Boolean.TRUE)) {
               if (firstChecked) {
                  checked = item;
                  firstChecked = false;
               } else {
                  checked += "," + item;
               }
               checkedCount++;
            }
         }
      }

      displayText = checked;
      // with shift held, toggle the items between this one and the last one
      if (shiftDown && index != lastIndex) {
         if (index > lastIndex) {
            index--;
         } else {
            index++;
         }
         if (index != lastIndex) {
            toggleItem(index);
         }
      } else {
         lastIndex = index;
      }
      item = null;
      box = null;
      is = null;

      try {
         // After Space the selected index stays so the highlighted row stays put; otherwise the
         // model selection is cleared.
         if (lastKey != KeyEvent.VK_SPACE) {
            super.setSelectedIndex(-1);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Used to render the items in the drop down. The items are shown as
    * JCheckBoxes.
    */
   class CheckBoxRenderer implements ListCellRenderer {
      private CheckComboBox owner = null;

      protected CheckBoxRenderer(CheckComboBox owner) {
         this.owner = owner;
      }

      public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {

         if (value == null) {
            return new JLabel();
         }

         // Rows of the popup's list are check boxes, also while it is closed, when the list
         // measures its rows; the combo itself (index -1) shows the joined text as a label.
         if (index != -1) {
            CheckComboBox.this.list = list;
            JCheckBox box = null;

            if (value instanceof JCheckBox) {
               box = (JCheckBox) value;
            } else {
               box = (JCheckBox) checkBoxes.get((String) value);
            }

            // A box made here is recorded as unchecked, so toggleItem finds both the box and its
            // state.
            if (box == null) {
               String item = (String) value;
               box = new JCheckBox(item);
               if (item.equals(displayText)) {
                  box.setSelected(true);
               }
               checkBoxes.put((String) value, box);
               checkedStates.put((String) value, Boolean.FALSE);

            }

            box.setOpaque(true);

            if (isSelected) {
               box.setBackground(list.getSelectionBackground());
            } else {
               box.setBackground(list.getBackground());
            }

            return box;

         } else {
            JLabel label = new JLabel(displayText);
            label.setOpaque(true);
            if (isSelected) {
               label.setBackground(list.getSelectionBackground());
            } else {
               label.setBackground(list.getBackground());
            }
            return label;
         }
      }
   }
}
