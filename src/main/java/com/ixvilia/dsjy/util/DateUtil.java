package com.ixvilia.dsjy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Constants are in milliseconds. ONE_MONTH counts 30 days, and ONE_YEAR counts 360 days
 * (31,104,000,000 ms), not a calendar year.
 */
public class DateUtil {

	/***** 如果设置 ONE_DAY 超出 2^32，请在后面加 L, 不然会有数字溢出! *****/
	/**
	 * 一分钟
	 */
	public static final long ONE_MINUTE = 60 * 1000L;
	/**
	 * 一小时
	 */
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	/**
	 * 一天
	 */
	public static final long ONE_DAY = 24 * ONE_HOUR;
	/**
	 * 一月
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY;
	/**
	 * 一年
	 */
	public static final long ONE_YEAR = 360 * ONE_DAY;

	public static Calendar calendar = Calendar.getInstance();
	/**
	 * These formats use the device's default time zone and locale. The fixed width keeps string
	 * order equal to time order.
	 */
	public static SimpleDateFormat FORMATER_DATETIME = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FORMATER_DATE = new SimpleDateFormat(
	"yyyy-MM-dd");


	/**把毫秒时间转换为 yyyy-MM-dd HH:mm:ss 格式的字符串
	* @param timeMillions
	* @return
	*/
	public static String format(long timeMillions) {

		Date date = new Date(timeMillions);
		return FORMATER_DATETIME.format(date);
	}
	
	/**把秒时间转换为 yyyy-MM-dd HH:mm:ss 格式的字符串
	* @param timeSeconds
	* @return
	*/
	public static String format(int timeSeconds) {
		// The long literal promotes the product before it is computed. Without it, any value above
		// 2,147,483 seconds would overflow.
		long timeMillions = timeSeconds*1000L;
		return format(timeMillions);
	}


	public static String format(int timeSeconds,String format) {
		long timeMillions = timeSeconds*1000L;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(timeMillions));
	}

	/***
	 * 根据日期类型和指定的格式格式化
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String format(Date date, String format) {
		// A null date gives "" rather than throwing.
		String str = "";
		if(null == date){
			return str;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		str = formatter.format(date);
		return str;
	}


	/**
	* 把字符串日期转换为日期格式
	* 
	* @param dateStr
	* @return
	*/
	public static Date parsetDate(String dateStr) {
		Date date = null;
		try {
			// Only the date part is read, and trailing text is ignored, so a full datetime string
			// parses to midnight of its date. Empty or unparseable input returns null.
			if (!StringUtil.isEmpty(dateStr))
				date = FORMATER_DATE.parse(dateStr);
		} catch (ParseException pe) {
		}
		return date;
	}
	

	/**
	 * 把字符串日期转换为日期格式
	 * @param dateStr
	 * @param formatter
	 * @return
	 */
	public static Date parsetDate(String dateStr,String formatter) {
		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(formatter);
			// Only ParseException is swallowed, and unparseable text returns null.
			date = dateFormat.parse(dateStr);
		} catch (ParseException pe) {
		}
		return date;
	}
	

	/**按指定格式把毫秒时间转换为字符串
	* @param timeMillions
	* @param format
	* @return
	*/
	public static String format(long timeMillions,String format) {
		Date date = new Date(timeMillions);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}
	
	
	
	/**
	 * Month is 0 to 11, and edge day m is the first day of sign m in that month. A day before the
	 * edge falls back to the previous sign. January before the 20th gives -1 and wraps to index
	 * 11. Input that does not parse as yyyy-MM-dd gives null, as blank input does.
	 */
	public static String date2Constellation(String birthdayStr) {
		if(StringUtil.isBlank(birthdayStr)){
			return null;
		}
		
		String constellationArr[] = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",   
                "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
		int constellationEdgeDay[] = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
		Date date = parsetDate(birthdayStr);
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();  
		cal.setTime(date);  
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		if (day < constellationEdgeDay[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			return constellationArr[month];
		}
		// default to return 魔羯
		return constellationArr[11];

	}
	
	
	public static int getCurrentAgeByBirthdate(String brithdayStr){  
		Date birthday = parsetDate(brithdayStr);
		// An empty or unparseable birthday gives no age: 0, as for a future year.
		if (birthday == null) {
			return 0;
		}
        Calendar cal = Calendar.getInstance();  
        cal.setTime(birthday);  
        int yearOfBirth = cal.get(Calendar.YEAR);  
        Date now = new Date();
        cal.setTime(now);  
        int yearOfNow = cal.get(Calendar.YEAR);  
        // Only years are compared, so a birthday in December of last year already counts as 1.
        // Future years clamp to 0.
        int currentAge = yearOfNow - yearOfBirth;  
        return (currentAge > 0) ? currentAge : 0;  
}


}
