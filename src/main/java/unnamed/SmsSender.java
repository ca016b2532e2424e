/*
 * Sends one text message through the wireless messaging API when run is executed, recording the
 * outcome in status. Status is 0 while sending, 1 once the message is sent, 2 on an
 * IllegalArgumentException or IOException, and 3 on a SecurityException.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable {
    private String address = "";
    private String body = "";
    private MessageConnection connection;
    public int status;
    Thread worker;
    
    public final void run() {
        try {
            this.status = 0;
            this.connection = (MessageConnection)Connector.open(new StringBuffer().append("sms://").append(this.address).toString());
            if (this.connection != null) {
                final Message message = this.connection.newMessage("text");
                ((TextMessage)message).setPayloadText(this.body);
                this.connection.send(message);
                this.status = 1;
            }
        }
        catch (SecurityException ex) {
            this.status = 3;
        }
        catch (IllegalArgumentException ex2) {
            this.status = 2;
        }
        catch (IOException ex3) {
            this.status = 2;
        }
        finally {
            // The connection is closed on every path, and a failing close is ignored so that
            // status keeps the send result.
            if (this.connection != null) {
                try {
                    this.connection.close();
                }
                catch (IOException ex4) {}
            }
            this.connection = null;
            // Cleared when run ends, so a non-null worker means a send may still be in progress.
            this.worker = null;
        }
    }
    
    public SmsSender(final String address, final String body) {
        this.address = address;
        this.body = body;
    }
}
