/*
 * Stateless helpers for Modbus ASCII framing. packageData computes the LRC of raw bytes,
 * hex-encodes the data and checksum, and wraps the text in ':' and CR LF. The two char helpers
 * turn a pair of hex characters back into one byte.
 */
package cn.dorvotec.liftair;

import android.annotation.SuppressLint;

public class Modbus {
	public Modbus() {
	}
	
	/**
     * 将byte型数据转换为一个表示16进制形式的字符串
     * 
     * @param data
     *            byte[]
     * @return String
     */
    @SuppressLint("DefaultLocale")
	public static String byte2HexStr(byte[] data) {
	    String hs = "";
	    String stmp = "";
	
	    for (int n = 0; n < data.length; n++) {
	
	        // Masking with 0xFF stops sign extension, so byte -4 gives "fc" rather than
	        // "fffffffc". Single digits get a leading zero, so 0x0A becomes "0a".
	        stmp =  Integer.toHexString(data[n] & 0XFF);
	        if (stmp.length() == 1)
	            hs = hs + "0" + stmp;
	        else
	            hs = hs + stmp;
	    }    
	
	    return hs.toUpperCase();
	}
    
	public static byte LRC(byte[] data) {
		int size;
		byte lrc;
	
		lrc = 0x00;
		size = data.length;
	
		while (size-- != 0)
			lrc += data[size];
	
		// The byte sum wraps modulo 256 and is then negated: for {0x01, 0x03} the sum is 0x04 and
		// the LRC is 0xFC.
		lrc = (byte) -lrc;
		return lrc;
	}
    
    /**
     * For {0x01, 0x03} the result is ":0103FC" followed by CR LF, a length of 1 + 4 + 2 + 2 = 9.
     */
    public static final char[] packageData(byte[] srcData) {
		byte lrc;
		String sLRC;
		char[] desData;
		
		/*获取srcData数据包的LRC校验值*/
		lrc = LRC(srcData);
		sLRC = byte2HexStr(new byte[] { lrc });
		/*转换数据包为16进制字符*/
		String hexData = byte2HexStr(srcData);
		/*拼接LRC校验值*/
		hexData = hexData + sLRC;
		/*字符数据包：':' + 数据 + CR + LF*/
		desData = new char[1 + hexData.length() + 2];
		
		/*':'的ASCII值为0x3A*/
		int index = 0;
		desData[index] = ':';
		for (int i = 0; i < hexData.length(); i++) {
			desData[++index] = hexData.charAt(i);
		}
		
		/*'\r' - 回车的ASCII值为0x0D,'\n' - 换行的ASCII值为0x0A*/
		desData[++index] = '\r';
		desData[++index] = '\n';
		
		return desData;
	}
    
    /**
	 * 将(0-9.a-f.A-F)的字符转换为字节高4位或和低4位的值
	 * 
	 * @param c
	 *            原始字符
	 * @return 转换结果
	 */
	public static byte hexCharToValue(char c) {
		byte convertResult = 0x00;
		
		if ((c >= '0') && (c <= '9'))
		{
			convertResult = (byte)(c - '0');
		}
		else if ((c >= 'A') && (c <= 'F'))
		{
			convertResult = (byte)((c - 'A') + 10);
		}
		else if ((c >= 'a') && (c <= 'f'))
		{
			convertResult = (byte)((c - 'a') + 10);
		}
		
		// Characters outside 0-9, A-F and a-f return 0.
		return convertResult;
	}
	
	/**
	 * 将两个ASCII字符合成一个字节；如："EF"--> 0xEF
	 * 
	 * @param ch
	 *            字节高4位字符
	 * @param cl
	 *            字节低4位字符
	 * @return 由两个字符转换后的一个字节
	 */
	public static byte twoCharsJoinByte(char ch, char cl) {
		byte resultByte = 0x00;
		
		byte high = hexCharToValue(ch), low = hexCharToValue(cl);
		// For 'E' and 'F' this gives 14 * 16 + 15 = 239, which casts to byte -17, that is 0xEF.
		resultByte = (byte) (high * 16 + low);
		
		return resultByte;
	}
}
