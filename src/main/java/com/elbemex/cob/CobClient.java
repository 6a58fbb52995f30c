/*
 * Java handle on a native Cob client structure created for a host and port; each method fetches
 * the socket descriptor from that structure and turns a zero native result into false.
 */
package com.elbemex.cob;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public class CobClient {
    protected final Pointer internal;

    public CobClient(String host, int port) {
        internal = CobLibrary.Instance.new_client_struct(host, port);
    }

    public boolean connect() {
        if (CobLibrary.Instance.connect_client_struct(internal) == 0)
            return false;
        return true;
    }

    protected int getSockfd() {
        return CobLibrary.Instance.get_sockfd(internal);
    }

    public boolean isReadyToRead(long timeout_in_ms) {
        if (CobLibrary.Instance.is_socket_ready_toread(getSockfd(), new NativeLong(timeout_in_ms)) == 0)
            return false;
        return true;
    }

    public boolean send(CobData data) {
        if ((CobLibrary.Instance.send_data(getSockfd(), data.internal)) == 0)
            return false;
        return true;
    }

    public boolean sendAck() {
        if ((CobLibrary.Instance.send_ack(getSockfd())) == 0)
            return false;
        return true;
    }

    public int receiveControl() {
        // Starts at -1, so -1 is returned if the native call leaves the command unwritten.
        IntByReference command = new IntByReference(-1);
        CobLibrary.Instance.receive_control(getSockfd(), command);
        return command.getValue();
    }


    @Override
    protected void finalize() throws Throwable {
        // Frees the native structure when the object is collected; internal must not be used
        // elsewhere after that.
        CobLibrary.Instance.free_client_struct(internal);
        super.finalize();
    }
}
