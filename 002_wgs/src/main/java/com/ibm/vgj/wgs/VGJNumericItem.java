package com.ibm.vgj.wgs;

/**
 * A numeric data item of a generated program. The program hands in the concrete item; its value
 * at an index is read as a VGJBigNumber.
 */
public abstract class VGJNumericItem {

    /**
     * An index outside the item's range throws VGJInvalidIndexException.
     */
    public abstract VGJBigNumber toVGJBigNumber(int index)
        throws VGJInvalidIndexException, VGJDataFormatException, VGJResourceAccessException;
}
