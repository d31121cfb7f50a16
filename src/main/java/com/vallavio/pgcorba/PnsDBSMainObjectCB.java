/*
 * Defines the callback that createObject stores on a server's notifier. Each method receives the
 * caller-supplied argument, and get_server_list returns its list instead of filling a passed
 * array.
 */
package com.vallavio.pgcorba;

public interface PnsDBSMainObjectCB {
    org.omg.CORBA.Object get_primary_object(final Object arg, final int primary);

    void release_primary_object(final Object arg, final int primary);

    String get_server_info(final Object object, final String key);

    void set_server_info(final Object object, final String key, final String value);

    void shutdown_server(final Object object);

    String[] get_server_list(final Object arg, final String server, final String serviceType);

    void set_server_list(final Object arg, final String server, final String serviceType,
                         final String[] info);

}
