package de.cyridex.opc;

/**
 * the set of OPC Constants
 *
 */
public class OPCConst {
    /** 
     * 0xC0 represents GoodQuality in OPC
     */
	public static final int GOOD_QUALITY = 0xC0;
    /** 
     * 0x00 represents BadQuality in OPC
     */
   public static final int BAD_QUALITY = 0x00;

}
