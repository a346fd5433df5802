package scm.exceptions;

/**
 * Thrown when a file or object that is to be made is already there.
 */
public class AlreadyExistsException extends Exception
{
   public AlreadyExistsException(String message)
   {
      super(message);
   }
}
