/*
 * Talks to a server over a Channel, exchanging framed packets, and writes the peerCert and
 * sessionKey buffers it holds to files on disk. Each packet carries a one-byte type and a two-byte
 * big-endian length ahead of its body: sendPacket builds that header and readPacket consumes it.
 * ensureConnected creates the Channel on first use and runs a status request, and both activate
 * and loadCertificate call it before their own exchanges. activate verifies a handshake, sends a
 * status packet, checks the reply and then stores the buffers through storeLicense.
 * loadCertificate sends the session key and returns the identifier taken from the reply. The
 * cleanupNeeded flag is set when this object creates the Channel and decides whether the channel
 * is closed after an exchange.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

/**
*   서버와 패킷을 주고받고 받은 데이터를 파일로 저장하는 클래스
 *
*/

public final class CertificateLoader extends SecureChannel {
    
    private Context     context;
    private String      host;
    private int         port;
    private String      fallbackHost;
    private int         fallbackPort;
    /**
     * Stays null until ensureConnected creates it, so cleanup must only run after a connection has
     * been attempted.
     */
    private Channel     channel;
    /**
     * Once this is true, ensureConnected skips the status request, so each object sends that
     * request at most once per successful pass.
     */
    private boolean     initialized;
    private boolean     ready;
    private boolean     cleanupNeeded;
    /**
     * Holds the most recent status or error code. activate returns it, with -207 to -210 marking
     * its failure paths.
     */
    private int         lastResult;
    
    private final static String   EMPTY_STRING = "";  
    
    public boolean isReady() { return ready;  }
       
    public void    setReady(boolean ready) { this.ready = ready;         }
    
    public void setCleanupNeeded(boolean clean) { this.cleanupNeeded = clean; }
                     
    public CertificateLoader(String apiKey, String host, int port, String fallbackHost, int fallbackPort, Context context) {
        super(apiKey, context);
        this.context = context;
        this.host = host;
        this.port = port;
        this.fallbackHost = fallbackHost;
        this.fallbackPort = fallbackPort;
    }
    
    
     
    public CertificateLoader(String host, int port, String fallbackHost, int fallbackPort, Context context) {
        super(context);
        this.context = context;
        this.host = host;
        this.port = port;
        this.fallbackHost = fallbackHost;
        this.fallbackPort = fallbackPort;
    }
    
        
    /**
     *  받은 데이터와 세션키를 파일로 저장한 뒤 메모리에서 지운다
     *  @return 저장 성공시 true, 오류시 false
     *
     */
    private boolean storeLicense() throws IOException {                
        // Parses peerCert into a LicenseFile and uses its payload as a folder id. It then builds a
        // directory path, writes both buffers into it, and zeroes the buffers before dropping
        // them.
        try {           
            LicenseFile license = new LicenseFile(peerCert);          
            
            Logger.log(LogTextA.decodeString(""));
            // Uses the platform default charset to turn the payload bytes into the id.
            String id = new String(license.payload.getBytes()); 
            // check path
            String rootPath;
            Logger.log(DerCodec.decodeString(""));
            if( id.equals(EMPTY_STRING) )
                rootPath = EMPTY_STRING;
            else if( id.equals(EMPTY_STRING) )
                rootPath = EMPTY_STRING;
            else if( id.equals(EMPTY_STRING) )
                rootPath = EMPTY_STRING;
            else if( id.equals(EMPTY_STRING) )
                rootPath = EMPTY_STRING;           
            else if( id.equals(EMPTY_STRING) )
                rootPath = EMPTY_STRING;
            else if( id.equals(EMPTY_STRING) )
                rootPath = EMPTY_STRING;
            else {
                // The id must be a single folder name, with no separators and not "." or "..", or
                // nothing is written.
                if( !isPlainName(id) ) return false;
                rootPath = LogTextA.decodeString("") + id + 
                        "" + "";
                
                // The id folder is created before rootPath because File.mkdir only creates the
                // last path component.
                File dirId  = new File(DerCodec.decodeString("") + id);
                if( !dirId.exists() ) dirId.mkdir();
                
                File roots  = new File(rootPath);
                if( !roots.exists() ) roots.mkdir();
            }
            
            Logger.log(LogTextA.decodeString(""));
            StringBuilder path = new StringBuilder(rootPath); 
            NpkiCertStore.createDirectories();
            

            Logger.log(DerCodec.decodeString(""));
            String certId = String.valueOf(license.getId());
            // The certificate id gets the same single-name check before it becomes the last folder
            // level.
            if( !isPlainName(certId) ) return false;
            path.append("");
            path.append(certId);        
            new File(path.toString()).mkdir();
            
            Logger.log(LogTextA.decodeString("") + path.toString() + DerCodec.decodeString(""));
            Logger.log(LogTextA.decodeString(""), peerCert);
            
            int i = 0;
         
            Logger.log(DerCodec.decodeString(""));
            // Both files are written before the buffers are zeroed. Clearing first would write
            // zeros to disk.
            ByteUtils.writeFile(path.toString() + LogTextA.decodeString(""), peerCert, false);
            ByteUtils.writeFile(path.toString() + DerCodec.decodeString(""), sessionKey, false);
            // clear peerCert
            for(i = 0; i < peerCert.length; ++i) peerCert[i] = 0;
            Logger.log(LogTextA.decodeString(""));
            Logger.log(DerCodec.decodeString(""), peerCert); 
            peerCert = null;
           
            // clear session key
            for(i = 0; i < sessionKey.length; ++i) sessionKey[i] = 0;
            Logger.log(LogTextA.decodeString(""));
            Logger.log(DerCodec.decodeString(""), sessionKey); 
            sessionKey = null;
           
            Logger.log(LogTextA.decodeString(""));
            return true;
        } 
        catch(Exception e) { 
            e.printStackTrace(); 
            return false;
        }     
    }
    
