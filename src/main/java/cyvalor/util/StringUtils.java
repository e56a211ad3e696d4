package cyvalor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * String 관련 유틸
 */
public class StringUtils {
	
	/**
	 * matches needs the whole string to fit, and "+" needs at least one character, so "" returns
	 * false. A null message throws.
	 */
	public boolean isNumeric(String message){
		return message.matches("[0-9]+");
	}
	
	public boolean isAlpha(String message){
		return message.matches("[a-zA-Z]+");
	}
	
	public static boolean isAlphaNumeric(String message){
		return message.matches("[a-zA-Z0-9]+");
	}
	
	public boolean isPhoneNo(String message){
		// Accepts, for example, "02-123-4567", "031)1234-5678" and "01012345678": a leading 0, one
		// or two digits, an optional "-" or ")", 3–4 digits, an optional "-", then 4 digits.
		return message.matches("0[0-9]{1,2}[-)]?[0-9]{3,4}[-]?[0-9]{4}");
	}
	
	/**
	 * 한국 휴대폰 번호에 대한 유효성 체크
	 * @param message
	 * @return
	 */
	public static boolean isMobilePhoneNo(String message){
		// Prefixes 010, 011 and 016–019, with optional dashes and a 3- or 4-digit middle, e.g.
		// "010-1234-5678" or "0111234567".
		return message.matches("01[016789]-?\\d{3,4}-?\\d{4}");
	}
	
	public boolean isKorean(String message){
		// The range covers only precomposed Hangul syllables, so standalone jamo such as "ㄱ" fail.
		return message.matches("[가-힣]+");
	}
	
	/**
	 * 이메일 유효성 검사
	 * @param message
	 * @return
	 */
	public static boolean isValidMail(String message){
		return message.matches("[!#-9A-~]+@[a-z0-9-_]+\\.+[a-z0-9-_]+.+[a-z0-9-]");
	}
	
	public static boolean isEnglish(String message){
		
		return false;
	}
	
	/**
	* 입력 문자열을 해당 숫자 자릿수에 맞게 오른쪽에 패드 문자를 붙인다.
	* 
	* <pre>
	* EX) rightPadding("abc", 6, "*");  => abc***
	* </pre>
	* 
	* @param message 입력 문자열
	* @param size 해당 길이
	* @param pad 패드 문자
	* @return 입력문자열 + 해당 길이
	*/
	public static String rightPadding ( String message, int size, String pad ) {

		if (message == null) {
			message = "";
		}

		StringBuffer sb = new StringBuffer();

		sb.append(message);

		// Nothing is cut when message is already size or longer. pad is appended once per missing
		// position: rightPadding("ab", 4, "xy") gives "abxyxy".
		for (int i = message.length(); i < size ; i++){
			sb.append(pad);
		}

		return sb.toString();

	}
	
	/**
	 * 입력 문자열을 해당 숫자 자릿수에 맞게 왼쪽에 패드 문자를 붙인다.
	 *
	 * <pre>
	 * EX) leftPadding("abcdef", 10, "*");  => ****abcdef
	 * </pre>
	 *
	 * @param message 입력 문자열
	 * @param size 해당 길이
	 * @param pad 패드 문자
	 * @return 입력문자열 + 해당 길이
	 */
	public static String leftPadding ( String message, int size, String pad ) {

		if (message == null)
			message = "";

		StringBuffer sb = new StringBuffer();

		// Same counting as rightPadding: leftPadding("ab", 4, "xy") gives "xyxyab".
		while (size > message.length()){
			sb.append(pad);
			size--;
		}

		sb.append(message);

		return sb.toString();

	}
	
	/**
	 * String -> int 형변환시 실패일 경우 0을 반환한다.
	 *
	 * @param value 입력 문자열
	 * @return 변환된 값
	 */
	public static int convertToInteger(String value){
		return convertToInteger( value, 0 );
	}

	/**
	 * String -> int 형변환시 실패일 경우 지정된 값을 반환한다.
	 *
	 * @param value 입력 문자열
	 * @param defValue 변경실패시 리턴값
	 * @return 변환된 값
	 */
	public static int convertToInteger(String value, int defValue) {

		int rtnValue = defValue;

		// 널이 아닐경우 형변환을 한다.
		if( !isNullOrEmpty( value ) ){

			// 값이 존재할 경우
			try{
				// Values with spaces (" 12") or outside int range ("2147483648") fail to parse and
				// return defValue.
				rtnValue = Integer.parseInt( value );
			}catch ( NumberFormatException e ){
				rtnValue = defValue;
			}

		}

		return rtnValue;

	}
	
	/**
	 * 값이 널이거나 길이가 0인지 확인한다.
	 * @param o the object to check, null safe
	 * @return <code>true</code> if the input object is null or
	 *         zero length
	 */
	public static boolean isNullOrEmpty( Object o ) {
		// Goes through toString, so an object whose text is "" also counts as empty.
		return o == null || isNullOrEmpty( o.toString() );
	}

	/**
	 * 값이 널이거나 길이가 0인지 확인한다.
	 * @param value the object to check, null safe
	 * @return <code>true</code> if the input object is null or zero length
	 */
	public static boolean isNullOrEmpty( final String value ) {
		return null == value || value.length() == 0;
	}
	
