package com.dalleria.mvaccine.crypto;

import java.io.IOException;

/**
 * 암호화된 개인키 파일 열기와 비밀번호 변경.
 */
public final class PayloadValidator extends PkiEnvelope {

	static final String EMPTY_PREFIX = "";
	static final String EMPTY_SUFFIX = "";
	static final String systemProperty = System.getProperty(Constants2.decode(""));

	SignedPayload fallbackBlock;
	SignedPayload lastBlock = null;

	public int checkParsed(byte[] keyFile, String password) throws CryptoException {
		return parseSigned(keyFile, password.getBytes()) != null ? 0 : -102;
	}

	/**
	 * 개인키 파일의 비밀번호 변경
	 * @param keyDir 개인키 파일의 경로
	 * @param oldPassword 지금의 비밀번호
	 * @param newPassword 새 비밀번호 (형식 검증 후 파일을 다시 암호화하는 데 쓰임)
	 * @return 성공(0) 또는 실패 코드
	 * @throws CryptoException
	 * @throws IOException 
	 */
	 public int validate(String keyDir, byte[] oldPassword, byte[] newPassword) throws CryptoException, IOException {

		// 1. 입력 데이터 형식 검증
		int formatCheckResult = validateFormat(newPassword, newPassword.length);
		if (formatCheckResult < 0) {
			return formatCheckResult; // -401~-405
		}

		// 2. 개인키 파일 경로 구성
		String keyPath = keyDir + AesCipher.decode("");
		byte[] keyFile = ByteUtils.toBytes(keyPath);

		// 디버그 로그: 개인키 파일
		Logger.log(Constants2.decode(""), keyFile);

		// 3. 지금의 비밀번호로 열어 새 비밀번호로 다시 암호화
		byte[] newKeyFile = unwrapPayload(keyFile, oldPassword, newPassword);

		if (newKeyFile != null) {

			// 디버그 로그
			Logger.log(AesCipher.decode("") + keyPath + Constants2.decode(""));

			// 4. 개인키 파일 저장
			ByteUtils.store(keyPath, newKeyFile, false);

			return 0; // 성공

		} else {

			// 디버그 로그: 에러
			Logger.log(AesCipher.decode(""));

			return -102; // 개인키 파일을 열지 못함
		}
	}
	/**
	 * 개인키 파일을 열어 새 비밀번호로 다시 암호화
	 * @param keyFile 암호화된 개인키 파일
	 * @param oldPassword 지금의 비밀번호
	 * @param newPassword 새 비밀번호
	 * @return 새 비밀번호로 암호화된 개인키 파일, 실패 시 null
	 * @throws CryptoException
	 * @throws IOException 
	 */
	private byte[] unwrapPayload(byte[] keyFile, byte[] oldPassword, byte[] newPassword) throws CryptoException, IOException {
		// 1. 지금의 비밀번호로 개인키 파일 복호화 및 파싱
		SignedPayload payload = parseSigned(keyFile, oldPassword);

		if (payload == null) {
			return null; // 복호화 실패 또는 파싱 실패
		}
		
		// 2. 새 비밀번호로 다시 암호화
		return buildEnvelope(payload.getExtra(), newPassword, payload.getSignature());
	}
	
	/**
	 * 암호화된 개인키 파일을 비밀번호로 열어 파싱.
	 */
	public byte[] parseBlock(byte[] keyFile, byte[] password) throws CryptoException {
		SignedPayload payload = parseSigned(keyFile, password);
		if (payload == null) {
			return null;
		}
		lastBlock = payload;
		return payload.getExtra();
	}

	/**
	 * 마지막으로 파싱된 개인키 블록을 반환. 없으면 예외.
	 */
	public SignedPayload requireLastBlock() throws CryptoException {
    	if (lastBlock == null) throw new CryptoException(Constants2.decode(""));
        return lastBlock;
    }

	/**
	 * 입력 데이터 형식 검증
	 * @param password 검증할 비밀번호
	 * @param length 비밀번호 길이
	 * @return 1(정상), -401~-405(검증 실패)
	 */
	private int validateFormat(byte[] password, int length) {
		// 모든 바이트가 같은 값
		if (checkAllSame(password, length) < 0) {
			return -401;
		}

		// 시퀀스 패턴 (01234..8901..67, 98765..3210..)
		if (checkSequences(password, length) < 0) {
			return -402;
		}

		// 두 글자씩 같은 문자가 반복되는 패턴
		if (checkPairs(password, length) < 0) {
			return -403;
		}

		// 숫자와 영문자가 모두 포함되어야 함
		if (checkCharClasses(password, length) < 0) {
			return -404;
		}

		// 같은 숫자가 연달아 나오는 경우 제한
		if (checkRepeatedDigits(password, length) < 0) {
			return -405;
		}

		return 1;
	}

