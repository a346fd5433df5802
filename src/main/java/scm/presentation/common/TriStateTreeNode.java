/*
 * Tree node that holds a three-valued check state (unchecked, checked, partial) and a separate
 * selected flag. setSelected pushes the node's state down through all descendants; refreshState
 * recomputes a node from its direct children. propagateState and updateParentState walk upward,
 * stopping before the root.
 */
package scm.presentation.common;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class TriStateTreeNode extends DefaultMutableTreeNode
  {
  public static final int UNCHECKED = 0; 
  public static final int CHECKED = 1; 
  public static final int PARTIAL = 2; 
  /**
   * Expected to hold one of the three constants; setState does not check the value.
   */
  protected int state = UNCHECKED;
  
  public boolean selected = false;

  public TriStateTreeNode()
    {
    this( null );
    }

  public TriStateTreeNode(Object inObject)
    {
    this( inObject, true, false );
    }

  public TriStateTreeNode(Object inObject, boolean allowChildren, boolean inSelected)
    {
    super(inObject, allowChildren);
    
    selected = inSelected;
    setState(UNCHECKED);
    }

  public void setState(int newstate)
    {
    state = newstate; 
    }

  public int getState()
    {
    return state; 
    }

  public void setSelected( boolean newValue )
    {
    selected = newValue;
    
    // A checked node makes every child checked with the same selected value; a partial or
    // unchecked node gives its children its own state with selected false. The recursion covers
    // the whole subtree.
    if( state == CHECKED && children != null)
      {
      Enumeration childNodes = children.elements();
      TriStateTreeNode node = null;

      while(childNodes.hasMoreElements())
        {
        node = (TriStateTreeNode)childNodes.nextElement();
        node.setState( CHECKED );
        node.setSelected( newValue );
        }
      }
    else if( state == PARTIAL && children != null)
      {
      Enumeration childNodes = children.elements();
      TriStateTreeNode node = null;

      while(childNodes.hasMoreElements())
        {
        node = (TriStateTreeNode)childNodes.nextElement();
        node.setState(PARTIAL);
        node.setSelected( false );
        }
      }
    else if(state == UNCHECKED && children != null)
      {
      Enumeration childNodes = children.elements();
      TriStateTreeNode node = null;

      while(childNodes.hasMoreElements())
        {
        node = (TriStateTreeNode)childNodes.nextElement();
        node.setState(UNCHECKED);
        node.setSelected( false );
        }
      }
    }

  public void refreshState()
    {
    // selected becomes true in every case; state is CHECKED unless some direct child is not.
    // children is read without a null check, so the node must already have children.
    selected = true;
    state = CHECKED;
          
    Enumeration childNodes = children.elements();
    TriStateTreeNode  node = null;
    
    while(childNodes.hasMoreElements())
      {
      node = (TriStateTreeNode)childNodes.nextElement();
      
      if(node.state != CHECKED)
        {
        state = PARTIAL;
        return;
        }
      }
    }
  
  public void propagateState(TriStateTreeNode aNode, int aState)
    {
    // break recursion at root
  
    if(aNode.getLevel() < 2)
      return;
  
    TriStateTreeNode parentNode = (TriStateTreeNode)aNode.getParent();
    parentNode.setState(aState);
    
    propagateState(parentNode, aState);
    }
  
  public void updateParentState(TriStateTreeNode aNode)
    {
    // break recursion at root
  
    if(aNode.getLevel() < 2)
      return;
  
    TriStateTreeNode parentNode = (TriStateTreeNode)aNode.getParent();
    // Each ancestor below the root recomputes its state from its own children, moving upward one
    // level per call.
    parentNode.refreshState();
    updateParentState(parentNode);
    }
  
  
  public boolean getSelected()
    {
    return selected;
    }

  }
