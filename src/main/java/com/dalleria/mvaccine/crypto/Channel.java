/*
 * Opens a TCP connection and exchanges framed messages over it, where each frame is a one-byte
 * type, a two-byte big-endian length and then the payload. The constructors open the socket and
 * wrap its streams. The four-argument constructor tries a primary address, falls back to a second
 * one, and sets a read timeout. writeMessage and readMessage build and parse frames, and
 * readMessage leaves the type of the last frame read in messageType. I/O failures in the framed
 * calls and in close are rethrown as ChannelCloseException.
 */
package com.dalleria.mvaccine.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public final class Channel {
    /**
     * Read timeout in milliseconds (300000, five minutes). Only the four-argument constructor
     * applies it.
     */
    public static final int TIMEOUT = 300000;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected Socket socket;
    private boolean connected;
    /**
     * Holds the type byte of the most recent frame read by readMessage. Each call overwrites it,
     * including calls that return null for an empty payload.
     */
    protected byte messageType;

    /**
     * Sends bytes with no frame header, and an IOException propagates as is rather than being
     * wrapped.
     */
    public void write(byte[] data) throws IOException {
        output.write(data);
    }

    public void writeMessage(byte[] payload, byte type) throws ChannelCloseException {
        try {
            // The header records only 16 bits of length, so payloads must stay at or below 65535
            // bytes. For example, a 5-byte payload of type 2 becomes an 8-byte frame starting 2,
            // 0, 5.
            byte[] message = new byte[payload.length + 3];
            message[0] = type;
            message[1] = (byte)(payload.length >> 8 & 0xFF);
            message[2] = (byte)(payload.length & 0xFF);
            System.arraycopy(payload, 0, message, 3, payload.length);
            // The whole frame goes out in one write, so the header and payload are never separated
            // by another writer's call on this stream.
            output.write(message);
            return;
        }
        catch (IOException ex) {
            throw new ChannelCloseException(AesCipher.decode(""));
        }
    }

    public byte[] readMessage() throws ChannelCloseException {
        byte[] header = new byte[3];
        byte[] fully = null;
        try {
            input.readFully(header);
            messageType = header[0];
            // Masking with 0xFF reads both bytes as unsigned. Header bytes 0x01, 0x2C give 1*256 +
            // 44 = 300, so the value always lies in 0..65535.
            final int length = (header[1] & 0xFF) * 256 + (header[2] & 0xFF);
            if (length < 0 || length > 65536) {
                throw new ChannelCloseException(new StringBuilder().insert(0, AesCipher.decode("")).append(length).toString());
            }
            // A zero-length frame returns null, not an empty array, so callers must check for
            // null.
            if (length == 0) {
                return fully;
            }
            fully = new byte[length];
            // readFully blocks until the whole payload arrives. If the stream ends first, an
            // EOFException is thrown and wrapped like any other IOException.
            input.readFully(fully);
            return fully;
        }
        catch (IOException ex) {
            throw new ChannelCloseException(LogTextB.decode(""));
        }
    }

    /**
     * A single read may fill only part of the buffer, and the count it returns is discarded here.
     */
    public void read(final byte[] buffer) throws Exception, IOException {
        input.read(buffer);
    }

    /**
     * Loops until the buffer is full or the stream ends. At end of stream the buffer is left
     * partly filled with no signal to the caller. For example, a 10-byte buffer filled by reads of
     * 4 and then 6 bytes finishes with off at 10.
     */
    public void readFully(final byte[] buffer) throws IOException {
        int length = buffer.length;
        int off = 0;
        while (length > 0) {
            final int read = input.read(buffer, off, length);
            if (read == -1) {
                break;
            }
            length -= read;
            off += read;
        }
    }

    public void close() throws ChannelCloseException {
        try {
            // The null checks let close run after a constructor that failed before creating the
            // streams.
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
        }
        catch (IOException ex) {
            throw new ChannelCloseException(new StringBuilder().insert(0, LogTextB.decode("")).append(ex.getMessage()).toString());
        }
    }

    /**
     * This constructor sets no read timeout, so reads on it can block without limit, and connected
     * stays false.
     */
    public Channel(final String host, final int port) throws ChannelCloseException {
        socket = null;
        output = null;
        input = null;
        connected = false;
        try {
            socket = new Socket(InetAddress.getByName(host), port);
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
        }
        catch (IOException ex) {
            throw new ChannelCloseException(AesCipher.decode(""));
        }
    }

    /**
     * Tries host:port first and swallows any failure there. connected becomes true only after the
     * socket and both streams exist.
     */
    public Channel(final String host, final int port, final String fallbackHost, final int fallbackPort) throws ChannelCloseException {
        socket = null;
        output = null;
        input = null;
        connected = false;
        try {
            socket = new Socket(InetAddress.getByName(host), port);
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            connected = true;
        }
        catch (IOException ex) {}
        // Logs whether the primary attempt succeeded before any fallback is tried.
        Logger.log("", new StringBuilder().insert(0, LogTextB.decode("")).append(connected).toString());
        // The fallback runs only when the primary attempt failed, and a failure here is fatal.
        // connected is not set to true when the fallback succeeds.
        if (!connected) {
            try {
                final InetAddress fallbackAddress = InetAddress.getByName(fallbackHost);
                Logger.log("", AesCipher.decode(""));
                Logger.log("", new StringBuilder().insert(0, LogTextB.decode("")).append(fallbackAddress).append(AesCipher.decode("")).append(fallbackPort).toString());
                socket = new Socket(fallbackAddress, fallbackPort);
                Logger.log("", LogTextB.decode(""));
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
            }
            catch (IOException ex2) {
                throw new ChannelCloseException(AesCipher.decode(""));
            }
        }
        // The timeout applies to whichever socket ended up open. A failure to set it is only
        // printed and does not abort construction.
        try {
            socket.setSoTimeout(Channel.TIMEOUT);
        }
        catch (SocketException ex3) {
            ex3.printStackTrace();
        }
    }
}
