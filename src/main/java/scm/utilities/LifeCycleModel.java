package scm.utilities;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;

/**
 * A workflow lifecycle: a named set of phases and of the arcs between them. It writes itself as
 * one element of a workflow file, which SystemXMLReader and ProjectXMLReader read back.
 */
public class LifeCycleModel
{
   /** The element of one lifecycle, holding its phases and then its arcs. */
   public static final String XML_LIFECYCLE = "LifeCycle";
   /** The lifecycle's name attribute. SystemXMLReader reads it under this name... */
   public static final String XML_NAME = "name";
   /** ...and ProjectXMLReader under this one: both name the attribute writeAsXML writes. */
   public static final String XML_LIFECYCLE_NAME = XML_NAME;

   private String name;
   private Vector phases = new Vector();
   private Vector arcs = new Vector();

   public LifeCycleModel(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return (name);
   }

   /** @return the phases (WorkflowPhase_d) in the order they were added */
   public Vector getPhases()
   {
      return (phases);
   }

   public void addPhase(WorkflowPhase_d phase)
   {
      phases.add(phase);
   }

   public void addArc(WorkflowArc_d arc)
   {
      arcs.add(arc);
   }

   /** @return the phase with that name, or null if this lifecycle has none */
   public WorkflowPhase_d getPhaseByName(String phaseName)
   {
      for (int i = 0; i < phases.size(); i++)
      {
         WorkflowPhase_d phase = (WorkflowPhase_d)phases.get(i);
         if (phase.getName().equals(phaseName))
            return (phase);
      }
      return (null);
   }

   /**
    * Appends this lifecycle's element under parent: its name, then every phase, then every arc,
    * so that a reader meets the phases before the arcs that name them.
    */
   public void writeAsXML(DocumentImpl doc, Element parent)
   {
      Element lifeCycle = doc.createElement(XML_LIFECYCLE);
      lifeCycle.setAttribute(XML_NAME, name);
      for (int i = 0; i < phases.size(); i++)
         ((WorkflowPhase_d)phases.get(i)).writeAsXML(doc, lifeCycle);
      for (int i = 0; i < arcs.size(); i++)
         ((WorkflowArc_d)arcs.get(i)).writeAsXML(doc, lifeCycle);
      parent.appendChild(lifeCycle);
   }
}
