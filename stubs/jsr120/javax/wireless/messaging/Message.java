/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type of the same name, which no registry serves.
 * Compile-only: it is not packed into the game jar, so on MicroEmulator "sms://" cannot open and every
 * SMS purchase ends unpaid, as a billing stand-in must.
 */
package javax.wireless.messaging;

/**
 * JSR-120's Message also declares getAddress, setAddress and getTimestamp; this one declares none.
 */
public interface Message {
}
