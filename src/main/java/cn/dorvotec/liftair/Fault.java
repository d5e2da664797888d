package cn.dorvotec.liftair;

/**
 * One fault entry: sequence number, code text such as "E1", description and time, all held as
 * given.
 */
public class Fault {
	private int num;
	private String falutCode;
	private String faultDesc;
	private String faultTime;
	
	public Fault(){
		
	}
	
	/**
	 * Arguments are stored as passed; nothing is checked for null or format.
	 */
	public Fault(int num, String falutCode, String faultDesc, String faultTime) {
		super();
		this.num = num;
		this.falutCode = falutCode;
		this.faultDesc = faultDesc;
		this.faultTime = faultTime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getFalutCode() {
		return falutCode;
	}

	public void setFalutCode(String falutCode) {
		this.falutCode = falutCode;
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
		return "Fault [num=" + num + ", falutCode=" + falutCode
				+ ", faultDesc=" + faultDesc + ", faultTime=" + faultTime + "]";
	}
	
	
}
