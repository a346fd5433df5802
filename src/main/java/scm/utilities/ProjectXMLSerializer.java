package scm.utilities;

/**
 * The element names of a project workflow file, which ProjectXMLReader reads:
 * a root element holding one project element per project, each holding the project's
 * lifecycle element (LifeCycleModel.writeAsXML).
 */
public class ProjectXMLSerializer
{
   public static final String XML_ROOT = "Projects";
   public static final String XML_PROJECT = "Project";
   public static final String XML_PROJECT_NAME = "name";
}
