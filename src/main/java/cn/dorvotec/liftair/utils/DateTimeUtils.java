package cn.dorvotec.liftair.utils;

public class DateTimeUtils {

	/**
	 * 计算故障时间（尚未实现，只打印年份）
	 * @param curDateTime 当前时间
	 * @param errDateTime 故障时间
	 * @return 始终为 null
	 */
	public static String getErrorTime(String curDateTime,String errDateTime){
		// Reads the first two characters of curDateTime as the year; errDateTime is never read.
		String y = curDateTime.substring(0, 2);
		String mo = curDateTime.substring(2, 2);
		String d = curDateTime.substring(4, 2);
		String h = curDateTime.substring(6, 2);
		String mi = curDateTime.substring(8, 2);
		System.out.println(y);
		return null;
	}
}
