package com.ibm.vgj.wgs;

/**
 * Thrown when the data of an item is not in the format of its type.
 */
public class VGJDataFormatException extends Exception {
}
