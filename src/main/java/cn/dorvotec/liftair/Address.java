package cn.dorvotec.liftair;

/**
 * the status register or control register address
 *
 */
public class Address {
	public static final int RUN_STATUS = 19;		//运行状态
	public static final int COMPRESS_STATUS = 20;	//压缩机状态
	public static final int SWITCH_MODE = 30;		//切换模式
	public static final int ACC_VALUE = 39;		//加速循环值
	public static final int COLD_TEMP = 38;		//制冷温度
	public static final int HOT_TEMP = 37;		//制热温度
	public static final int FILTER_TIME = 36;		//滤网运行时间
	
	public static final int OPEN_CLOSE_DEVICE = 40;		//开关设备
	public static final int MODE = 41;				//模式
	public static final int TEMP = 42;				//温度
	/**
	 * Same value as MODE (41), so a switch over addresses cannot list both, and a register number
	 * alone cannot tell them apart.
	 */
	public static final int FAN_SPEED = 41;			//风速
	/**
	 * Same value as OPEN_CLOSE_DEVICE (40), with the same consequence for switches and lookups.
	 */
	public static final int MAIN_ACTUAL_VALUE 	= 40;   //主要数值
	public static final int ACC_VALUE2 = 13;		//加速循环值
	public static final int FAULT = 44;		//故障
	public static final int SAVE_TIME = 45;	//节能时间
	public static final int SAVE_MODE = 50;	//节能动作模式	
	public static final int SWITCH_TEMP = 49;		//自动切换时的室温
	public static final int TIME_BASE = 76;	//定时基点
	public static final int COMPRESS_TIME = 73;	//压缩机连续运行时间
	public static final int FILTER_CLR = 63;				//滤网运行时间清零
	
	/*定时时间段*/
	public static final int TIMER_SUNDAY = 79;
	/**
	 * Day addresses run consecutively from Sunday 79 to Saturday 85, so Sunday plus a 0-based day
	 * index gives any day, e.g. Wednesday 79 + 3 = 82.
	 */
	public static final int TIMER_MONDAY = 80;
	public static final int TIMER_TUESDAY = 81;
	public static final int TIMER_WEDNESDAY = 82;
	public static final int TIMER_THURSDAY = 83;
	public static final int TIMER_FRIDAY = 84;
	public static final int TIMER_SATURDAY = 85;
}
