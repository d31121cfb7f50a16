/*
 * Holds the run-time callback stored by run and activate; release_server calls server_exit.
 */
package com.vallavio.pgcorba;

public interface PnsDBSMainRunCB {
    void server_exit();

    int update_server_status(int last_status, int new_status);
}
