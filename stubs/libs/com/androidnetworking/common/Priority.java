/*
 * A stand-in for Fast Android Networking's Priority (com.androidnetworking), which isn't served
 * anywhere reachable. Each download here runs on its own thread, so the priority changes nothing.
 */
package com.androidnetworking.common;

/**
 * A request's priority.
 */
public enum Priority {
    MEDIUM
}
