/*
 * Wraps a native dataline that, once bound by init to a client's socket or to a server's input
 * socket, yields data records for a requested simulation time.
 */
package com.elbemex.cob;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

public class CobDataline {
    protected final Pointer internal;
    /**
     * Kept so getDataAtTime can build records with the same layout as the dataline.
     */
    protected final String types;

    public CobDataline(String types) {
        String[] typesArray = types.split(",");
        internal = CobLibrary.Instance.new_dataline(typesArray.length, types);
        this.types = types;
    }

    public boolean init(CobClient client) {
        if (CobLibrary.Instance.init_dataline(internal, client.getSockfd()) == 0)
            return false;
        return true;
    }

    public boolean init(CobServer server) {
        if (CobLibrary.Instance.init_dataline(internal, server.getInSockfd()) == 0)
            return false;
        return true;
    }

    public boolean containsDataForTime(double time) {
        if (CobLibrary.Instance.dataline_contains_data_at_time(internal, time) == 0)
            return false;
        return true;
    }

    /**
     * Allocates a fresh record on each call and ignores the native result; the overload below
     * reuses the caller's record and reports success.
     */
    public CobData getDataAtTime(double time, long timeout_in_ms) {
        CobData data = new CobData(types);
        CobLibrary.Instance.get_data_at_time(internal, time, new NativeLong(timeout_in_ms), data.internal);
        return data;
    }

    public boolean getDataAtTime(double time, long timeout_in_ms, CobData data) {
        if (CobLibrary.Instance.get_data_at_time(internal, time, new NativeLong(timeout_in_ms), data.internal) == 0)
            return false;
        return true;
    }

    @Override
    public String toString() {
        byte[] buffer = new byte[2048];
        // A limit one below the 2048-byte buffer leaves room for the terminating zero.
        CobLibrary.Instance.format_dataline(buffer, 2047, internal);
        return Native.toString(buffer);
    }

    @Override
    protected void finalize() throws Throwable {
        CobLibrary.Instance.free_dataline(internal);
        super.finalize();
    }
}
