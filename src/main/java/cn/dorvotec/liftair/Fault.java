/*
 * Plain data holder for one fault record: a number, a code string, a description and a time, all
 * kept as given with no parsing or checks.
 */
package cn.dorvotec.liftair;

public class Fault {
	private int num;
	private String faultCode;
	private String faultDesc;
	/**
	 * Held as text; no date type is used here.
	 */
	private String faultTime;
	
	public Fault(){
		
	}
	
	/**
	 * Copies the four values as passed; nulls are stored as they are, and toString then prints
	 * them as "null".
	 */
	public Fault(int num, String faultCode, String faultDesc, String faultTime) {
		super();
		this.num = num;
		this.faultCode = faultCode;
		this.faultDesc = faultDesc;
		this.faultTime = faultTime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultDesc() {
		return faultDesc;
	}

	public void setFaultDesc(String faultDesc) {
		this.faultDesc = faultDesc;
	}

	public String getFaultTime() {
		return faultTime;
	}

	public void setFaultTime(String faultTime) {
		this.faultTime = faultTime;
	}

	@Override
	public String toString() {
		return "Fault [num=" + num + ", faultCode=" + faultCode
				+ ", faultDesc=" + faultDesc + ", faultTime=" + faultTime + "]";
	}
	
	
}
