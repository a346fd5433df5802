package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for the old JSSE security provider, which JDK 17 no longer has. JDK 17 installs its
 * own SSL provider, so this one adds no services: installing it changes nothing.
 */
public class Provider extends java.security.Provider
{
   public Provider()
   {
      super("SCMOldJSSE", "1.0", "Stand-in for com.sun.net.ssl.internal.ssl.Provider; JDK's own SSL provider serves");
   }
}
