package com.dalleria.mvaccine.crypto;

/**
 * AES 암호화/복호화 유틸리티입니다.
 */
public final class AesCipher {

	public static final int TAG_THREE = 3;
	public static final int SIZE_THIRTEEN = 13;
	public static final int SIZE_TWELVE = 12;
	public static final int MODE_FIFTEEN = 15;
	public static final int MODE_FOUR = 4;

	public byte[] iv;
	public int mode; // 키 설정 모드 (4 또는 15)

	/**
	 * 기본 생성자
	 */
	public AesCipher() {
		this.mode = 15;
	}


	public AesCipher(byte[] ivBytes) {
		this.mode = 4;
		this.iv = new byte[16];
		System.arraycopy(ivBytes, 0, this.iv, 0, this.iv.length);
	}
	/**
	 * 문자열 디코딩 유틸리티
     * 뒤에서부터 두 글자씩 0x05, 0x2A로 XOR 복호합니다.
	 * @param paramObject 디코딩할 문자열
	 * @return 디코딩된 문자열
	 */
	public static String decode(Object paramObject) {
		String str = (String) paramObject;
		char[] chars = new char[str.length()];

		for (int i = chars.length - 1; i >= 0; i -= 2) {
			chars[i] = (char) (str.charAt(i) ^ 0x05);

			if (i - 1 >= 0) {
				chars[i - 1] = (char) (str.charAt(i - 1) ^ 0x2A);
			} else {
				break;
			}
		}

		return new String(chars);
	}
	/**
	 * 암호화 (해시 기반 키 유도 사용)
	 * 암호화 후 유도된 키, IV, 솔트 배열을 0으로 지웁니다.
	 *
	 * @param plainText 평문 데이터
	 * @param password 비밀번호
	 * @param salt 솔트
	 * @param iterations 해시 반복 횟수
	 * @return 암호화된 데이터
	 * @throws CryptoException 암호화 처리 중 예외
	 */
    public byte[] encryptWithIv(byte[] plainText, byte[] password, byte[] salt, int iterations) throws CryptoException {
    	byte[] keyMaterial = deriveKeyIv(password, salt, iterations, 16);

        byte[] iv = this.iv;

        int paddingSize = 16 - (plainText.length % 16);
        byte[] paddedText = new byte[plainText.length + paddingSize];

        // 원본 텍스트 복사
        System.arraycopy(plainText, 0, paddedText, 0, plainText.length);

        // PKCS#7 패딩 추가
        for (int i = 0; i < paddingSize; i++) {
            paddedText[plainText.length + i] = (byte) paddingSize;
        }

        // 암호화 실행
        byte[] cipherText = new AesCbcCipher().encrypt(paddedText, iv, keyMaterial);

        Logger.log(BlockEncryptor.decode(""));
        Logger.log(BlockEncryptor.decode(""));
        Logger.log(BlockEncryptor.decode(""));
        Logger.log(BlockEncryptor.decode("") + iterations);

        // 사용한 키 자료, IV와 솔트를 0으로 지움 (iv는 this.iv와 같은 배열)
        for (int i = 0; i < keyMaterial.length; i++) {
            keyMaterial[i] = 0;
        }
        for (int i = 0; i < iv.length; i++) {
            iv[i] = 0;
        }
        for (int i = 0; i < salt.length; i++) {
            salt[i] = 0;
        }

        Logger.log(BlockEncryptor.decode(""), keyMaterial);
        Logger.log(BlockEncryptor.decode(""), iv);
        Logger.log(BlockEncryptor.decode(""), salt);
        Logger.log(BlockEncryptor.decode("") + 0);

        return cipherText;
    }

