package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

/**
 * 서버와의 초기 통신을 담당하는 클래스.
 */
public class SecureChannel implements Channel2 {

	protected byte[] peerCert;
	protected byte[] sessionKey;
	protected Codec codec;
	private byte[] signature;
	private byte[] nonce;
	private byte[] proof;
	private String deviceId;
	private byte[] publicKey;
	private KeyExchange keyExchange;

	public SecureChannel() {
		this.codec = new Codec();
	}

	public SecureChannel(String apiKey, Context context) {
		this();
		DeviceInfo.init(apiKey, context);
	}

	public SecureChannel(Context context) {
		this();
		DeviceInfo.init(context);
	}

    /**
     * 키 교환 (Key Exchange) 메시지 생성
     * @return 생성된 키 교환 메시지 패킷
     * @throws IOException
     * @throws CryptoException
     */
    public byte[] buildKeyExchange() throws IOException, CryptoException {

        // 1. 헤더 생성
        byte[] header = buildHeader();

        // 2. KeyExchange 객체 생성
        this.keyExchange = new KeyExchange();

        // 3. 공개키 생성
        publicKey = this.keyExchange.getPublicKey();

        // 4. 패킷 구성: 헤더 + 공개키 길이 + 공개키
        int totalLength = header.length + 1 + publicKey.length;
        byte[] buffer = new byte[totalLength];

        // 5. 버퍼에 데이터 복사
        int offset = 0;

        // 헤더 복사
        System.arraycopy(header, 0, buffer, offset, header.length);
        offset += header.length;

        // 공개키 길이 (1바이트)
        buffer[offset] = (byte) publicKey.length;
        offset += 1;

        // 공개키 복사
        System.arraycopy(publicKey, 0, buffer, offset, publicKey.length);

        // 6. 코덱을 사용하여 패킷 생성
        return codec.encode(buffer);
    }

    /**
     * 디바이스 정보 헤더 생성
     * @return 생성된 헤더 bytes
     */
    private byte[] buildHeader() {
        // 1. 디바이스 ID 조회
        this.deviceId = DeviceInfo.getDeviceId();
        byte[] deviceIdBytes = deviceId.getBytes();

        // 2. 12바이트 배열 생성 (deviceId + 패딩)
        byte[] header = new byte[12];

        if (deviceIdBytes.length == 10) {
            // 10바이트: 10바이트 복사 + 공백 2개 추가
            System.arraycopy(deviceIdBytes, 0, header, 0, 10);
            header[10] = 0x20; // 공백
            header[11] = 0x20; // 공백
        } else if (deviceIdBytes.length == 11) {
            // 11바이트: 11바이트 복사 + 공백 1개 추가
            System.arraycopy(deviceIdBytes, 0, header, 0, 11);
            header[11] = 0x20; // 공백
        } else if (deviceIdBytes.length == 12) {
            // 12바이트: 12바이트 모두 복사
            System.arraycopy(deviceIdBytes, 0, header, 0, 12);
        } else if (deviceIdBytes.length == 13) {
            // 13바이트: 처음 12바이트만 복사
            System.arraycopy(deviceIdBytes, 0, header, 0, 12);
        }

        // 3. 13바이트 전체 헤더 생성
        byte[] fullHeader = new byte[13];

        // 4. 디바이스 타입 추가
        fullHeader[0] = DeviceInfo.getDeviceType();

        // 5. 패딩된 deviceId 복사 (12바이트)
        System.arraycopy(header, 0, fullHeader, 1, 12);

        return fullHeader;
    }

	/**
	 * 헤더만 담은 패킷 생성
	 * @return 생성된 패킷
	 * @throws IOException
	 * @throws CryptoException 
	 */
	public byte[] buildStatusPacket() throws IOException, CryptoException {
		// 1. 헤더 생성
		byte[] header = buildHeader();
		return codec.encode(header);
	}

