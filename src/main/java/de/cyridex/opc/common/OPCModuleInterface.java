package de.cyridex.opc.common;

import de.cyridex.opc.OPCSignal;

public interface OPCModuleInterface {

    /**
     * Initialize the module
     */
    void init();

    /**
     * Deinitialize the module
     */
    void deinit();

    /**
     * Read a value from the module
     *
     * @param tag The tag to read
     * @return the value of the tag
     */
    double readTag(String tag);

    /**
     * Write a value to the module
     *
     * @param tag   The tag to write
     * @param value The value to write
     */
    void writeTag(String tag, double value);

    /**
     * Lets callers check a tag before readTag, which declares no exception.
     */
    boolean isReadable(String tag);

    /**
     * Fills the given signal for the tag; the result reports success.
     */
    public boolean loadSpectrum(String tag, OPCSignal signal);
}
