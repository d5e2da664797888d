/*
 * Logs what Modbus.byte2HexStr returns for three bytes. Nothing is asserted, so only the log shows
 * the result.
 */
package cn.dorvotec.liftair.test;

import android.test.AndroidTestCase;
import android.util.Log;

import cn.dorvotec.liftair.Modbus;

public class ModbusTest extends AndroidTestCase {
    public void testByte2HexStr(){
        byte[] arrayb = new byte[]{0x0a,0x0b,0x0d};
        Log.e("DEBUG",Modbus.byte2HexStr(arrayb));
    }
}
