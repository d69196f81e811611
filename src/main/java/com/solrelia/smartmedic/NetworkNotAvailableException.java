/*
 * Checked exception the updater throws when a request to the update source fails with an I/O
 * error.
 */
package com.solrelia.smartmedic;

public class NetworkNotAvailableException extends Exception {

    public NetworkNotAvailableException() {
    }
}
