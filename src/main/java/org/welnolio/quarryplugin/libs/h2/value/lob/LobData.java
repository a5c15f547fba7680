package org.welnolio.quarryplugin.libs.h2.value.lob;

import java.io.InputStream;

import org.h2.store.DataHandler;
import org.h2.value.ValueLob;

/**
 * Base for the stored data behind a LOB value. Subclasses supply the input stream and may override
 * the defaults below.
 */
public abstract class LobData {

    /**
     * The constructor is package-private, so only classes in this package can subclass it.
     */
    LobData() {
    }

    /**
     * Open a new input stream of this LOB.
     * 
     * @param precision the precision of the value (number of characters or
     *            bytes)
     * @return a new input stream
     */
    public abstract InputStream getInputStream(long precision);

    public DataHandler getDataHandler() {
        return null;
    }

    public boolean isLinkedToTable() {
        return false;
    }

    /**
     * Delete the data of the given value if it is no longer linked.
     * 
     * @param lob the value whose data may be removed
     */
    public void remove(ValueLob lob) {
        // do nothing by default
    }

    /**
     * Get the memory needed for this object.
     *
     * @return the memory in bytes
     */
    public int getMemory() {
        // This is a fixed default estimate. Subclasses that hold more data can override it.
        return 140;
    }

}
