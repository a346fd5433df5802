package scm.utilities;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The lifecycle of each project, kept by project name. ProjectXMLReader fills it from a project
 * workflow file.
 */
public class ProjectLifeCycleManager
{
   private LinkedHashMap lifeCycles = new LinkedHashMap();

   /** @return the projects' lifecycles (LifeCycleModel) in the order the projects were first set */
   public Vector getModels()
   {
      return (new Vector(lifeCycles.values()));
   }

   /** Sets the project's lifecycle, replacing any it had. */
   public void setLifeCycleForProject(String project, LifeCycleModel model)
   {
      lifeCycles.put(project, model);
   }

   /** @return the project's lifecycle, or null if it has none */
   public LifeCycleModel getLifeCycleForProject(String project)
   {
      return ((LifeCycleModel)lifeCycles.get(project));
   }
}
