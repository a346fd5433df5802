/*
 * getKeyManagers wraps each javax.net.ssl key manager in this package's KeyManager, which
 * SSLContext.init here unwraps.
 */
package com.sun.net.ssl;

import java.security.KeyStore;

/**
 * Stand-in for the old JSSE class com.sun.net.ssl.KeyManagerFactory, which JDK 17 no longer has:
 * it hands every call on to javax.net.ssl.KeyManagerFactory.
 */
public class KeyManagerFactory
{
   private final javax.net.ssl.KeyManagerFactory factory;

   private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory)
   {
      this.factory = factory;
   }

   public static KeyManagerFactory getInstance(String algorithm) throws java.security.NoSuchAlgorithmException
   {
      return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
   }

   public void init(KeyStore keyStore, char[] password) throws java.security.GeneralSecurityException
   {
      factory.init(keyStore, password);
   }

   public KeyManager[] getKeyManagers()
   {
      javax.net.ssl.KeyManager[] managers = factory.getKeyManagers();
      KeyManager[] result = new KeyManager[managers.length];
      for (int i = 0; i < managers.length; i++)
         result[i] = new KeyManager(managers[i]);
      return result;
   }
}
