/*
 * Event object that holds a single integer count.
 */
package com.selvoza.typography.utils;

public class PmEvent {
    public int count;
}
