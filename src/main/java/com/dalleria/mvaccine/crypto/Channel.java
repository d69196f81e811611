package com.dalleria.mvaccine.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public final class Channel {
    public static final int TIMEOUT = 300000;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected Socket socket;
    private boolean connected;
    protected byte messageType;

    public void write(byte[] array) throws IOException {
        output.write(array);
    }

    public void writeMessage(byte[] array, byte b) throws ChannelCloseException {
        try {
            byte[] array2 = new byte[array.length + 3];
            array2[0] = b;
            array2[1] = (byte)(array.length >> 8 & 0xFF);
            array2[2] = (byte)(array.length & 0xFF);
            System.arraycopy(array, 0, array2, 3, array.length);
            output.write(array2);
            return;
        }
        catch (IOException ex) {
            throw new ChannelCloseException(AesCipher.decode(""));
        }
    }

    public byte[] readMessage() throws ChannelCloseException {
        byte[] array = new byte[3];
        byte[] fully = null;
        try {
            input.readFully(array);
            messageType = array[0];
            final int n = (array[1] & 0xFF) * 256 + (array[2] & 0xFF);
            if (n < 0 || n > 65536) {
                throw new ChannelCloseException(new StringBuilder().insert(0, AesCipher.decode("")).append(n).toString());
            }
            if (n == 0) {
                return fully;
            }
            fully = new byte[n];
            input.readFully(fully);
            return fully;
        }
        catch (IOException ex) {
            throw new ChannelCloseException(LogTextB.decode(""));
        }
    }

    public void read(final byte[] array) throws Exception, IOException {
        input.read(array);
    }

    public void readFully(final byte[] array) throws IOException {
        int length = array.length;
        int off = 0;
        while (length > 0) {
            final int read = input.read(array, off, length);
            if (read == -1) {
                break;
            }
            length -= read;
            off += read;
        }
    }

    public void close() throws ChannelCloseException {
        try {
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

    public Channel(final String s, final int n) throws ChannelCloseException {
        socket = null;
        output = null;
        input = null;
        connected = false;
        try {
            socket = new Socket(InetAddress.getByName(s), n);
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
        }
        catch (IOException ex) {
            throw new ChannelCloseException(AesCipher.decode(""));
        }
    }

    public Channel(final String s, final int n, final String s2, final int n2) throws ChannelCloseException {
        socket = null;
        output = null;
        input = null;
        connected = false;
        try {
            final InetAddress byName = InetAddress.getByName(s);
            socket = new Socket(byName, n);
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            connected = true;
        }
        catch (IOException ex) {}
        Logger.log("", new StringBuilder().insert(0, LogTextB.decode("")).append(connected).toString());
        if (!connected) {
            try {
                final InetAddress byName2 = InetAddress.getByName(s2);
                Logger.log("", AesCipher.decode(""));
                Logger.log("", new StringBuilder().insert(0, LogTextB.decode("")).append(byName2).append(AesCipher.decode("")).append(n2).toString());
                socket = new Socket(byName2, n2);
                Logger.log("", LogTextB.decode(""));
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
            }
            catch (IOException ex2) {
                throw new ChannelCloseException(AesCipher.decode(""));
            }
        }
        try {
            socket.setSoTimeout(Channel.TIMEOUT);
        }
        catch (SocketException ex3) {
            ex3.printStackTrace();
        }
    }
}
