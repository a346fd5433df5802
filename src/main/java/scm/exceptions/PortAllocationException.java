package scm.exceptions;

/**
 * Thrown when the server has no port free for a file transfer.
 */
public class PortAllocationException extends Exception
{
   public PortAllocationException(String message)
   {
      super(message);
   }
}
