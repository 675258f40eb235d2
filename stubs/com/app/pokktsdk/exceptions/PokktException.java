// Stand-in for the Pokkt SDK's checked exception (not served): the offerwall screen's failure.
package com.app.pokktsdk.exceptions;

public class PokktException extends Exception {
    public PokktException(String message) { super(message); }
}
