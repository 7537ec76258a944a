package com.ibm.vgj.wgs;

/**
 * Thrown when the resource that holds an item cannot be reached.
 */
public class VGJResourceAccessException extends Exception {
}
