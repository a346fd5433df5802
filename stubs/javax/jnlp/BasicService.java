package javax.jnlp;

import java.net.URL;

/**
 * Stand-in for the Java Web Start service interface, which JDK 17 no longer has.
 */
public interface BasicService
{
   URL getCodeBase();
}
