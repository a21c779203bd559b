package com.pelvinix.encarga.vars;

/**
 * Addresses of the backend. Both are settings: the system properties "encarga.ipServer" and
 * "encarga.ipservernewapi" point them at a server, and by default they point at this machine.
 */
public class vars {

    public static String ipServer = System.getProperty("encarga.ipServer", "http://localhost:8080");
    public static String ipservernewapi = System.getProperty("encarga.ipservernewapi", ipServer + "/api");
}
