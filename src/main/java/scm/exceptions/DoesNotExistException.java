package scm.exceptions;

/**
 * Thrown when a file or object that is asked for is not there.
 */
public class DoesNotExistException extends Exception
{
   public DoesNotExistException(String message)
   {
      super(message);
   }
}
