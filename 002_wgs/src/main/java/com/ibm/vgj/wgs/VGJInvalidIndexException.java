package com.ibm.vgj.wgs;

/**
 * Thrown when an index of an item is out of its range.
 */
public class VGJInvalidIndexException extends Exception {
}
