package javax.jnlp;

/**
 * Stand-in for the Java Web Start service lookup, which JDK 17 no longer has. Outside Web Start
 * no service is there, so every lookup fails, as the real one does.
 */
public class ServiceManager
{
   public static Object lookup(String name) throws Exception
   {
      throw new Exception("Java Web Start service not available: " + name);
   }
}
