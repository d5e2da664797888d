/*
 * Android instrumentation test that opens the app database through DBHelper, queries t_faults for
 * rows whose num column is 21, and logs the row count. Nothing is asserted.
 */
package cn.dorvotec.liftair.test;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.AndroidTestCase;
import android.util.Log;

import cn.dorvotec.liftair.DBHelper;

public class DBHelperTest extends AndroidTestCase {
    public void testQuery(){
        DBHelper dbhelper=new DBHelper(mContext);
        SQLiteDatabase db=dbhelper.getReadableDatabase();
        Cursor cursor=db.query("t_faults", null, "num=?", new String[]{"21"}, null, null, null);
        Log.e("TAG", "count = " + cursor.getCount());
        while(cursor.moveToNext()){
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        db.close();
    }
}
