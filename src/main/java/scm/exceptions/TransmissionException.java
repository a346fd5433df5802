package scm.exceptions;

/**
 * Thrown when a file transfer over the socket failed.
 */
public class TransmissionException extends Exception
{
   public TransmissionException(String message)
   {
      super(message);
   }
}