	/**
	 * 핸드셰이크 메시지 생성
	 * @return 생성된 핸드셰이크 메시지 패킷
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] buildHandshake() throws IOException, CryptoException {
		return codec.frame();
	}

    /**
     * 키 교환 응답 검증
     * @param response 서버로부터 받은 응답 패킷
     * @return 검증 결과 (0: 성공, -206: 서명 검증 실패)
     * @throws IOException
     * @throws CryptoException
     */
    public int verifyResponse(byte[] response) throws IOException, CryptoException {

        // 1. 응답 패킷 파싱
        byte[] data = codec.parse(response);
        checkRange(data, 0, 2);

        // 2. 앞의 2바이트를 제외한 나머지를 서버 공개키로 추출
        byte[] serverPublicKey = new byte[data.length - 2];
        System.arraycopy(data, 2, serverPublicKey, 0, data.length - 2);

        // 3. 키 교환으로 PMS 획득
        byte[] pms = keyExchange.process(serverPublicKey);

        // 4. PMS에서 Length-Value 형식으로 데이터 추출
        int offset = 0;

        // 인증서 길이 (2바이트)
        checkRange(pms, offset, 2);
        int certLength = (pms[offset] & 0xFF) * 256 + (pms[offset + 1] & 0xFF);
        offset += 2;

        // 인증서 추출
        checkRange(pms, offset, certLength);
        this.peerCert = new byte[certLength];
        System.arraycopy(pms, offset, peerCert, 0, certLength);
        offset += certLength;

        // 세션키 길이 (2바이트)
        checkRange(pms, offset, 2);
        int sessionKeyLength = (pms[offset] & 0xFF) * 256 + (pms[offset + 1] & 0xFF);
        offset += 2;

        // 세션키 추출
        checkRange(pms, offset, sessionKeyLength);
        this.sessionKey = new byte[sessionKeyLength];
        System.arraycopy(pms, offset, sessionKey, 0, sessionKeyLength);
        offset += sessionKeyLength;

        // 서명 길이 (1바이트)
        checkRange(pms, offset, 1);
        int signatureLength = pms[offset] & 0xFF;
        offset += 1;

        // 서명 추출
        checkRange(pms, offset, signatureLength);
        this.signature = new byte[signatureLength];
        System.arraycopy(pms, offset, signature, 0, signatureLength);

        // 5. 서명 검증
        int dataLength = 2 + certLength + 2 + sessionKeyLength;
        byte[] dataForVerification = new byte[dataLength];
        System.arraycopy(pms, 0, dataForVerification, 0, dataLength);

        byte[] expectedSignature = codec.sign(keyExchange.key, dataForVerification);
        if (!ByteUtils.contentEquals(signature, expectedSignature)) {
            return -206;
        }

        return 0;
    }

	/**
	 * 디바이스 ID를 12바이트로 패딩
	 * @return 패딩된 디바이스 ID bytes
	 */
	private byte[] padDeviceId() {
		// 1. 디바이스 ID 조회
		this.deviceId = DeviceInfo.getDeviceId();
		byte[] deviceIdBytes = deviceId.getBytes();

		// 2. 12바이트 배열 생성 (패딩 포함)
		byte[] header = new byte[12];

		if (deviceIdBytes.length == 10) {
			// 10바이트: 10바이트 복사 + 공백 2개 추가
			System.arraycopy(deviceIdBytes, 0, header, 0, 10);
			header[10] = 0x20; // 공백
			header[11] = 0x20; // 공백
		} else if (deviceIdBytes.length == 11) {
			// 11바이트: 11바이트 복사 + 공백 1개 추가
			System.arraycopy(deviceIdBytes, 0, header, 0, 11);
			header[11] = 0x20; // 공백
		} else if (deviceIdBytes.length == 12) {
			// 12바이트: 12바이트 모두 복사
			System.arraycopy(deviceIdBytes, 0, header, 0, 12);
		} else if (deviceIdBytes.length == 13) {
			// 13바이트: 처음 12바이트만 복사
			System.arraycopy(deviceIdBytes, 0, header, 0, 12);
		}
		return header;
	}

	/**
	 * 헤더 패킷을 생성합니다. 디바이스 타입(1바이트) + device_id(12바이트) 구조로 생성됩니다.
	 * 
	 * @return 생성된 헤더 패킷
	 * @throws IOException 코덱 처리 중 발생하는 예외
	 */
	public byte[] buildHeaderPacket() throws IOException, CryptoException {
		// 1. 헤더 생성
		byte[] header = buildHeader();
		return codec.encode(header);
	}

