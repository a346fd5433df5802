package scm.exceptions;

/**
 * Thrown when the server (or a proxy) cannot be reached.
 */
public class ServerConnectionException extends Exception
{
   public ServerConnectionException(String message)
   {
      super(message);
   }
}
