/*
 * Java handle on a native Cob server for one port, which exposes three sockets: control for
 * commands, out for sending data records, and in for the dataline that receives them. CobBlock
 * calls accept_clients before sending or reading anything, and callers must handle the IOException
 * it declares.
 */
package com.elbemex.cob;

import com.sun.jna.Pointer;

import java.io.IOException;

public class CobServer {
    protected final Pointer internal;

    public CobServer(int port) {
        internal = CobLibrary.Instance.new_server_struct(port);
    }

    public boolean accept_clients(boolean want_to_write, boolean want_to_read) throws IOException {
        // The booleans become 1 or 0 flags, and a zero native result is returned as false.
        if (CobLibrary.Instance.accept_clients_connection(internal, (want_to_write ? 1 : 0), (want_to_read ? 1 : 0)) == 0)
            return false;
        return true;
    }

    protected int getControlSockfd() {
        return CobLibrary.Instance.get_ctl_sockfd(internal);
    }

    protected int getOutSockfd() {
        return CobLibrary.Instance.get_out_sockfd(internal);
    }

    protected int getInSockfd() {
        return CobLibrary.Instance.get_in_sockfd(internal);
    }

    public boolean sendCommand(int command) {
        if ((CobLibrary.Instance.send_control(getControlSockfd(), command)) == 0)
            return false;
        return true;
    }

    public boolean send(CobData data) {
        if ((CobLibrary.Instance.send_data(getOutSockfd(), data.internal))==0)
            return false;
        return true;
    }

    public boolean sendDescription(String host, String description) {
        if ((CobLibrary.Instance.send_description_to_daemon(this.internal, host, description)) == 0)
            return false;
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native server structure when the object is collected.
        CobLibrary.Instance.free_server_struct(internal);
        super.finalize();
    }
}