	/**
	 * 패킷 체크
	 * @param packet 체크할 패킷
	 * @return 체크 결과
	 * @throws IOException
	 * @throws CryptoException
	 */
	public int checkPacket(byte[] packet) throws IOException, CryptoException {
		return codec.check(packet);
	}
	/**
	 * 핸드셰이크 응답 검증
	 * @param response 서버로부터 받은 응답 패킷
	 * @throws IOException
	 * @throws CryptoException
	 * @throws Exception
	 */
	public void verifyHandshake(byte[] response) throws IOException, CryptoException, Exception {
		// 1. 응답 패킷 파싱
		byte[] content = codec.parse(response);
		int offset = 0;

		// 2. 난수값 길이 및 값 추출
		checkRange(content, 12, 1);
		int nonceLength = content[12] & 0xFF; // size 1
		checkRange(content, 13, nonceLength + 1);
		this.nonce = new byte[nonceLength];
		System.arraycopy(content, 13, nonce, 0, nonceLength);

		// 3. 응답 헤더 구성 (난수값 뒤의 1바이트 길이 필드와 그 데이터까지 포함)
		int extraLength = content[13 + nonceLength] & 0xFF;
		offset = 14 + nonceLength + extraLength;
		int headerLength = 1 + 12 + 1 + nonceLength + extraLength;
		checkRange(content, 0, headerLength);
		byte[] responseHeader = new byte[headerLength];
		System.arraycopy(content, 0, responseHeader, 0, headerLength); // 응답 헤더

		// 4. SPK 값 추출
		checkRange(content, offset, 2);
		int spkLength = (content[offset] & 0xFF) * 256 + (content[offset + 1] & 0xFF);
		offset += 2;
		checkRange(content, offset, spkLength);
		byte[] spk = new byte[spkLength];
		System.arraycopy(content, offset, spk, 0, spkLength);
		offset += spkLength;

		// 5. IDK 값 추출
		checkRange(content, offset, 2);
		int idkLength = (content[offset] & 0xFF) * 256 + (content[offset + 1] & 0xFF);
		offset += 2;
		checkRange(content, offset, idkLength);
		byte[] idk = new byte[idkLength];
		System.arraycopy(content, offset, idk, 0, idkLength);
		offset += idkLength;

		// 6. 네이티브 처리
		KSNative.process(spk, responseHeader, idk);

		// 7. proof 값 추출
		checkRange(content, offset, 1);
		byte proofLength = content[offset];
		offset += 1;
		checkRange(content, offset, proofLength);
		this.proof = new byte[proofLength];
		System.arraycopy(content, offset, proof, 0, proofLength);

		// 8. nonce 값 설정
		keyExchange.setNonce(nonce);

		// 9. deviceId 패딩
		byte[] paddedId = padDeviceId();

		// 10. proof 처리 결과와 패딩된 deviceId 비교
		byte[] resultProof = keyExchange.process(proof);
		if (!ByteUtils.contentEquals(resultProof, paddedId))
			throw new Exception(AesCipher.decode(""));
	}
	/**
	 * 응답에서 블록 데이터 추출
	 * @param response 서버 응답
	 * @return 추출된 블록 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] extractBlock(byte[] response) throws IOException, CryptoException {
		byte[] content = codec.parse(response);
		checkRange(content, 0, 1);
		byte sessionLength = content[0];
		checkRange(content, 1, sessionLength);
		byte[] session = new byte[sessionLength];
		System.arraycopy(content, 1, session, 0, sessionLength);
		return session;
	}
	/**
	 * data의 offset부터 length 바이트가 배열 범위 안에 있는지 확인
	 */
	private static void checkRange(byte[] data, int offset, int length) throws IOException {
		if (data == null || offset < 0 || length < 0 || offset > data.length - length) {
			throw new IOException();
		}
	}

	/**
	 * 생성된 인증서 반환
	 * @return 생성된 인증서
	 */
	public byte[] getPeerCert() {
		return peerCert;
	}

	/**
	 * 생성된 세션키 반환
	 * @return 생성된 세션키
	 */
	public byte[] getSessionKey() {
		return sessionKey;
	}
	public byte[] buildIdentifier(String userId) throws IOException, CryptoException {
		byte[] userIdBytes = ByteUtils.toBytes(userId + BlockEncryptor.decode(""));

		byte[] buffer = new byte[userIdBytes.length + 2];
		buffer[0] = (byte) ((userIdBytes.length >> 8) & 0xFF);
		buffer[1] = (byte) (userIdBytes.length & 0xFF);
		System.arraycopy(userIdBytes, 0, buffer, 2, userIdBytes.length);
		return codec.encode(buffer);	
	}
}
