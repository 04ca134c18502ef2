/*
 * Package-private checked exception that only carries a message string.
 */
package com.meldero.database;

class DatabaseHelperException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseHelperException(String Message){
         super(Message);
    }
}
