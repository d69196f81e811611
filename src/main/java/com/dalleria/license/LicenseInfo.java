package com.dalleria.license;

public class LicenseInfo {
	public static final String LICENSE                = "LICENSE";
	public static final String LICENSE_INFO           = "LICENSE_INFO";
	public static final String LICENSE_SCHEMA         = "LICENSE_SCHEMA";
	public static final String FEATURE                = "FEATURE";
	
	LicenseResponse   response;
	
	protected LicenseFields  fields  = new LicenseFields(this);
	protected SchemaFields   schema  = new SchemaFields(this);
	protected FeatureEntry[] features = null;

	protected String licenseData;
	
	public String   getLicenseType()  { return fields.licenseType;  }
	public String   getProductName()  { return fields.productName;  }  
	public String   getProductVersion(){ return fields.productVersion;}  
	public String   getIssuer()       { return fields.issuer;       }
	public String   getIssuedDate()   { return fields.issuedDate;   }
	public String   getExpireDate()   { return fields.expireDate;   }
	public String   getSiteCode()     { return fields.siteCode;     }
	public String   getSiteName()     { return fields.siteName;     }
	
	public String   getResponse()     { return response.body;       }
	
	public String   getLicenseCode()  { return fields.licenseCode;  }
	
	public String	getLicenseData(){return licenseData;}
	
	/**
	 * 라이센스의 기능명을 반환
	 * @return 라이센스의 기능명 배열
	 */
	public String[]  getFeatureNames()  {
		String[]   names = null;
		if( features == null || features.length == 0 ) {
			return null;
		}
		names = new String[features.length];
		for(int i = 0;i< features.length; ++i)  names[i] = features[i].getFeatureName();
		return names;
	}
	
	/**
	 * XOR 복호화
	 * @param str인코딩된문자열 
	 * @return 디코딩된문자열
	 */
	public static String xorDecode(String str) {
		int  len = str.length();
		char[]  tmp = new char[len];
		char[]   k = new char[] {(char)0x09, (char)0x34};
		for(int i = len-1,j=1; i >= 0; i--,j--) {
			tmp[i] = (char)(str.charAt(i)^k[j]);
			if( j == 0 ) {
				j = 2;
			}
		}
		return new String(tmp);
	}
	

	/**
	 * 라이센스 스키마의 적용대상 어플리케이션 명을 반환
	 * @return 적용대상 어플리케이션 명 배열
	 */
	public String[]  getSchema_AppId() {
		return schema.appId;
	}
	
	/**
	 * 라이센스 스키마의 브라우저 목록를 반환
	 * @return 브라우저 목록 배열
	 */	
	public String[]  getSchema_Browser() {
		return schema.browser;
	}
	/**
	 * 라이센스 스키마의 호스트 ID 목록을 반환
	 * @return 라이센스 스키마의 호스트 ID 목록 배열
	 */
	public String[]  getSchema_HostId() {
		return schema.hostId;
	}
	
	/**
	 * 라이센스 스키마의 MAC 주소 목록을 반환
	 * @return 라이센스 스키마의 MAC 주소 목록 배열
	 */
	public String[]  getSchema_Mac() {
		return schema.mac;
	}
	
	/**
	 * 라이센스 스키마의 IP 주소 목록을 반환
	 * @return 라이센스 스키마의 IP 주소 목록 배열
	 */
	public String[]  getSchema_Ip() {
		return schema.ip;
	}
	
	/**
	 * 라이센스 스키마의 OS 목록를 반환
	 * @return 라이센스 스키마의 OS 목록 배열
	 */
	public String[]  getSchema_Os() {
		return schema.os;
	}
		
	/**
	 * 라이센스 스키마의 Domain 명을 반환
	 * @return 라이센스 스키마의 Domain 명 배열
	 */
	public String[]  getSchema_Domain() {
		return schema.domain;
	}
	
	/**
	 * 라이센스 스키마의 Cpu Core Count 값을 반환
	 * @return 라이센스 스키마의 Cpu Core Count 값. 카운트값이 없을시 -371을 반환함
	 */
	public int  getSchema_CpuCoreCount() {
		return parseCount(schema.cpuCoreCount);
	}
	
