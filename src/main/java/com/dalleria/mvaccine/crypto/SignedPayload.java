/*
 * Builds and parses a DER-style container that holds flags, signed data, optional extra data and a
 * trailing signature, with DerCodec doing the tag and length work. buildSignedData concatenates an
 * encoded header, a fixed prefix, the encoded body and, when extra data is given, a marker plus
 * the extra bytes, then wraps the result. parse walks the outer header, flags, signed data and
 * extra fields in order by advancing one byte offset. The two-argument constructor runs both
 * steps, so the getters return the parts of freshly built data.
 */
package com.dalleria.mvaccine.crypto;

/*
* Signed Data Format
* MixData ::= SEQUENCE {
*					obj TAG Length,
*					obj1,
* 					Flags TAG Length,
*					flag1,
*					signedData,
*					ExtraLength TAG Length(variable length)
* 					ExtraData,
*					Signature TAG Length,
*					sig1
*					}
*/
public final class SignedPayload {
    private int     flags;                                              

    public DerCodec  codec;                                   

    private byte[]  signedData;                             
    private byte[]  extra;                                  
    private byte[]  signature;                              

    /**
     * SingedData와 ExtraData를 이용하여 serialized된 Mixed Data를 생성한다. 
     *
     * @returns mixed data(byte array)
     */
    public byte[] buildSignedData(byte[] signed_data, byte[] extra_data) {

        byte[] enc_header, enc_body;
        byte[] extra_length;
        int len = 0;
        
        enc_header  = codec.encodeHeader(0); 
        enc_body    = codec.encodeBody(signed_data);
      
        if( extra_data != null ) extra_length = DerConstants.EXTRA_MARKER;
        else                        extra_length = null;  
        
        byte[] signed_payload;
        // With no extra data, len stays 0 and the buffer holds only header, prefix and body.
        if( extra_length != null ) len = extra_length.length + extra_data.length;
            
        signed_payload = new byte[enc_header.length  + 
                                  DerConstants.PREFIX.length    + 
                                  enc_body.length    +
                                  len];

        int ix = 0;
        System.arraycopy(enc_header, 0, signed_payload, ix, enc_header.length);    
        ix += enc_header.length;
        
        System.arraycopy(DerConstants.PREFIX, 0, signed_payload, ix, DerConstants.PREFIX.length);             
        ix +=  DerConstants.PREFIX.length;
                
        System.arraycopy(enc_body, 0, signed_payload, ix, enc_body.length);              
        ix += enc_body.length;       
        
        if( extra_length != null ) {
            System.arraycopy(extra_length, 0, signed_payload, ix, extra_length.length);
            ix += extra_length.length;
            System.arraycopy(extra_data, 0, signed_payload, ix, extra_data.length);       
        }

        return codec.wrap(signed_payload);
    }

	public void parse(byte[] data) throws CryptoException {
		int i 	= 0;

		TlvResult payload = codec.readTlv(data, i);
		// The offset moves past only the outer header, so the next read starts inside the outer
		// value.
		i += payload.consumed;

		TlvResult flags = codec.readTlvAt(data, i);
		this.flags = flags.flags;
		i += flags.consumed;

		TlvResult signed_data = codec.readTlv(data, i);
		// The full TLV is copied, header included. For example, a 2-byte header with a value
		// length of 30 gives 32 bytes.
		int signed_length = signed_data.consumed + signed_data.intValue;
		signedData = new byte[signed_length];
		System.arraycopy(data, i, signedData, 0, signed_length);
		i += signed_length;

		TlvResult extra_data = codec.readBytesTlv(data, i);
		i += extra_data.consumed;
		extra = extra_data.value;

		// 서명은 데이터 끝의 20 바이트
		signature = new byte[20];
		// The position is counted from the end of data rather than from i. Data shorter than 20
		// bytes makes arraycopy throw.
		System.arraycopy(data, data.length - 20, signature, 0, 20);
	}

    public byte[]    getExtra() { return extra;    }
	public int       getFlags() { return flags;    }    
    public byte[]    getSignedData() { return signedData;    }    
    public byte[]    getSignature() { return signature;  }

    /**
    * 생성자
    **/
    public SignedPayload() {
        codec = new DerCodec();
    }

    /**
     * 주어진 data에 대한 SignedPayload 객체 생성
     */
    public SignedPayload(byte[] data) throws CryptoException {
        codec = new DerCodec();
        parse(data);
    }

    public SignedPayload(byte[] data, byte[] extra) throws CryptoException {
        codec = new DerCodec();
        parse(buildSignedData(data, extra));
    }	

}//end of class
