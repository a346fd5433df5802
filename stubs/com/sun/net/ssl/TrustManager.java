package com.sun.net.ssl;

/**
 * Stand-in for the old JSSE trust manager type; callers pass only null, so the defaults serve.
 */
public interface TrustManager
{
}
