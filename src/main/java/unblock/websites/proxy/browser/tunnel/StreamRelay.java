/*
 * Copies one direction of a tunnelled connection from an input stream to an output stream on its
 * own thread. It stops at end of stream, on an error or on an interrupt, then closes both streams.
 */
package unblock.websites.proxy.browser.tunnel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public class StreamRelay extends Thread {
    private byte[] buffer = new byte[20000];
    private InputStream input;
    private OutputStream output;

    public StreamRelay(InputStream in, OutputStream out, String type, int num) {
        this.input = in;
        this.output = out;
    }

    @Override
    public void run() {
        try {
            while (true) {
                int read = input.read(buffer);
                // A read of -1 means the peer closed its side; with a non-empty buffer a blocking
                // read never returns 0.
                if (read <= 0) {
                    break;
                }
                // The interrupt is seen only after a read returns, so a thread blocked in read
                // isn't woken by it, and the chunk just read is dropped.
                if (Thread.interrupted()) {
                    try {
                        input.close();
                        output.close();
                    } catch (IOException e) {
                    }
                    break;
                }
                output.write(buffer, 0, read);
                output.flush();
            }
        } catch (SocketException e) {
            // connection reset or closed; streams are closed below
        } catch (IOException e) {
            // streams are closed below
        } finally {
            // Runs on every exit path; for socket streams this closes the sockets, which ends the
            // relay running the other way.
            try {
                input.close();
                output.close();
            } catch (IOException e) {
            }
        }
    }
}