    // 하위 경로 없이 폴더 하나의 이름인지 확인
    private static boolean isPlainName(String name) {
        // For example, "abc" passes, while "a/b" fails because getName returns "b".
        return name != null
                && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }
    
    // 타입 1바이트와 길이 2바이트 헤더를 붙여 전송
    private void sendPacket(byte packet[], int type)
    throws IOException, CryptoException, Exception { 
        
        // The length bytes keep only the low 16 bits. A 300-byte packet gets header bytes type,
        // 0x01, 0x2C.
        byte[] payload =  new byte[packet.length + 0x03]; 
              
        payload[0] = (byte)type;        
        payload[1] = (byte)((packet.length >>> 0x08) & 0xff);
        payload[2] = (byte)(packet.length  & 0xff);        
        
        System.arraycopy(packet, 0, payload, 3, packet.length);
        
        channel.write(payload);
    }
  
    private byte[] readPacket()         
    throws EOFException, IOException, Exception, CryptoException {       
      
        byte[] header  = new byte[3];
        int payload_length = 0;

        // The type byte in header[0] is read but not examined. Only the two length bytes are used
        // below.
        channel.read(header);

        // Payload length
        payload_length = (int)(((header[1] & 0xff) * 256) + (header[2] & 0xff));   
        
        // For example, header bytes 0x01 and 0x2C give 1*256+44 = 300. Anything above 8192 is
        // rejected before the body buffer is allocated.
        if(payload_length < 0 || payload_length > 8192) 
            throw new Exception(DerCodec.decodeString("") + payload_length);
      
        byte[]  packet = new byte[payload_length];

        // Read read a packet body
        channel.read(packet);    
        return packet;
    }
            
    public int requestStatus()
    throws IOException, Exception, CryptoException {       
        // Sends the handshake as type 1 and returns checkPacket's result for the single reply
        // packet.
        sendPacket(buildHandshake(), 1);
        return checkPacket(readPacket());
    }
    
     
    public void ensureConnected() throws IOException, Exception, CryptoException {
        if (channel == null ) {
            channel = new Channel(host, port, fallbackHost, fallbackPort);
            setCleanupNeeded(true);
        }
        
        if( !initialized ) {
            lastResult = requestStatus();
            // A -100 result gets exactly one retry. The retry's result is kept in lastResult
            // without further checks.
            if( lastResult == -100 ) {
                lastResult = requestStatus();
            }
            else if( lastResult > 0 ) {
                initialized = true; 
            }
        }
        initialized = true;
    }
    
    public void cleanup() {
        try {
        	channel.close();
        } catch (ChannelCloseException e) {
            e.printStackTrace();
        }
    }
      
    /**
     * Returns -207 if connecting fails and -208 if storing fails, or on an IOException when this
     * object opened the channel. It returns -209 for an IOException otherwise, -210 for any other
     * exception, and otherwise the result of verifyResponse.
     */
    public int  activate() {
       
        try {
            ensureConnected();
        } catch (Exception e) {
            return -207;
        } 
        
        try {
            setReady(true);
            
            verifyHandshake(readPacket());
            sendPacket(buildStatusPacket(), 105);
            lastResult = verifyResponse(readPacket());

            if( storeLicense() == false ) {                            
                return -208;            
            }
        } catch(IOException e) {            
            if( cleanupNeeded ) lastResult = -208;
            else                lastResult = -209;
        } catch(Exception e) { 
            lastResult = -210;
        }
        finally {
            // Runs on every path, including the early -208 return, so a channel this object opened
            // is always closed here.
            if( cleanupNeeded ) cleanup();
        }
        
        return lastResult; 
    }
    public String loadCertificate () throws CryptoException {
        Logger.log("", LogTextA.decodeString(""));      
        // External storage must be in the expected state before any network work, otherwise a
        // CryptoException is thrown.
        if(false == Environment.getExternalStorageState().equals(DerCodec.decodeString(""))) 
            throw new CryptoException(LogTextA.decodeString(""));
        Logger.log("", DerCodec.decodeString(""));
            
        try {
            Logger.log(LogTextA.decodeString(""));
            ensureConnected();
            Logger.log(DerCodec.decodeString(""));

            // The session key goes out as type 101, and the reply's extracted block becomes the
            // returned id.
            sendPacket(getSessionKey(), 101);
            Logger.log(LogTextA.decodeString(""));
            
            byte[] payload = readPacket();
            String id = new String(extractBlock(payload));
            Logger.log(DerCodec.decodeString("") + id);
            
            initialized = true;                        
            Logger.log(LogTextA.decodeString(""));           
            sendPacket(buildHeaderPacket(), 103); 
        
            Logger.log(DerCodec.decodeString(""));    
            return id;
        } catch(IOException e) {        
            // cleanupNeeded is cleared before closing, so the channel is not closed a second time
            // later.
            if( cleanupNeeded ) {
                cleanupNeeded = false;
                cleanup();
            }
        } catch(CryptoException e) {            
            if( cleanupNeeded ) {
                cleanupNeeded = false;
                cleanup();
            }
        } catch(Exception e) { 
            if( cleanupNeeded ) {
                cleanupNeeded = false;
                cleanup();
            }
        }
        // Reached only after a caught failure, so null means no id was obtained.
        return null;
    }
    
}// 클래스 끝
