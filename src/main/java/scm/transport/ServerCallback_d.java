package scm.transport;

import java.io.Serializable;

// ServerCallback object is used to provide a callback message from the server
public class ServerCallback_d implements Serializable {

    /**
     * -1 marks a value not supplied. No constructor sets code, and the message-only constructor
     * leaves both progress values at -1.
     */
    public int code   = -1;
    public int progressMinor = -1;
    public int progressMajor = -1;
    public String message = null;

    public ServerCallback_d(String aMessage) {
        this.message = aMessage;
    }

    public ServerCallback_d( int aProgressMinor, int aProgressMajor, String aMessage) {
        this.progressMinor = aProgressMinor;
        this.progressMajor = aProgressMajor;
        this.message = aMessage;
    }
}
