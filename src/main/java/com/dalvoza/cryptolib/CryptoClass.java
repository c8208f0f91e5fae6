package com.dalvoza.cryptolib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the Context for the static helpers. setContext must be called first, since they all read
 * getInstance()._context.
 */
public class CryptoClass {
	
	private static CryptoClass _instance = null;
	
	public static CryptoClass getInstance()
	{
		if(_instance == null)
			_instance = new CryptoClass();
	
		return _instance;
	}
	
	private CryptoClass()
	{
		
	}
	
	private Context _context = null;
	
	public void setContext(Context context)
	{
		_context = context;
	}
	
	public String GetHashFromPlugin()
	{
		return "Non static~~";
	}
	
	public static String GetHashFromPlugin(int number)
	{
		return "number is " + number;
	}
	
	/***
	 * 앱의 첫번째 서명 정보를 md5 해쉬 하여 "md5:" 접두어와 함께 리턴 하는 함수
	 * @return sign 정보를 리턴 시킴, 실패 시 빈 문자열
	 */
	public static String getUnityStore() {
		return getSingInfo();
	}

	/**
	 * Only the first signer is hashed. Any exception is logged and "" is returned instead.
	 */
	private static String getSingInfo() {
		String sinInfo = "";
	    try { 
	        PackageInfo info = 
	        getInstance()._context.getPackageManager().getPackageInfo( 
	        		getInstance()._context.getPackageName(), PackageManager.GET_SIGNATURES); 
	        Signature[] signs = info.signatures;
	        // The result has the form "md5:" followed by 32 lowercase hex digits.
	        CharSequence chars = "md5:"+ getMd5( signs[0] );
	        sinInfo = chars.toString();
	  
	    } catch(Exception e ) { 
	    	e.printStackTrace(); 
	    }
	    return sinInfo;
	}
	
	/***
	 * sign 정보를 md5 형식의 16진수 문자열로 해쉬 하는 함수
	 * @param sign sign 정보를 입력 받음
	 * @return 해쉬 정보를 리턴 시킴
	 */
	private static String getMd5(Signature sign) {
	    String md5 = encryptionMD5( sign.toByteArray() );
	    return md5;
	}
	  
	/***
	 * 입력 받은 바이트 값을 MessageDigest 를 이용하여 md5 해쉬 후 16진수 문자열로 리턴 시키는 함수
	 * @param byteStr 입력된 사인 정보
	 * @return 처리된 결과를 String 값 형식으로 리턴 시킴
	 */
	private static String encryptionMD5(byte[] byteStr) {
	  
	    MessageDigest messageDigest = null;
	  
	    StringBuffer md5StrBuff = new StringBuffer();
	  
	    try {
	        messageDigest = MessageDigest.getInstance("MD5");
	  
	        messageDigest.reset();
	  
	        messageDigest.update(byteStr);
	  
	        byte[] md5Hash = messageDigest.digest();
	  
	        for (int i = 0; i < md5Hash.length; i++) {
	            // Single-digit bytes get a leading zero, so each byte gives two characters and
	            // MD5's 16 bytes give 32, e.g. 0x0a becomes "0a".
	            if (Integer.toHexString(0xFF & md5Hash[i]).length() == 1) {
	                md5StrBuff.append("0").append(Integer.toHexString(0xFF & md5Hash[i]));
	            } else {
	                md5StrBuff.append(Integer.toHexString(0xFF & md5Hash[i]));
	            }
	        }
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // This is an empty string when MD5 is unavailable.
	    return md5StrBuff.toString();
	}
	
	/***
	 * 설치된 apk 파일의 md5 해쉬 값을 리턴 하는 함수
	 * @return 해쉬 된 값을 리턴 시킴
	 */
	public static String getUnityApp() {
		return getMd5();
	}
	
	/**
	 * 경로 값을 가져 오는 함수
	 * @return Apk가 설치된 경로 값을 리턴 시킴
	 */
	public static String getPath() {
		// Returns the installed APK path, or "" when the lookup fails.
		String sourceDir = "";
		try { 
	        PackageManager pm = getInstance()._context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(
	                		getInstance()._context.getPackageName(), PackageManager.GET_SIGNATURES);

	        sourceDir = pi.applicationInfo.sourceDir;
	        
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return sourceDir;
	}
	
	/***
	 * 설치된 apk 파일의 md5 해쉬 값을 리턴 시켜 주는 함수
	 * @return 해쉬 정보를 리턴 시킴
	 */
	private static String getMd5() {
		// Hashes the APK file itself, not its signature. Returns "" on a lookup failure and null
		// when checkSum fails.
		String sum = "";
		try {
			PackageManager pm = getInstance()._context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getInstance()._context.getPackageName(),PackageManager.GET_SIGNATURES);
			String apk = pi.applicationInfo.sourceDir;
			
			sum = checkSum( apk);
			
		} catch( Exception e ) {
			e.printStackTrace();
		}
	    
	    return sum;
	}
	
	private static String checkSum( String fileName ) {
		FileInputStream fis = null ;
		try {
			fis = new FileInputStream( fileName ) ;
			MessageDigest md = MessageDigest.getInstance( "MD5" ) ;
			// Reads in 8 KB chunks until read stops returning a positive count at end of file.
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fis.read(data)) > 0) md.update(data, 0, read);
			
			byte[] hashBytes = md.digest();
	
			// BigInteger drops leading zeros, so this hex can be shorter than 32 digits; a digest
			// starting with 0x0f gives 31 characters.
			BigInteger bigInt = new BigInteger(1,hashBytes);
			
			return bigInt.toString(16);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		// null, not "", signals an I/O or algorithm failure.
		return null;
	}
	
