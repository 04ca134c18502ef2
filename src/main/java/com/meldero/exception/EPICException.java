/*
 * Checked exception whose message is the string given to its only constructor.
 */
package com.meldero.exception;

public class EPICException extends Exception {

    private static final long serialVersionUID = 1L;
    String errorString ;

    public EPICException(String errorString) {

        super(errorString);

    }
}
