/*
 * Typed record held in native memory: the comma-separated type list fixes how many indexed values
 * it has, and the getters and setters read or write them by index, alongside a time stamp and a
 * validity stamp.
 */
package com.elbemex.cob;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class CobData {
    protected final String[] types;
    protected final Pointer internal;

    public CobData(String typesDescription) {
        types = typesDescription.split(",");
        // Passes the entry count and the full list; the flag 1 used here is matched by the same
        // flag in free_data.
        internal = CobLibrary.Instance.new_data(types.length, typesDescription,(short)1);
    }

    public String[] getTypes() {
        return types;
    }

    public int getInteger(int index) {
        return CobLibrary.Instance.get_integer(internal, index);
    }

    public void setInteger(int index, int value) {
        CobLibrary.Instance.set_integer(internal, index, value);
    }

    public double getDreal(int index) {
        return CobLibrary.Instance.get_dreal(internal, index);
    }

    public void setDreal(int index, double value) {
        CobLibrary.Instance.set_dreal(internal, index, value);
    }

    public boolean getBoolean(int index) {
        // Any nonzero native short reads as true.
        if(CobLibrary.Instance.get_boolean(internal, index) == 0){
            return false;
        }
        return true;
    }

    public void setBoolean(int index, boolean value) {
        CobLibrary.Instance.set_boolean(internal, index, value ? (short)1 : (short) 0);
    }

    public double getTime() {
        return CobLibrary.Instance.get_time(internal);
    }

    public void setTime(double value) {
        CobLibrary.Instance.set_time(internal, value);
    }

    public double getValidity() {
        return CobLibrary.Instance.get_validity(internal);
    }

    public void setValidity(double value) {
        CobLibrary.Instance.set_validity(internal, value);
    }

    // Use only at debug time
    @Override
    public String toString() {
        byte[] buffer = new byte[1024];
        // The limit is one below the buffer size, so a terminating zero still fits;
        // Native.toString stops at that zero.
        CobLibrary.Instance.format_data(buffer, 1023, internal);
        return Native.toString(buffer);
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native record on garbage collection, with the same flag used at creation.
        CobLibrary.Instance.free_data(internal,(short)1);
        super.finalize();
    }
}