	private static String checkSum( File file ) {
		FileInputStream fis = null ;
		try {
			fis = new FileInputStream( file ) ;
			MessageDigest md = MessageDigest.getInstance( "MD5" ) ;
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fis.read(data)) > 0) md.update(data, 0, read);
			
			byte[] hashBytes = md.digest();
	
			BigInteger bigInt = new BigInteger(1,hashBytes);
			
			return bigInt.toString(16);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] readHash( String file  ) {
		FileInputStream fis = null ;
		try {
			fis = new FileInputStream( file ) ;
			MessageDigest md = MessageDigest.getInstance( "MD5" ) ;
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fis.read(data)) > 0) md.update(data, 0, read);
			
			return md.digest();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		// An empty array on failure; passing it to returnHash gives "0".
		return new byte[0];
	}
	
	/**
	 * Digests the rest of the stream with the caller's MessageDigest; digest() then resets md.
	 */
	public static byte[] readHash( FileInputStream fis, MessageDigest md ) {
		try {
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fis.read(data)) > 0) md.update(data, 0, read);
			
			return md.digest();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return new byte[0];
	}
	
	/**
	 * Feeds the stream into md without finishing, so several streams can be combined before
	 * digest().
	 */
	public static void updateHash( FileInputStream fis, MessageDigest md ) {
		try {
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fis.read(data)) > 0) md.update(data, 0, read);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}	

	/**
	 * Gives the bytes as unsigned hex without padding, e.g. {0x00, 0x1f} gives "1f".
	 */
	public static String returnHash( byte[] hashBytes  ) {
		BigInteger bigInt = new BigInteger(1,hashBytes);
		
		return bigInt.toString(16);
	}
	
	/***
	 * 구글 스토어에서 설치 했는지 판단 하는 함수
	 * @param context
	 * @return 구글 스토어에서 설치 했을 경우 true 값을 리턴 시킴
	 */
	public static boolean verifyGoogleInstaller(Context context) {
		// A null installer gives false. Any installer name starting with com.android.vending
		// counts as true.
		final String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return installerPackageName == null ? false : installerPackageName.startsWith("com.android.vending");
	}
	
	/***
	 * 설치된 apk 파일의 md5 해쉬 값을 32자리 16진수 문자열로 리턴 시켜 주는 함수
	 * @return 해쉬 정보를 리턴 시킴
	 */
	public static String getMetaData() {
	
		FileInputStream fis = null;
		try {
			PackageManager pm = getInstance()._context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getInstance()._context.getPackageName(),PackageManager.GET_META_DATA);
			String apk = pi.applicationInfo.sourceDir;
			
			fis = new FileInputStream( apk ) ; ;
			MessageDigest md = MessageDigest.getInstance( "MD5" ) ;
			md.reset();
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fis.read(data)) > 0) md.update(data, 0, read);
			byte[] array = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// Adding 0x100 and then dropping the first digit zero-pads each byte: 0x0a becomes
				// "10a", then "0a". The result is always 32 digits.
				sb.append(Integer.toString((array[i] & 0xff) + 0x100, 16).substring(1));
			}

			return sb.toString();
		
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		finally {
			if (fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		// Any failure, including an unset context, returns "".
		return "";
		
		
	}	
}