	/**
	 * 복호화 (PBKDF2 키 유도 사용)
	 * @param cipherText 암호화된 데이터
	 * @param password 비밀번호
	 * @param salt 솔트
	 * @param iterations PBKDF2 반복 횟수
	 * @return 복호화된 데이터, 형식이나 패딩이 맞지 않으면 null
	 * @throws CryptoException 복호화 처리 중 예외
	 */
	public byte[] decryptWithKey(byte[] cipherText, byte[] password, byte[] salt, int iterations) throws CryptoException {

		Logger.log(BlockEncryptor.decode(""), cipherText);
		Logger.log(BlockEncryptor.decode(""));
		Logger.log(BlockEncryptor.decode(""));
		Logger.log(BlockEncryptor.decode("") + iterations);

		byte[] keyMaterial = deriveBytes(password, salt, iterations, 16);
		byte[] iv = this.iv;

		byte[] paddedPlain = new AesCbcCipher().decrypt(cipherText, iv, keyMaterial);

		if (paddedPlain == null || paddedPlain.length == 0) {
			return null;
		}

		int paddingSize = paddedPlain[paddedPlain.length - 1] & 0xff;

		if (paddedPlain[0] != 0x30 || paddingSize > paddedPlain.length) {
			Logger.log(BlockEncryptor.decode(""), BlockEncryptor.decode(""));
			return null;
		}

		for (int i = 0; i < paddingSize; i++) {
			if (paddedPlain[paddedPlain.length - 1 - i] != (byte) paddingSize) {
				Logger.log(BlockEncryptor.decode(""), BlockEncryptor.decode(""));
				return null;
			}
		}

		byte[] plainText = new byte[paddedPlain.length - paddingSize];
		System.arraycopy(paddedPlain, 0, plainText, 0, plainText.length);

		Logger.log(BlockEncryptor.decode(""));

		return plainText;
	}
	
	/**
	 * 암호화 (PBKDF2 키 유도 사용)
	 *
	 * @param plainText 평문 데이터
	 * @param password 비밀번호
	 * @param salt 솔트
	 * @param iterations PBKDF2 반복 횟수
	 * @return 암호화된 데이터
	 * @throws CryptoException 암호화 처리 중 예외
	 */
	public byte[] encryptPadded(byte[] plainText, byte[] password, byte[] salt, int iterations) throws CryptoException {
		byte[] keyMaterial = deriveBytes(password, salt, iterations, 16);
		byte[] iv = this.iv;

		int paddingSize = 16 - (plainText.length % 16);
		byte[] paddedText = new byte[plainText.length + paddingSize];

		// 원본 텍스트 복사
		System.arraycopy(plainText, 0, paddedText, 0, plainText.length);

		// PKCS#7 패딩 추가
		for (int i = 0; i < paddingSize; i++) {
			paddedText[plainText.length + i] = (byte) paddingSize;
		}

		// 암호화 실행
		return new AesCbcCipher().encrypt(paddedText, iv, keyMaterial);
	}

	/**
	 * 복호화 (해시 기반 키 유도 사용)
	 * @param cipherText 암호화된 데이터
	 * @param password 비밀번호
	 * @param salt 솔트
	 * @param iterations 해시 반복 횟수
	 * @return 복호화된 데이터, 형식이나 패딩이 맞지 않으면 null
	 * @throws CryptoException 복호화 처리 중 예외
	 */
	public byte[] decryptWithPadding(byte[] cipherText, byte[] password, byte[] salt, int iterations) throws CryptoException {
		byte[] keyMaterial = deriveKeyIv(password, salt, iterations, 16);
		byte[] iv = this.iv;

		byte[] paddedPlain = new AesCbcCipher().decrypt(cipherText, iv, keyMaterial);

		if (paddedPlain == null || paddedPlain.length == 0) {
			return null;
		}

		int paddingSize = paddedPlain[paddedPlain.length - 1] & 0xff;

		if (paddedPlain[0] != 0x30 || paddingSize > paddedPlain.length) {
			return null;
		}

		for (int i = 0; i < paddingSize; i++) {
			if (paddedPlain[paddedPlain.length - 1 - i] != (byte) paddingSize) {
				return null;
			}
		}

		byte[] plainText = new byte[paddedPlain.length - paddingSize];
		System.arraycopy(paddedPlain, 0, plainText, 0, plainText.length);
		return plainText;
	}
		
	 /**
     * 기본 암호화 메서드 (해시 기반 키 유도, 1024회 반복)
     *
     * @param plaintext 평문 데이터
     * @param password 비밀번호
     * @param salt 솔트
     * @return 암호화된 데이터
     * @throws CryptoException 암호화 처리 중 예외
     */
	public byte[] encryptDefault(byte[] plaintext, byte[] password, byte[] salt) throws CryptoException {
		return encryptWithIv(plaintext, password, salt,1024);
	}
		
	/**
	 * 기본 복호화 메서드 (해시 기반 키 유도, 1024회 반복)
	 *
	 * @param ciphertext 입력 데이터
	 * @param password 비밀번호
	 * @param salt 솔트
	 * @return 복호화된 데이터, 형식이나 패딩이 맞지 않으면 null
	 * @throws CryptoException 복호화 처리 중 예외
	 */
	public byte[] decryptDefault(byte[] ciphertext, byte[] password, byte[] salt) throws CryptoException {
		return decryptWithPadding(ciphertext, password, salt, 1024);
	}
		
