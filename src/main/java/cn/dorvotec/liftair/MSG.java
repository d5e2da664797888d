/*
 * Integer message codes numbered 1 to 27, each one distinct. They name connection events, actual
 * readings, status queries, the seven weekday timer settings, filter time, energy-saving mode and
 * main page updates.
 */
package cn.dorvotec.liftair;

public class MSG {
	public static final int SUCCESS_CONNECT_SERVER = 1;		//成功连接服务器
	public static final int FAIL_CONNECT_SERVER = 2;		//连接服务器失败
	public static final int DIS_CONNECT_SERVER = 3;			//与服务器断开连接
	public static final int LIFT_AIR_OPENED = 4;			//风机打开
	public static final int LIFT_AIR_CLOSED = 5;			//风机关闭
	
	public static final int ACTUAL_TEMP_VALUE = 6;			//实际数值温度
	public static final int ACTUAL_FAN_SPEED = 7;			//实际数值风速
	public static final int ACTUAL_MODE = 8;				//实际数值模式
	
	public static final int AIR_FAULT = 9;					//风机故障
	
	public static final int UPDATE_MAIN_PAGE = 10;			//主界面更新
	
	/**
	 * Status query codes 11 to 16 share their English names with registers in Address, such as
	 * HOT_TEMP and COLD_TEMP.
	 */
	public static final int STATUS_QUERY_HOT_TEMP = 11;	//制热温度
	public static final int STATUS_QUERY_COLD_TEMP = 12;			//制冷温度
	public static final int STATUS_QUERY_RUN_STATUS = 13;			//运行状态
	public static final int STATUS_QUERY_ACC_VALUE = 14;	//加速循环值
	public static final int STATUS_QUERY_SWITCH_MODE = 15;		//切换模式
	public static final int STATUS_QUERY_COMPRESS_STATUS = 16;	//压缩机运行状态
	
	public static final int FAULTS_LIST	= 17;				//故障列表
	/**
	 * The weekday codes 18 to 24 run Sunday first, in the same order as the TIMER_ register
	 * addresses 79 to 85 in Address.
	 */
	public static final int TIMER_SUNDAY = 18;				//周日时间段设置
	public static final int TIMER_MONDAY = 19;				//周一时间段设置	
	public static final int TIMER_TUESDAY = 20;				//周二时间段设置
	public static final int TIMER_WEDNESDAY = 21;			//周三时间段设置
	public static final int TIMER_THURSDAY = 22;			//周四时间段设置
	public static final int TIMER_FRIDAY = 23;				//周五时间段设置
	public static final int TIMER_SATURDAY = 24;			//周六时间段设置
	
	public static final int FILTER_TIME = 25;				//滤网运行时间
	
	public static final int STATUS_ESAVE = 26;				//节能模式
	
	public static final int MAIN_PAGE_STATUS = 27;			//主页面状态
}
