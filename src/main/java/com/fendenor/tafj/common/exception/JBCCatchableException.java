/*
 * Unchecked exception that carries a message and an optional id, and returns the constructor's
 * message from getLocalizedMessage.
 */
package com.fendenor.tafj.common.exception;

public class JBCCatchableException extends RuntimeException {

    /**
     * Serialization version UID
     */
    private static final long serialVersionUID = 4964039733327810662L;
    
    /**
     * Class Constructor
     */
    public JBCCatchableException(final String message, final String id) {
        super(message);
        this.message = message;
        // An id that is empty or only whitespace is stored as null, so callers need just a null
        // check; for example "  " becomes null, while " A1 " is kept untrimmed.
        this.id = id != null && id.trim().length() == 0 ? null : id;        
    }
    
    /**
     * id
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        return this.message;
    }

    private final String id;
    private final String message;

}
