package cn.dorvotec.liftair.utils;

public class DateTimeUtils {

	/**
	 * 计算故障时间：与 Tools.getErrorDate 相同，按手机当前时间与控制器当前时间的差值换算故障时间
	 * @param curDateTime 控制器当前时间（yyMMddHHmm）
	 * @param errDateTime 故障时间（yyMMddHHmm）
	 * @return 格式化后的故障时间
	 */
	public static String getErrorTime(String curDateTime,String errDateTime){
		return Tools.getErrorDate(curDateTime, errDateTime);
	}
}
