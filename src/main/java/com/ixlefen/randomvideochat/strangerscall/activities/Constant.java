package com.ixlefen.randomvideochat.strangerscall.activities;

public class Constant {
    // The backend's base URL; WebAPIHelper appends each request's parameters to it. It points at
    // the backend stand-in (stubs/stubserver/BackendServer) on this machine; tests may repoint it.
    public static String BasicUrl = "http://127.0.0.1:8086/?";

    public static final int NEW_USER = 51;
    public static final int UPDATE_USER = 52;
    public static final int UPDATE_SESSION = 53;
}
