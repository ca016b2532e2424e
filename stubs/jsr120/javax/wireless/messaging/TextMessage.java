/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type of the same name, which no registry serves.
 * Compile-only: it is not packed into the game jar (see Message.java).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    /**
     * JSR-120's TextMessage also has getPayloadText; this one can only set the text.
     */
    void setPayloadText(String text);
}
