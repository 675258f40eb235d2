// Stand-in for the Pokkt SDK's unchecked exception (not served): an offer store failure.
package com.app.pokktsdk.exceptions;

public class PokktRuntimeException extends RuntimeException {
    public PokktRuntimeException(String message, Throwable cause) { super(message, cause); }
}
