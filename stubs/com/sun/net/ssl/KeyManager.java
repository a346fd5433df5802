package com.sun.net.ssl;

/**
 * Stand-in for the old JSSE key manager type: holds the javax.net.ssl key manager it stands for.
 */
public class KeyManager
{
   final javax.net.ssl.KeyManager manager;

   KeyManager(javax.net.ssl.KeyManager manager)
   {
      this.manager = manager;
   }
}
