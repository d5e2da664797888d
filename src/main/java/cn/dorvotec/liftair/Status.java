/*
 * Holds five int values given to the constructor, each readable and replaceable through its own
 * getter and setter, with toString printing all five by field name. No range or consistency checks
 * are applied, so any int is kept exactly as given.
 */
package cn.dorvotec.liftair;

public class Status {
	private int statusPower;  //初始开机状态
	private int tempRoom;
	private int statusMode;   //初始模式
	private int fanRoom;  //初始风速
	private int setTemp;

	/**
	 * Arguments are stored in the order given; all five are ints, so two values swapped at a call
	 * site still compile and are kept unnoticed.
	 */
	public Status(int statusPower, int tempRoom, int statusMode, int fanRoom,
			int setTemp) {
		this.statusPower = statusPower;
		this.tempRoom = tempRoom;
		this.statusMode = statusMode;
		this.fanRoom = fanRoom;
		this.setTemp = setTemp;
	}

	public int getStatusPower() {
		return statusPower;
	}

	public void setStatusPower(int statusPower) {
		this.statusPower = statusPower;
	}

	public int getTempRoom() {
		return tempRoom;
	}

	public void setTempRoom(int tempRoom) {
		this.tempRoom = tempRoom;
	}

	public int getStatusMode() {
		return statusMode;
	}

	public void setStatusMode(int statusMode) {
		this.statusMode = statusMode;
	}

	public int getFanRoom() {
		return fanRoom;
	}

	public void setFanRoom(int fanRoom) {
		this.fanRoom = fanRoom;
	}

	public int getSetTemp() {
		return setTemp;
	}

	public void setSetTemp(int setTemp) {
		this.setTemp = setTemp;
	}

	@Override
	public String toString() {
		return "Status [statusPower=" + statusPower + ", tempRoom=" + tempRoom
				+ ", statusMode=" + statusMode + ", fanRoom=" + fanRoom
				+ ", setTemp=" + setTemp + "]";
	}

}
