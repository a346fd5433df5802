package scm.utilities;

import java.util.Vector;

/**
 * The system's lifecycles, kept by name. SystemXMLReader fills it from a workflow file and
 * SystemXMLSerializer writes it out.
 */
public class SystemLifeCycleManager
{
   private Vector models = new Vector();

   /** @return the lifecycles (LifeCycleModel) in the order they were first set */
   public Vector getModels()
   {
      return (models);
   }

   /** @return the names of the lifecycles */
   public Vector getLifeCycles()
   {
      Vector names = new Vector();
      for (int i = 0; i < models.size(); i++)
         names.add(((LifeCycleModel)models.get(i)).getName());
      return (names);
   }

   /** @return the lifecycle with that name, or null */
   public LifeCycleModel getLifeCycle(String name)
   {
      for (int i = 0; i < models.size(); i++)
      {
         LifeCycleModel model = (LifeCycleModel)models.get(i);
         if (name == null ? model.getName() == null : name.equals(model.getName()))
            return (model);
      }
      return (null);
   }

   /** Adds the lifecycle, or replaces the one of the same name in its place. */
   public void setLifeCycle(LifeCycleModel model)
   {
      LifeCycleModel old = getLifeCycle(model.getName());
      if (old == null)
         models.add(model);
      else
         models.set(models.indexOf(old), model);
   }
}