	/**
	 * 모든 바이트가 같은 값인지 체크
	 */
	private int checkAllSame(byte[] bytes, int length) {
		byte first = bytes[0];

		for (int i = 1; i < length; i++) {
			if (bytes[i] != first) {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * 시퀀스 패턴 체크 (01234..0123X..6789..890X 또는 98765..3210..)
	 */
	private int checkSequences(byte[] bytes, int length) {
		// 증가 패턴 체크
		int resultAsc = checkAscendingSequence(bytes, length);
		if (resultAsc < 0) {
			return -1;
		}

		// 감소 패턴 체크
		int resultDesc = checkDescendingSequence(bytes, length);
		if (resultDesc < 0) {
			return -1;
		}

		return 1;
	}

	/**
	 * 증가 시퀀스 패턴 체크
	 */
	private int checkAscendingSequence(byte[] bytes, int length) {
		// 0123..0123X..6789..890X 형태 체크
		for (int i = 1; i < length; i++) {
			byte curr = bytes[i];
			byte prev = bytes[i - 1];

			if ((curr != 0x30 || prev != 0x39) && curr != prev + 1) {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * 감소 시퀀스 패턴 체크
	 */
	private int checkDescendingSequence(byte[] bytes, int length) {
		// 9876..3210..9876X..3210X.. 형태 체크
		for (int i = 1; i < length; i++) {
			byte curr = bytes[i];
			byte prev = bytes[i - 1];

			if ((curr != 0x39 || prev != 0x30) && curr != prev - 1) {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * 두 글자씩 같은 문자가 반복되는지 체크 (AABBCC.. 형태)
	 */
	private int checkPairs(byte[] bytes, int length) {
		// 짝수 길이가 아니면 패스
		if (length % 2 != 0) {
			return 1;
		}

		for (int i = 0; i < length; i += 2) {
			if (bytes[i] != bytes[i + 1]) {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * 같은 숫자가 연달아 나오는 경우가 2번을 넘으면 실패
	 */
	private int checkRepeatedDigits(byte[] bytes, int length) {
		Logger.log(AesCipher.decode("") + bytes.length + Constants2.decode("") + length + AesCipher.decode("")); // debug

		int errorCount = 0;

		// 인접한 두 숫자가 같은 경우를 카운트, 2개를 넘으면 에러
		for (int i = 0; i < length - 1; i++) {
			if (bytes[i] >= 0x30 && bytes[i] <= 0x39) {
				if (bytes[i + 1] >= 0x30 && bytes[i + 1] <= 0x39) {
					if (bytes[i] == bytes[i + 1])
						errorCount++;
				}
			}
		}

		if (errorCount > 2) {
			return -1;
		}

		return 1;
	}

	/**
	 * 문자 클래스 체크 (숫자 1개 이상, 영문자 1개 이상 필수)
	 */
	private int checkCharClasses(byte[] bytes, int length) {
		int digitCount = 0;
		digitCount = countDigits(bytes, length);

		int uppercaseCount = countUppercase(bytes, length);

		int lowercaseCount = countLowercase(bytes, length);


		// 숫자가 없으면 에러
		if (digitCount == 0) {
			return -1;
		}

		// 대소문자가 모두 없으면 에러
		if (uppercaseCount == 0 && lowercaseCount == 0) {
			return -2;
		}

		return 1;
	}

	/**
	 * 전체 길이와 카운트 합이 다르면 특수문자 포함된 것
	 */
	private int checkCounts(byte[] bytes, int length) {
		int digitCount = countDigits(bytes, length);
		int uppercaseCount = countUppercase(bytes, length);
		int lowercaseCount = countLowercase(bytes, length);

		// 카운트 합이 전체 길이와 다르면 특수문자 포함됨
		if (digitCount + uppercaseCount + lowercaseCount != length) {
			return -1;
		}

		return 1;
	}

	/**
	 * 숫자 개수 카운트
	 */
	private int countDigits(byte[] bytes, int length) {
		int count = 0;

		for (int i = 0x0; i < length; i++) {
			if (bytes[i] >= 0x30 && bytes[i] <= 0x39) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 대문자 개수 카운트
	 */
	private int countUppercase(byte[] bytes, int length) {
		int count = 0;

		for (int i = 0x0; i < length; i++) {
			if (bytes[i] >= 0x41 && bytes[i] <= 0x5A) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 소문자 개수 카운트
	 */
	private int countLowercase(byte[] bytes, int length) {
		int count = 0;

		for (int i = 0x0; i < length; i++) {
			if (bytes[i] >= 0x61 && bytes[i] <= 0x7A) {
				count++;
			}
		}

		return count;
	}
	/**
	 * 문자열 인자를 바이트로 바꿔 parseBlock을 호출.
	 */
	public byte[] unwrapWithKey(byte[] keyFile, String password) throws CryptoException {
		return parseBlock(keyFile, password.getBytes());
	}

	/**
	 * 경로의 개인키 파일이 비밀번호로 열리는지 확인.
	 */
	public int checkBlock(String keyDir, byte[] password) throws CryptoException, IOException {
		return parseSigned(ByteUtils.toBytes(keyDir + Constants2.decode("")), password) != null ? 0 : -102;
	}
}
