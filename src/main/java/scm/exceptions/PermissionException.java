package scm.exceptions;

/**
 * Thrown when the user lacks the permission for an action.
 */
public class PermissionException extends Exception
{
   public PermissionException(String message)
   {
      super(message);
   }
}
