/*
 * JNA binding to the native Cob library: each method maps by name to a C function. Pointer stands
 * for an opaque native structure, NativeLong for a C long, IntByReference for an int output
 * parameter, and byte[] for a caller-owned text buffer. The Java wrappers in this package treat a
 * zero int result as failure.
 */
package com.elbemex.cob;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public interface CobLibrary extends Library {
    /**
     * Loaded once, when the interface is initialised; if the library cannot be loaded, the first
     * access fails with an error.
     */
    public static final CobLibrary Instance = Native.loadLibrary("Cob", CobLibrary.class);

    /* Network */
    public void init_network();

    public void clean_network();

    // Reply (events)
    public int send_data(int sockfd, Pointer data);

    public int send_ack(int sockfd);

    public int send_control(int sockfd, int command);

    /**
     * Writes the received command into the reference, where CobClient reads it.
     */
    public int receive_control(int sockfd, IntByReference command);

    public int is_socket_ready_toread(int sockfd, NativeLong timeout_in_ms);

    /* Server */
    public Pointer new_server_struct(int port);

    public int send_description_to_daemon(Pointer server, String host, String description);

    /**
     * The flags are 1 or 0, as passed by CobServer.accept_clients.
     */
    public int accept_clients_connection(Pointer server, int want_to_write, int want_to_read);

    public int get_ctl_sockfd(Pointer server);

    public int get_in_sockfd(Pointer server);

    public int get_out_sockfd(Pointer server);

    public void free_server_struct(Pointer server);

    /* Client */
    public Pointer new_client_struct(String host, int port);

    public int connect_client_struct(Pointer client);

    public int get_sockfd(Pointer client);

    public void free_client_struct(Pointer client);

    /* Data */
    public Pointer new_data(int size, String types, short have_to_free_values);

    public void free_data(Pointer data, short have_to_free_values);

    public void set_integer(Pointer data, int index, int value);

    public int get_integer(Pointer data, int index);

    public void set_dreal(Pointer data, int index, double value);

    public double get_dreal(Pointer data, int index);

    public void set_boolean(Pointer data, int index, short value);

    public short get_boolean(Pointer data, int index);

    public void set_time(Pointer data, double time);

    public double get_time(Pointer data);

    public void set_validity(Pointer data, double validity);

    public double get_validity(Pointer data);

    /**
     * max_size bounds what is written to str; CobData passes one less than the buffer length.
     */
    public int format_data(byte[] str, int max_size, Pointer data);

    /* Dataline */
    public Pointer new_dataline(int size, String types);

    public int init_dataline(Pointer dataline, int sockfd);

    public int dataline_contains_data_at_time(Pointer dataline, double time);

    /**
     * Fills the caller-supplied data record for the given time; CobDataline turns a zero result
     * into false.
     */
    public int get_data_at_time(Pointer dataline, double time, NativeLong timeout_in_ms, Pointer data);

    public int format_dataline(byte[] str, int max_size, Pointer dataline);

    public void free_dataline(Pointer dataline);

    /* Error */
    public void message_box(String fmt, Object... parameter);

    public int question_box(String fmt, Object... parameter);

    public void error_box(String fmt, Object... parameter);
}
