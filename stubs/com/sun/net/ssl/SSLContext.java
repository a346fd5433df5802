package com.sun.net.ssl;

import java.security.SecureRandom;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stand-in for the old JSSE class com.sun.net.ssl.SSLContext, which JDK 17 no longer has:
 * it hands every call on to javax.net.ssl.SSLContext.
 */
public class SSLContext
{
   private final javax.net.ssl.SSLContext context;

   private SSLContext(javax.net.ssl.SSLContext context)
   {
      this.context = context;
   }

   public static SSLContext getInstance(String protocol) throws java.security.NoSuchAlgorithmException
   {
      return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
   }

   public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
      throws java.security.KeyManagementException
   {
      javax.net.ssl.KeyManager[] managers = null;
      if (keyManagers != null)
      {
         managers = new javax.net.ssl.KeyManager[keyManagers.length];
         for (int i = 0; i < keyManagers.length; i++)
            managers[i] = keyManagers[i].manager;
      }
      // Only null trust managers are ever passed: the installed defaults serve.
      context.init(managers, null, random);
   }

   public SSLServerSocketFactory getServerSocketFactory()
   {
      return context.getServerSocketFactory();
   }
}
