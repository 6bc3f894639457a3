package app.common;

/**
 * Reports that a request could not be processed, such as output packets that a PacketProcessor
 * cannot turn into a result.
 */
public class ProcessingException extends Exception {
    /**
     * Only a message is kept; no cause exception is attached.
     */
    public ProcessingException(String message) {
        super(message);
    }
}
