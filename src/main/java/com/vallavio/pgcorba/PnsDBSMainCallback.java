/*
 * Supplies default bodies for server callbacks: the two lookups return null or an empty string,
 * and every other method ignores its arguments, so a subclass that overrides only some methods
 * gets these defaults for the rest.
 */
package com.vallavio.pgcorba;

public class PnsDBSMainCallback {
    public org.omg.CORBA.Object get_primary_object(org.omg.CORBA.Object object, int addr) {
        return null;
    }

    public void release_primary_object(org.omg.CORBA.Object object, int addr) {

    }

    public String get_server_info(org.omg.CORBA.Object object, String key) {
        return "";
    }

    public void set_server_info(org.omg.CORBA.Object object, String key, String data) {

    }

    public void shutdown_server(org.omg.CORBA.Object object) {

    }

    public void get_server_list(org.omg.CORBA.Object object, String key, String val, String[] array) {

    }

    public void set_server_list(org.omg.CORBA.Object object, String server, String serverKey, String[] info) {

    }
}