	public static String byteArrayToHex(byte[] ary) {
		// Null or empty input returns null, not "".
		if ((ary == null) || ary.length == 0) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer(ary.length * 2);
			
			for (int i = 0; i < ary.length; i++) {
				// Masking with 0xff maps negative bytes to 0–255. Prefixing "0" and keeping the
				// last two characters pads to two digits: 10 gives "0a", -1 gives "ff".
				String hex = "0" + Integer.toHexString(ary[i] & 0x00ff);
				sb.append(hex.substring(hex.length() - 2));
			}
			
			return sb.toString();
		}
		
		
	}
	
	/**
	 * number 값을 돈(모) 형태의 값으로 바꾸어 준다.
	 * @param number
	 */
	public static String numberToMoney(String number) {
		String result = "0";

		try {
			// Groups thousands and drops fractions using DecimalFormat's default half-even
			// rounding: "1234567.5" gives "1,234,568", "2.5" gives "2". Unparseable or null input
			// gives "0". The separator follows the default locale.
			DecimalFormat df = new DecimalFormat("###,###,###,###");
			result = df.format(Double.parseDouble(number));
		} catch (Exception e) {
			
		}
		

		return result;		
	}
	
	/**
	 * 문자열을 java.util.Date 형식으로 변환시킨다.
	 * 
	 * @param dateString 1999-12-01 01:00:00
	 * @param format yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static Date convertToDate(String dateString, String format){
		Date date;
		
		try {
			DateFormat formatter ;
			formatter = new SimpleDateFormat(format);
			date = formatter.parse(dateString);
			
		} catch (Exception e) {
			// Any failure, including a null string or a bad pattern, yields the current time, so
			// callers cannot tell a failure from now.
			date = new Date(); 
		}
		
		return date;
	}
	
	public static String converToDateString(String date, String type) {
		// The input must be "yyyy-MM-dd HH:mm:ss". Anything else formats the current time.
		return StringUtils.convertToString(StringUtils.convertToDate(date, "yyyy-MM-dd HH:mm:ss"), type);
	}
	
	/**
	 * Date 객체를 String 형식으로 변환시킨다.
	 * 
	 * @param date
	 * @param format yyyy-MM-dd HH:mm:ss 지정 가능함.
	 * @return
	 */
	public static String convertToString(Date date, String format) {
		String resultString = "";
		DateFormat formatter ;
		
		if(date == null) date = new Date();
		
		// Only "" falls back to the default pattern. A null format fails inside the try and
		// returns "".
		if("".equals(format)) format = "yyyy-MM-dd HH:mm:ss";
		
		try {
			formatter = new SimpleDateFormat(format);
			resultString = formatter.format(date.getTime());			
		} catch (Exception e) {
			
		}
		
		return resultString;		
	}
	
	/**
	 * 로컬의 날짜와 시간을 표시합니다.
	 */
	public static String convertDateTime(String str) {
		// When parsing fails, the input string is returned unchanged. The same holds for the other
		// convert methods below.
		String dateTimeStr = str;

		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			dateTimeStr = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateTimeStr;
	}
	
	/**
	 * 로컬의 날짜를 표시합니다.
	 */
	public static String convertDate(String str) {
		String dateStr = str;

		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			dateStr = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateStr;
	}
	
	/**
	 * Convert date short notation 
	 * 최근 날짜는 축약형으로 표시합니다.
	 * 
	 * @param str
	 * @return date string
	 */
	public static String convertDateShort(String str) {
		String finalDate = str;
	
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			// getYear counts from 1900, so adding 1900 gives the calendar year to compare with
			// Calendar.YEAR.
			int targetYear = date.getYear() + 1900;
			String currentLang = Locale.getDefault().getLanguage();
			
			// Only dates in an earlier year show the year. The current or a later year shows month
			// and day only.
			if (currentYear > targetYear) {
				if ("ko".equals(currentLang)) {
					finalDate = new SimpleDateFormat("y년 M월 d일 (E)").format(date);
				} else {
					finalDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date);
					finalDate = new SimpleDateFormat("E, ").format(date) + finalDate; 
				}
				
			} else {
				finalDate = new SimpleDateFormat("M. d (E)").format(date);
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		return finalDate;
	}

	/**
	 * 로컬의 시간을 표시합니다.
	 */
	public static String convertTime(String str) {
		String dateTimeStr = str;

		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			dateTimeStr = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateTimeStr;
	}
	
	public static String urlEncoding(String str) {
		String encoded = "";
		
		try {
			// Form encoding turns a space into "+", e.g. "a b" gives "a+b". If the charset is
			// rejected, "" is returned.
			encoded = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return encoded;
	}
	
	public static String urlDecoding(String str) {
		String decoded = "";

		try {
			decoded = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return decoded;
	}
	
	/**
	 * check string has space.
	 * @param str
	 * @return
	 */
	public static boolean hasSpace(String str) {
		// Only the ASCII space counts; tabs and newlines do not.
		return str.contains(" ");
	}

}