	/**
	 * 반복 해시 기반 키 유도 함수. 모드에 따라 IV도 설정합니다.
	 */
	public byte[] deriveKeyIv(byte[] password, byte[] salt, int iterations, int keyLength) throws CryptoException {
		Logger.log(BlockEncryptor.decode("") );
		Logger.log(BlockEncryptor.decode(""));
		Logger.log(BlockEncryptor.decode(""));
		Logger.log(BlockEncryptor.decode("") + iterations);

		// 20바이트 초과 요청 시 예외 발생
		if (((keyLength > 20) && (mode == 0x4)) || ((keyLength > 20) && (mode == 0xF))) {
			throw new CryptoException(BlockEncryptor.decode("") );
		}

		if ((mode != 0x4) && (mode != 0xF)) {
			throw new CryptoException(BlockEncryptor.decode("") );
		}

		// 패스워드와 솔트를 결합
		byte[] combinedInput = new byte[password.length + salt.length];
		System.arraycopy(password, 0, combinedInput, 0, password.length);
		System.arraycopy(salt, 0, combinedInput, password.length, salt.length);

		// Hasher 객체 생성
		Hasher hashAlg = new Hasher();

		// 초기 해시 계산
		byte[] hashResult = hashAlg.hash(combinedInput);

		// 추가 iteration 수행
		for (int i = 1; i < iterations; i++) {
			hashResult = hashAlg.hash(hashResult);
		}

		// 결과 truncate
		byte[] derivedKey = new byte[keyLength];
		System.arraycopy(hashResult, 0, derivedKey, 0, keyLength);

		// IV 설정
		if (mode == 0x4) {
			// 고정 IV 사용
			this.iv = new byte[16];
			System.arraycopy(BlockEncryptor.decode("").getBytes(), 0, this.iv, 0, 16);
		} else if (mode == 0xF) {
			// 해시 결과의 16~19번째 바이트를 다시 해시해 IV로 사용
			byte[] extraBytes = new byte[4];
			System.arraycopy(hashResult, 16, extraBytes, 0, 4);
			byte[] ivHash = hashAlg.hash(extraBytes);
			this.iv = new byte[16];
			System.arraycopy(ivHash, 0, this.iv, 0, 16);
		} else {
			throw new CryptoException(BlockEncryptor.decode(""));
		}

		Logger.log(BlockEncryptor.decode("") );
		Logger.log(BlockEncryptor.decode(""));

		return derivedKey;
	}

	/**
	 * HMAC 기반 PBKDF2 방식 키 유도 함수
	 * @param password 비밀번호 (HMAC 키)
	 * @param salt 솔트
	 * @param iterations 반복 횟수
	 * @param keyLength 키 길이
	 * @return 유도된 키
	 * @throws CryptoException 키 유도 중 예외
	 */
	public byte[] deriveBytes(byte[] password, byte[] salt, int iterations, int keyLength) throws CryptoException {

		byte[] result = new byte[keyLength];
		byte[] block = new byte[4];
		byte[] dat = new byte[20];
		int u = 1;

		while (keyLength > 0) {
			// big-endian
			block[0] = (byte) (u >>> 24);
			block[1] = (byte) (u >>> 16);
			block[2] = (byte) (u >>> 8);
			block[3] = (byte) u;

			// Create HMAC with password as key
			HmacSha1 hmac = new HmacSha1(password);
			hmac.update(salt);
			hmac.update(block);
			byte[] pre = hmac.doFinal();

			System.arraycopy(pre, 0, dat, 0, dat.length);

			for (int i = 2; i <= iterations; i++) {
				HmacSha1 hmac2 = new HmacSha1(password);
				hmac2.update(pre);
				byte[] preN = hmac2.doFinal();

				System.arraycopy(preN, 0, pre, 0, dat.length);
				for (int j = 0; j < dat.length; j++) {
					dat[j] ^= pre[j];
				}
			}

			// Copy result
			if (keyLength < dat.length) {
				System.arraycopy(dat, 0, result, result.length - keyLength, keyLength);
				keyLength = 0;
			} else {
				System.arraycopy(dat, 0, result, result.length - keyLength, dat.length);
				keyLength -= dat.length;
			}
			u++;
		}
		return result;
	}

	/**
	 * 키 설정 모드 지정
	 * @param mode 4 또는 15
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 현재 모드 반환
	 * @return 현재 모드 (0x4 또는 0xF)
	 */
	public int getMode() {
		return this.mode;
	}
}
