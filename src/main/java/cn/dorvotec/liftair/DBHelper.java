/*
 * Creates the local SQLite database through the Android open-helper at version 1. When the
 * framework first creates the database it calls onCreate, which builds the t_faults table and then
 * fills it with seven fault rows, codes 1 to 7 paired with labels E1 to E7, each with a Chinese
 * description.
 */
package cn.dorvotec.liftair;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DBHelper(Context context) {
		// Fixes the database name and version 1, and passes a null cursor factory so that the
		// default cursor is used.
		this(context, "atefg", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableFaults(db);
		
		// Must run after the table is created, since every insert targets t_faults.
		insertFaultsIntoTableFaults(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * 创建数据库表
	 */
	public void createTableFaults(SQLiteDatabase db) {
		String sql = "create table t_faults"
				+ "(_id integer primary key autoincrement,"
				+ "code int not null,"
				+ "strCode varchar not null,"
				+ "desc varchar not null)";
		
		db.execSQL(sql);
	}

	/**
	 * 插入故障信息到表
	 */
	public void insertFaultsIntoTableFaults(SQLiteDatabase db) {
		String sql = "insert into t_faults(code,strCode,desc)"
				+ " values(1,'E1','制冷系统低压保护')";
		db.execSQL(sql);
		
		sql = "insert into t_faults(code,strCode,desc)"
				+ " values(2,'E2','蒸发温度过低保护')";
		db.execSQL(sql);
		
		sql = "insert into t_faults(code,strCode,desc)"
				+ " values(3,'E3','冷凝温度过高保护')";
		db.execSQL(sql);
		
		sql = "insert into t_faults(code,strCode,desc)"
				+ " values(4,'E4','RT1冷凝温度传感器故障')";
		db.execSQL(sql);
		
		sql = "insert into t_faults(code,strCode,desc)"
				+ " values(5,'E5','RT2蒸发温度传感器故障')";
		db.execSQL(sql);
		
		sql = "insert into t_faults(code,strCode,desc)"
				+ " values(6,'E6','RT3回风温度传感器故障')";
		db.execSQL(sql);
		
		sql = "insert into t_faults(code,strCode,desc)"
				+ " values(7,'E7','一小时内三次低压停机保护')";
		db.execSQL(sql);
	}

}
