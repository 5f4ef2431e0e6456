/*
 * Tests whether a TCP connection to a given host and port can be opened, returning true on success
 * and closing the socket at once.
 */
package telnet;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class TelnetConnection {
    private String address;
    private int port;
    private boolean ok;

    public boolean connectionTest(String address, int port) {
        this.address = address;
        this.port = port;

        // Reset on each call, so any thrown exception leaves the result false.
        ok = false;
        Socket telnet = null;
        try {
            telnet = new Socket(this.address, this.port);

            ok = telnet.isConnected();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Stays null when the constructor threw.
                if(telnet != null) telnet.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }
}
