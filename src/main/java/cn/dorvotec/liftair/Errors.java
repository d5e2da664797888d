/*
 * Holds one fault reply as three plain strings behind getters and setters. Nothing here parses,
 * checks or converts the yyMMddHHmm times, so any reader of these fields must do that itself.
 */
package cn.dorvotec.liftair;

/**
 * One fault reply: the controller's time now, the fault code text such as "E1" and the fault
 * time, both times as yyMMddHHmm, all held as given.
 */
public class Errors {
	private String time;
	private String errCode;
	private String errTime;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrTime() {
		return errTime;
	}

	public void setErrTime(String errTime) {
		this.errTime = errTime;
	}
}
