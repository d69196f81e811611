package com.dalleria.mvaccine.crypto;

/**
 * RSA 키 관리 클래스
 */
public final class RsaKey {
    
	public static final  int	MAX_WORDS = 64;
	
	public int  keyWordCount;				//< RSA exponent의 워드 길이
	public int   modulusWordCount;			//< RSA modulus의 워드 길이
	public int  exponent[];			    	//< RSA exponent 키의 32비트 정수 배열 
	public int  modulus[];				    //< RSA modulus 키의 32비트 정수 배열 
	
	int wordCount;
	int consumedBytes;
	
	/**
	 * 
	 * DER 바이트 배열로부터 RSA 공개키 정보를 파싱 
	 * 
	 * @param
	 * der RSA 키의 DER 스트림 바이트 배열 
	 * @exception 
	 * CryptoException RSA 공개키 정보를 추출하는 데 실패 
	 */
	public void  parse(byte[] der) throws CryptoException { 

		DerCodec  codec = new DerCodec();
		
		if( der == null ) throw new CryptoException(DerCodec.decodeString(""));
		
		TlvResult res  = codec.readTlv(der, 0);
		
		int total_der_length = res.consumed + res.intValue;
		
		int offset = res.consumed;			

		if( total_der_length != der.length ) throw new CryptoException(TextDecoder.decodeString(""));
		
		modulus   = parseWords(der, offset);
		modulusWordCount = wordCount;	
	    
		offset += consumedBytes;
		
		exponent = parseWords(der, offset);
		keyWordCount = wordCount;
	}
	
	/**
	 * 
	 * value 앞의 0x00 바이트를 건너뛰고 4 바이트 워드 배열로 변환하는 함수 
	 * 
	 * @param
	 * buffer value 값을 parsing 하고자 하는 바이트 배열 
	 * start_pos 바이트 배열의 parsing을 시작할 offset 위치 
	 * @return
	 * 정상적으로 파싱된 value 값 
	 * @exception
	 * CryptoException buffer value 길이가 비정상적으로 길때 
	 * 
	 */
    public int[]  parseWords(final byte[] buffer, int start_pos) throws CryptoException {

		DerCodec codec = new DerCodec();
   	    TlvResult res = codec.readTlvAt(buffer, start_pos); 
   	    
   	    int end_pos = start_pos + res.consumed;

   	    byte[]  value = res.value;

   	    int  i  = 0;

   	    while( value[i] == 0 ) {
   	    	++i;
   	    }

   	    wordCount = (res.intValue - i + 3)/4;
   	    if( wordCount > MAX_WORDS ) throw new CryptoException(DerCodec.decodeString("") + wordCount);
   	    consumedBytes = end_pos - start_pos;
   	    
   	    return WordsConverter.toWords(value, i);
   }

    /**
     * 어받은 RSA 키 byte array로 RsaKey 생성한다
     * @param id_der RSA 키 byte array
     */
   public RsaKey(byte[] id_der)  throws CryptoException{
        parse(id_der);
    }

   public RsaKey() {
   		modulus  = new int[MAX_WORDS+1];
   		exponent = new int[MAX_WORDS/2+1];
   }
}