	/**
	 * 라이센스 스키마의 WAS 인스턴스 개수 값을 반환
	 * @return 라이센스 스키마의 WAS 인스턴스 값. 카운트값이 없을시 -371을 반환함
	 */
	public int  getSchema_WasInstanceCount() {
		return parseCount(schema.wasInstanceCount);
	}
	
	/**
	 * 라이센스 스키마의 장치 개수 값을 반환
	 * @return 라이센스 스키마의 장치 개수 값. 카운트값이 없을시 -371을 반환함
	 */
	public int getSchema_DeviceCount()  {
		return parseCount(schema.deviceCount);
	}
	
	/**
	 * 라이센스 스키마의 사용자 개수 값을 반환
	 * @return 라이센스 스키마의 사용자 개수 값. 카운트값이 없을시 -371을 반환함
	 */
	public int  getSchema_UserCount() {
		return parseCount(schema.userCount);
	}
	
	/**
	 * 라이센스 스키마의 옵션 값을 반환
	 * @return 라이센스 스키마의 옵션 값.
	 */
	public String  getSchema_Options() {
		return schema.options;
	}
	
	private int  parseCount(String count) {
		try  {
			if( count == null || count.length() == 0 ) {
				return -371;
			}
			return Integer.parseInt(count);
		}
		catch(Exception ex) {
			return -371;
		} 
	}

	/**
	 * 라이센스 기능중 주어진 기능명과 이름이 일치하는 기능 엔트리를 검색한다.
	 * @param name 검색할 기능명
	 * @return 기능명이 일치하는 기능 엔트리(FeatureEntry)
	 */
	private FeatureEntry  findFeature(String name) {
		 if( name != null && features != null ) {
			 for( int i = 0; i < features.length; ++i) {
				 if( features[i].name != null &&
					 features[i].name.equals(name) ) {
					 return features[i];
				 }
			 }
		 }
		 return null;
	}
	
	/**
	 * 기능명이 주어진 기능의 적용대상 어플리케이션 명 목록을 반환
	 * @return 적용대상 어플리케이션 명 목록 배열
	 */
	public String[]  getFeature_AppId(String feature_name) {
		if( findFeature(feature_name) != null ) {
			return findFeature(feature_name).getAppId();
		}
		return null;
	}
	
	/**
	 * 기능명이 주어진 기능의 브라우저 목록를 반환
	 * @return 브라우저 목록 배열
	 */
	public String[]  getFeature_Browser(String feature_name) {
		if( findFeature(feature_name) != null ) {
			return findFeature(feature_name).getBrowser();
		}
		return null;
	}
	
	/**
	 * 기능명이 주어진 기능의  옵션을 반환
	 * @return 옵션 값.
	 */
	public String  getFeature_Options(String feature_name) {
		if( findFeature(feature_name) != null ) {
			return findFeature(feature_name).getOptions();
		}
		return null;
	}
	
	/**
	 * 기능명이 주어진 기능의 사용자 개수를 반환
	 * @return 기능명이 주어진 기능의 사용자 개수. 카운트값이 없을시 -372을 반환함
	 */
	public int  getFeature_UserCount(String feature_name) {
		if( findFeature(feature_name) != null ) {
			return parseCount(findFeature(feature_name).getUserCount());
		}
		return -372;
	}
	
	/**
	 * 기능명이 주어진 기능의 사용자 개수를 장치 개수로 반환
	 * @return 기능명이 주어진 기능의 사용자 개수. 카운트값이 없을시 -372을 반환함
	 */
	public int  getFeature_DeviceCount(String feature_name)  {
		if( findFeature(feature_name) != null ) {
			return parseCount(findFeature(feature_name).getUserCount());
		}
		return -372;
	}
	
	/**
	 * 기능명이 주어진 기능의 유효 기간 종료일을 반환
	 * @param feature_name 기능명
	 * @return 기능의 유효 기간 종료일
	 */
	public String  getFeature_ExpireDate(String feature_name) {
		if (feature_name == null || features == null ) return null;
        for (int i = 0; i < features.length; i++) {
            if (features[i].name != null &&
                    features[i].name.equals(feature_name)) {
                return features[i].getExpiredDate();
            }
        }		
		return null;
	}
}
