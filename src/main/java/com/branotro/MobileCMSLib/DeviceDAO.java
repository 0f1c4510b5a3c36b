/*
 * Stores and loads device records and virtual-device elements in a local SQLite database reached
 * through a shared DatabaseHelper. Construction first probes the Device table for optional
 * columns. It adds any that are missing and records which ones exist in boolean flags, then makes
 * sure the VDET table exists. Every later Device read, insert and update builds its column list
 * from those flags in one fixed order, so the SQL text, the bound parameters and the cursor
 * indexes line up. Each public method locks on the helper, opens a database, runs one statement
 * and closes the database, reporting most failures as null, 0 or false.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Data-access object for the Device and VDET tables. Its column flags are filled in by the
 * constructor and then read by every Device query, so one instance stays tied to the table layout
 * it saw when it was built.
 */
public class DeviceDAO {
	/**
	 * Source of every database handle and also the lock that all methods synchronize on, so calls
	 * through the same helper run one at a time.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Each of these ten flags becomes true once the Device table is known to hold the matching
	 * optional column. A false flag leaves that column out of every SELECT, INSERT and UPDATE
	 * built here.
	 */
	private boolean mHasPrivilege = false;
	private boolean mHasSupport = false;
	private boolean mHasUserNoti = false;
	private boolean mHasLevelOfInformation = false;
	private boolean mHasAlarmInColumn = false;
	private boolean mHasAlarmOutColumn = false;
	private boolean mHasEasyConnection = false;
	private boolean mHasVirtualDevice = false;
	private boolean mHasCustomMode = false;
	private boolean mHasConnectionType = false;
	
	/**
	 * Order matters: addNewColumn must run first so the column flags are set before any Device
	 * query is built. The VDET table is created only when the existence probe returns false.
	 */
	public DeviceDAO(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		addNewColumn();
		if(!isExitVirtualDeviceElementTable()) {
			createVirtualDeviceElementTable();
		}
		addNewColoumToVirtualDeviceElementTable();
	}

	/**
	 * Looks up a table named VDET in sqlite_master. It returns true only when that lookup yields a
	 * row. A null database or any exception, which is only logged, yields false, and the
	 * constructor then attempts creation.
	 */
	private Boolean isExitVirtualDeviceElementTable() {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			if (db == null)
				return false;
			
		    try {
		    	
		    	// DISTINCT on tbl_name means the count is 1 when the table exists and 0 when it
		    	// does not.
		    	Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'VDET'", null);
		         
		         if (c != null ) {
		            if  (c.getCount() > 0) {
		                 c.close();
		        		return true;
		            }
		            
		            c.close();
		         }
		      }
		      catch (Exception e) {
		         Log.e("DB", "VirtualTable " + e);     
		      }
		}
		return false;
	}
	/**
	 * Creates VDET with every reference and channel column defaulting to -1. Because VDE_ID is an
	 * integer primary key, SQLite assigns it when an insert leaves it out. A failure such as the
	 * table already existing is logged and not rethrown.
	 */
	private void createVirtualDeviceElementTable(){
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			try {
				db.execSQL("create table VDET(" +
				"  VDE_ID integer primary key " +
				",REF_VD_ID integer default -1 " + // refJoin Virtual Device created on device.
				",REF_D_ID integer default -1 "+ // refJoin DEvice Info created on device.
				",D_CH_LIST integer default -1 " +
				",LAY_CH_LIST integer default -1" +
				");"
				);
			}catch(Exception e) {
				Log.e("DB", "VirtualTable " + e);
				
			}
		}
	}

	/**
	 * Returns the element at position index among the rows whose REF_VD_ID equals virtualDeviceID,
	 * ordered by VDE_ID, so index 0 is the lowest-ID element. It returns null only when no
	 * database is available or the query throws. An out-of-range index still returns a new element
	 * with whatever defaults VirtualDeviceElement holds.
	 */
	public VirtualDeviceElement virtualDeviceElementAtIndex(int virtualDeviceID, int index) {
		VirtualDeviceElement virtualDeviceElement = new VirtualDeviceElement();

		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			if (db == null)
				return null;
			
			Cursor c;
			String query = "select VDE_ID, REF_VD_ID, REF_D_ID, D_CH_LIST, LAY_CH_LIST ";
			// LIMIT ?, 1 takes one row after skipping index rows. For example, index 2 with
			// elements whose IDs are 5, 9 and 12 returns the element with ID 12.
			query += "from VDET WHERE REF_VD_ID = ? ORDER BY VDE_ID LIMIT ?, 1";
			String params[] = { Integer.toString(virtualDeviceID),
					Integer.toString(index) };
			
		    try {
		    	c =  db.rawQuery(query, params);
		    } catch (Exception e) {
		    	db.close();
				return null;
			}

			c.moveToFirst();
		
			// The fields are copied only when a row came back. Otherwise the freshly built element
			// is returned untouched.
			if (c.getCount() >= 1) {
				virtualDeviceElement.mVirtualDeviceElementID = c.getInt(0);
				virtualDeviceElement.mRefVirtualDeviceID = c.getInt(1);
				virtualDeviceElement.mRefDeviceID = c.getInt(2);
				virtualDeviceElement.mDeviceChannel = c.getInt(3);
				virtualDeviceElement.mLayoutChannel = c.getInt(4);
			}
			c.close();
			db.close();
		} // synchronized
		return virtualDeviceElement;
	}
	/**
	 * Inserts one VDET row from the element's two references and two channel values. VDE_ID is
	 * left out so SQLite assigns it, and the element passed in is not updated with the new ID. It
	 * returns false when execSQL throws SQLException.
	 */
	public boolean insertDeviceToVirtualDeviceElement(VirtualDeviceElement virtualDeviceElement) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			String query = "INSERT INTO VDET (REF_VD_ID, REF_D_ID, D_CH_LIST, LAY_CH_LIST ";
			
			query += ") ";

			query += "VALUES (?, ?, ?, ? ";			

			
			query += ")";
		
			// The order here must match the column list above: virtual device, device, device
			// channel, layout channel.
			String params[] = { Integer
					.toString(virtualDeviceElement.mRefVirtualDeviceID), Integer
					.toString(virtualDeviceElement.mRefDeviceID), Integer
					.toString(virtualDeviceElement.mDeviceChannel),Integer
					.toString(virtualDeviceElement.mLayoutChannel)
					};
			
			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.close();
			return true;
		} // synchronized
	}

	/**
	 * Rewrites all four data columns of the VDET row whose VDE_ID matches the element. It returns
	 * true even when no row matches, because execSQL does not report how many rows were affected.
	 */
	public boolean updateVirtualDeviceElement(VirtualDeviceElement virtualDeviceElement) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			if (db == null)
				return false;
			
			String query = "UPDATE VDET SET REF_VD_ID = ?, REF_D_ID = ?, D_CH_LIST = ?, LAY_CH_LIST = ? ";

			query += "WHERE VDE_ID = ?";
			
			// The element's own ID goes last because it binds to the WHERE placeholder that
			// follows the four SET placeholders.
			String params[] = { Integer.toString(virtualDeviceElement.mRefVirtualDeviceID),
					Integer.toString(virtualDeviceElement.mRefDeviceID),
					Integer.toString(virtualDeviceElement.mDeviceChannel),
					Integer.toString(virtualDeviceElement.mLayoutChannel),
					Integer.toString(virtualDeviceElement.mVirtualDeviceElementID)
					};
			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		} // synchronized
	}
	
	/**
	 * Deletes by VDE_ID only, so any element with the right ID is enough. As with update, a
	 * missing row still returns true.
	 */
	public boolean deleteVirtualDeviceElement(VirtualDeviceElement virtualDeviceElement) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			if (db == null)
				return false;
			
			String query = "DELETE FROM VDET WHERE VDE_ID = ?";

			String[] params = { Integer.toString(virtualDeviceElement.mVirtualDeviceElementID) };

			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.close();
			return true;
		} // synchronized
	}
	// Detects which optional columns the Device table already has and adds the missing ones.
	private void addNewColumn(){
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			if (db == null)
				return;
			
			
			Cursor c;
			try {
				c = db.rawQuery("PRAGMA table_info(Device)", null);
				if(c.moveToFirst() ) {
					do{
						String columnName = c.getString(1);
						Log.v("DORDATIX", columnName);
						if(columnName.equalsIgnoreCase("PRIVILEGE") ) {
							mHasPrivilege = true;
						} else if (columnName.equalsIgnoreCase("USERNOTI")) {
							mHasUserNoti = true;
						} else if (columnName.equalsIgnoreCase("SUPPORT")) {
							mHasSupport = true;
						} else if (columnName.equalsIgnoreCase("LEVELOFINFORMATION")) {
							mHasLevelOfInformation= true;
						} else if (columnName.equalsIgnoreCase("ALARMINCOUNT")) {
							mHasAlarmInColumn= true;
						} else if (columnName.equalsIgnoreCase("ALARMOUTCOUNT")) {
							mHasAlarmOutColumn= true;
						} else if (columnName.equalsIgnoreCase("EASYCONNECTION")) {
							mHasEasyConnection= true;
						} else if (columnName.equalsIgnoreCase("VIRTUALDEVICE")) {
							mHasVirtualDevice= true;
						} else if (columnName.equalsIgnoreCase("CUSTOMMODE")) {
							mHasCustomMode= true;
						} else if (columnName.equalsIgnoreCase("CONNECTIONTYPE")) {
							mHasConnectionType= true;
						}
					}while(c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}
			
			// Each missing column is added in turn. The first ALTER that throws closes the
			// database and returns, so that column and every one after it keeps a false flag and
			// stays out of later queries. For example, if adding LEVELOFINFORMATION fails, the
			// ALARMINCOUNT through CONNECTIONTYPE flags also stay false unless those columns
			// already existed.
			if(!mHasSupport){
				try {
					db.execSQL("ALTER TABLE Device ADD " + "SUPPORT INTEGER DEFAULT 0");
				} catch (SQLException e) {
					db.close();
					return;
				}
				// A flag is set only after its ALTER succeeds, so the flags keep matching the real
				// table layout.
				mHasSupport = true;
			}

			if(!mHasUserNoti) {
				String query = "ALTER TABLE Device ADD " + "USERNOTI INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasUserNoti = true;
			}
			
			if(!mHasPrivilege) {
				String query = "ALTER TABLE Device ADD " + "PRIVILEGE INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasPrivilege = true;
			}

			if(!mHasLevelOfInformation) {
				String query = "ALTER TABLE Device ADD " + "LEVELOFINFORMATION INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasLevelOfInformation = true;
			}

			if(!mHasAlarmInColumn) {
				String query = "ALTER TABLE Device ADD " + "ALARMINCOUNT INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasAlarmInColumn = true;
			}

			if(!mHasAlarmOutColumn) {
				String query = "ALTER TABLE Device ADD " + "ALARMOUTCOUNT INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasAlarmOutColumn = true;
			}

			// Unlike the integer columns, EASYCONNECTION is stored as text, and the readers fetch
			// it with getString.
			if(!mHasEasyConnection) {
				String query = "ALTER TABLE Device ADD " + "EASYCONNECTION VARCHAR(1024) DEFAULT ''";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasEasyConnection = true;
			}

			if(!mHasVirtualDevice) {
				String query = "ALTER TABLE Device ADD " + "VIRTUALDEVICE INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasVirtualDevice = true;
			}
			
			if(!mHasCustomMode) {
				String query = "ALTER TABLE Device ADD " + "CUSTOMMODE INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasCustomMode = true;
			}

			if(!mHasConnectionType) {
				String query = "ALTER TABLE Device ADD " + "CONNECTIONTYPE INTEGER DEFAULT 0";
				try {
					db.execSQL(query);
				} catch (SQLException e) {
					db.close();
					return;
				}
				mHasConnectionType = true;
			}
		}
	}
	private void addNewColoumToVirtualDeviceElementTable(){}
	/**
	 * COUNT(*) always yields one row, so moveToFirst succeeds on an empty table and the result is
	 * 0. A query failure also returns 0, so callers cannot tell an error from an empty table.
	 */
	public int count() {
		synchronized (mDatabaseHelper) {
			int count = 0;
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

			if (db == null)
				return count;

			Cursor c;
			String query = "SELECT COUNT(*) FROM Device";
			try {
				c = db.rawQuery(query, null);
				c.moveToFirst();
				count = c.getInt(0);
				c.close();
			} catch (Exception e) {
				db.close();
				return 0;
			}

			db.close();
			return count;
		} // synchronized
	}

	/**
	 * Returns the largest ROWID in Device. Negative results are clamped to 0, and a query failure
	 * is logged and also gives 0.
	 */
	public int maxRowid() {
		synchronized (mDatabaseHelper) {
			int maxRowid = 0;
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

			if (db == null)
				return 0;

			Cursor c;
			String query = "SELECT MAX(ROWID) FROM Device";
			try {
				c = db.rawQuery(query, null);
				c.moveToFirst();
				maxRowid = c.getInt(0);
				c.close();
			} catch(Exception e) {
				Log.v("DORDATIX", "NOT FOUND DB " + e.toString());
				db.close();
				return 0;
			}

			db.close();

			return maxRowid >= 0 ? maxRowid : 0;
		} // synchronized
	}

	/**
	 * Returns the device at position index when devices are ordered by rank, with index 0 being
	 * the lowest rank. The SELECT lists the eight fixed columns and then each optional column
	 * whose flag is set, in a fixed order. The reads below walk the same order with a running
	 * column index, so the two sequences must stay in step.
	 */
	public Device deviceAtIndex(int index) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

			if (db == null)
				return null;

			Device device = new Device();
			
			Cursor c;
			String query = "select devid, name, host, username, password, nchannels, rank , hostname ";
			if(mHasSupport) {
				query += ", SUPPORT ";
			}
			if(mHasUserNoti) {
				query += ", USERNOTI ";
			}

			if(mHasPrivilege) {
				query += ", PRIVILEGE ";
			}

			if(mHasLevelOfInformation) {
				query += ", LEVELOFINFORMATION ";
			}

			if(mHasAlarmInColumn) {
				query += ", ALARMINCOUNT ";
			}

			if(mHasAlarmOutColumn) {
				query += ", ALARMOUTCOUNT ";
			}

			if(mHasEasyConnection) {
				query += ", EASYCONNECTION ";
			}

			if(mHasVirtualDevice) {
				query += ", VIRTUALDEVICE ";
			}
			if(mHasCustomMode) {
				query += ", CUSTOMMODE ";
			}
			if(mHasConnectionType) {
				query += ", CONNECTIONTYPE ";
			}
			// LIMIT ?, 1 skips index rows. Two devices with equal rank have no defined order
			// between them.
			query += "from Device ORDER BY rank LIMIT ?, 1";
			String params[] = { Integer.toString( index ) };

			try {
				c = db.rawQuery(query, params);
			} catch (Exception e) {
				db.close();
				return null;
			}

			// An index past the last device, or an empty table, gives no row and returns null.
			if (!c.moveToFirst()) {
				c.close();
				db.close();
				return null;
			}

			device.mDevid = c.getInt(0);
			device.mName = c.getString(1);
			device.setHost(c.getString(2));
			device.mUsername = c.getString(3);
			device.mPassword = c.getString(4);
			device.mChannelCount = c.getInt(5);
			device.mRank = c.getInt(6);
			device.mSerial = c.getString(7);
			// The optional columns start at cursor index 8. With only SUPPORT and PRIVILEGE
			// present, SUPPORT is read at 8 and PRIVILEGE at 9.
			int nColumnIndex = 8;
			if(mHasSupport) {
				// SUPPORT is a bit mask: 0x01 push notification, 0x02 peer SDK, then motion, video
				// loss, alarm-in and system push events at 0x04 to 0x20. A stored value of 5 sets
				// fgPushNoti and fgPushEventMotion.
				int nSupport = c.getInt(nColumnIndex++);
				device.mSupport.fgPushNoti = (nSupport & 0x01 ) != 0;
				device.mSupport.fgPeerSDK = (nSupport & 0x02 )!= 0;
				device.mSupport.fgPushEventMotion = (nSupport & 0x04 )!= 0;
				device.mSupport.fgPushEventVLoss = (nSupport & 0x08 )!= 0;
				device.mSupport.fgPushEventAlarmIn = (nSupport & 0x10 )!= 0;
				device.mSupport.fgPushEventSystem = (nSupport & 0x20 )!= 0;
			}
			if(mHasUserNoti) {
				int nUserNoti = c.getInt(nColumnIndex++);
				device.mUserNoti.fgNewFeaturePushService = (nUserNoti & 1) != 0;
				device.mUserNoti.fgNewFreature_More = (nUserNoti & 2) != 0;
			}
			// For serials that do not start with G, eight privilege flags default to true. When
			// the PRIVILEGE column is present, its bits overwrite all of these below, so the
			// defaults only remain when the column is absent. fgPushNoti is not part of the
			// defaults.
			if(!device.mSerial.startsWith("G")) {
				device.mPrivilege.fgAlarmStop = true;
				device.mPrivilege.fgBackup = true;
				device.mPrivilege.fgMenu = true;
				device.mPrivilege.fgPB = true;
				device.mPrivilege.fgPTZ = true;
				device.mPrivilege.fgRecordStop = true;
				device.mPrivilege.fgScheduleStop = true;
				device.mPrivilege.fgSystem = true;
			}
			if(mHasPrivilege) {
				// PRIVILEGE is a nine-bit mask from 0x0001 menu to 0x0100 push notification. For
				// example, 0x0103 grants menu, playback and push notification and clears the other
				// six.
				int nPrivilege = c.getInt(nColumnIndex++);
				device.mPrivilege.fgMenu = (nPrivilege & 0x0001) != 0;
				device.mPrivilege.fgPB = (nPrivilege & 0x0002) != 0;
				device.mPrivilege.fgBackup = (nPrivilege & 0x0004) != 0;
				device.mPrivilege.fgPTZ = (nPrivilege & 0x0008) != 0;
				device.mPrivilege.fgRecordStop = (nPrivilege & 0x0010) != 0;
				device.mPrivilege.fgAlarmStop = (nPrivilege & 0x0020) != 0;
				device.mPrivilege.fgScheduleStop = (nPrivilege & 0x0040) != 0;
				device.mPrivilege.fgSystem = (nPrivilege & 0x0080) != 0;
				device.mPrivilege.fgPushNoti = (nPrivilege & 0x0100) != 0;
			}

			if(mHasLevelOfInformation) {
				device.mLevelOfDeviceInformation = c.getInt(nColumnIndex++);
			}
			if(mHasAlarmInColumn) {
				device.mAlarmInCount = c.getInt(nColumnIndex++);
			}
			if(mHasAlarmOutColumn) {
				device.mAlarmOutCount = c.getInt(nColumnIndex++);
			}
			if(mHasEasyConnection) {
				device.mEasyConnection = c.getString(nColumnIndex++);
			}
			if(mHasVirtualDevice) {
				// Only a stored value of exactly 1 counts as a virtual device. Any other value,
				// including other non-zero ones, reads as false.
				device.mVirtualDevice = c.getInt(nColumnIndex++) == 1 ? true : false;
			}
			if(mHasCustomMode) {
				device.mCustomMode = c.getInt(nColumnIndex++);
			}
			if(mHasConnectionType) {
				device.mConnectionType = c.getInt(nColumnIndex++);
			}

			c.close();
			db.close();
			return device;
		} // synchronized
	}

	/**
	 * Same column list and decoding as deviceAtIndex, but it selects by devid. It returns null
	 * when no row matches, when no database is available or when the query throws.
	 */
	public Device deviceWithID(int deviceID) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

			if (db == null)
				return null;

			Device device = new Device();
			
			Cursor c;
			String query = "select devid, name, host, username, password, nchannels, rank , hostname ";
			if(mHasSupport) {
				query += ", SUPPORT ";
			}
			if(mHasUserNoti) {
				query += ", USERNOTI ";
			}
			if(mHasPrivilege) {
				query += ", PRIVILEGE ";
			}

			if(mHasLevelOfInformation) {
				query += ", LEVELOFINFORMATION ";
			}

			if(mHasAlarmInColumn) {
				query += ", ALARMINCOUNT ";
			}

			if(mHasAlarmOutColumn) {
				query += ", ALARMOUTCOUNT ";
			}

			if(mHasEasyConnection) {
				query += ", EASYCONNECTION ";
			}

			if(mHasVirtualDevice) {
				query += ", VIRTUALDEVICE ";
			}

			if(mHasCustomMode) {
				query += ", CUSTOMMODE ";
			}
			
			if(mHasConnectionType) {
				query += ", CONNECTIONTYPE ";
			}
			
			query += "from Device where devid = ?";
			String params[] = { Integer.toString( deviceID ) };

			try {
				c = db.rawQuery(query, params);
			} catch (Exception e) {
				db.close();
				return null;
			}

			if (c.getCount() <= 0) {
				c.close();
				db.close();
				return null;
			}

			c.moveToFirst();

			device.mDevid = c.getInt(0);
			device.mName = c.getString(1);
			device.setHost(c.getString(2));
			device.mUsername = c.getString(3);
			device.mPassword = c.getString(4);
			device.mChannelCount = c.getInt(5);
			device.mRank = c.getInt(6);
			device.mSerial = c.getString(7);
			int nColumnIndex = 8;
			if(mHasSupport) {
				int nSupport = c.getInt(nColumnIndex++);
				device.mSupport.fgPushNoti = (nSupport & 0x01 ) != 0;
				device.mSupport.fgPeerSDK = (nSupport & 0x02 )!= 0;
				device.mSupport.fgPushEventMotion = (nSupport & 0x04 )!= 0;
				device.mSupport.fgPushEventVLoss = (nSupport & 0x08 )!= 0;
				device.mSupport.fgPushEventAlarmIn = (nSupport & 0x10 )!= 0;
				device.mSupport.fgPushEventSystem = (nSupport & 0x20 )!= 0;
			}
			if(mHasUserNoti) {
				int nUserNoti = c.getInt(nColumnIndex++);
				device.mUserNoti.fgNewFeaturePushService = (nUserNoti & 1) != 0;
				device.mUserNoti.fgNewFreature_More = (nUserNoti & 2) != 0;
			}
			
			// These are the same non-G privilege defaults as in deviceAtIndex, and they are
			// replaced by the stored PRIVILEGE bits whenever that column exists.
			if(!device.mSerial.startsWith("G")) {
				device.mPrivilege.fgAlarmStop = true;
				device.mPrivilege.fgBackup = true;
				device.mPrivilege.fgMenu = true;
				device.mPrivilege.fgPB = true;
				device.mPrivilege.fgPTZ = true;
				device.mPrivilege.fgRecordStop = true;
				device.mPrivilege.fgScheduleStop = true;
				device.mPrivilege.fgSystem = true;
			}

			if(mHasPrivilege) {
				
				int nPrivilege = c.getInt(nColumnIndex++);
				device.mPrivilege.fgMenu = (nPrivilege & 0x0001) != 0;
				device.mPrivilege.fgPB = (nPrivilege & 0x0002) != 0;
				device.mPrivilege.fgBackup = (nPrivilege & 0x0004) != 0;
				device.mPrivilege.fgPTZ = (nPrivilege & 0x0008) != 0;
				device.mPrivilege.fgRecordStop = (nPrivilege & 0x0010) != 0;
				device.mPrivilege.fgAlarmStop = (nPrivilege & 0x0020) != 0;
				device.mPrivilege.fgScheduleStop = (nPrivilege & 0x0040) != 0;
				device.mPrivilege.fgSystem = (nPrivilege & 0x0080) != 0;
				device.mPrivilege.fgPushNoti = (nPrivilege & 0x0100) != 0;
			}

			if(mHasLevelOfInformation) {
				device.mLevelOfDeviceInformation = c.getInt(nColumnIndex++);
			}

			if(mHasAlarmInColumn) {
				device.mAlarmInCount = c.getInt(nColumnIndex++);
			}

			if(mHasAlarmOutColumn) {
				device.mAlarmOutCount = c.getInt(nColumnIndex++);
			}

			if(mHasEasyConnection) {
				device.mEasyConnection = c.getString(nColumnIndex++);
			}

			if(mHasVirtualDevice) {
				device.mVirtualDevice = c.getInt(nColumnIndex++) == 1 ? true : false;
			}
			if(mHasCustomMode) {
				device.mCustomMode = c.getInt(nColumnIndex++);
			}

			if(mHasConnectionType) {
				device.mConnectionType = c.getInt(nColumnIndex++);
			}

			c.close();
			db.close();
			return device;
		} // synchronized
	}

	/**
	 * Builds an INSERT whose column list, placeholder list and parameter array are each extended
	 * in the same flag order. i counts the optional columns so the array is sized exactly. devid
	 * is not supplied, so its value comes from the table's definition, and the Device object is
	 * not given the new ID.
	 */
	public boolean insertDevice(Device device) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			int i = 0;
			String query = "INSERT INTO Device (name, host, username, password, nchannels, rank, hostname ";
			
			if (mHasSupport) {
				query += ", SUPPORT ";
				i++;
			}

			if (mHasUserNoti) {
				query += ", USERNOTI ";
				i++;
			}

			if (mHasPrivilege) {
				query += ", PRIVILEGE ";
				i++;
			}

			if (mHasLevelOfInformation) {
				query += ", LEVELOFINFORMATION ";
				i++;
			}

			if (mHasAlarmInColumn) {
				query += ", ALARMINCOUNT ";
				i++;
			}

			if (mHasAlarmOutColumn) {
				query += ", ALARMOUTCOUNT ";
				i++;
			}

			if (mHasEasyConnection) {
				query += ", EASYCONNECTION ";
				i++;
			}
			if (mHasVirtualDevice) {
				query += ", VIRTUALDEVICE ";
				i++;
			}
			if (mHasCustomMode) {
				query += ", CUSTOMMODE ";
				i++;
			}
			if (mHasConnectionType) {
				query += ", CONNECTIONTYPE ";
				i++;
			}
			query += ") ";

			// The seven fixed placeholders match name, host, username, password, nchannels, rank
			// and hostname. Each flag below then appends one more.
			query += "VALUES (?, ?, ?, ?, ?, ?, ? ";			

			if(mHasSupport) {
				query += ", ? ";
			}

			if(mHasUserNoti) {
				query += ", ? ";
			}

			if(mHasPrivilege) {
				query += ", ?";
			}

			if(mHasLevelOfInformation) {
				query += ", ?";
			}

			if(mHasAlarmInColumn) {
				query += ", ?";
			}

			if(mHasAlarmOutColumn) {
				query += ", ?";
			}

			if(mHasEasyConnection) {
				query += ", ?";
			}
			if(mHasVirtualDevice){
				query += ", ?";
			}
			if(mHasCustomMode){
				query += ", ?";
			}
			if(mHasConnectionType){
				query += ", ?";
			}
			query += ")";
		
			// The array holds 7 fixed values plus one per optional column. With all ten flags set,
			// that is 17 values for 17 placeholders.
			String params[] = new String[7 + i];
			i = 0;
			params[i++] = device.mName;
			// The host is read back through setHost but written from mHost directly, so whatever
			// setHost does to the value is what gets stored.
			params[i++] = device.mHost;
			params[i++] = device.mUsername;
			params[i++] = device.mPassword;
			params[i++] = Integer.toString(device.mChannelCount);
			params[i++] = Integer.toString(device.mRank);
			// mSerial is stored in the hostname column, the same column the readers load back into
			// mSerial.
			params[i++] = device.mSerial;
			if(mHasSupport) {
				// This packs the support flags into the same mask the readers decode. For example,
				// push notification plus peer SDK gives 1 + 2 = 3.
				int nSupport = 0;
				nSupport += device.mSupport.fgPushNoti == true ? 1 : 0;
				nSupport += device.mSupport.fgPeerSDK == true ? 2 : 0;
				nSupport += device.mSupport.fgPushEventMotion == true ? 4 : 0;
				nSupport += device.mSupport.fgPushEventVLoss == true ? 8 : 0;
				nSupport += device.mSupport.fgPushEventAlarmIn == true ? 16 : 0;
				nSupport += device.mSupport.fgPushEventSystem == true ? 32 : 0;
				params[i++] = Integer.toString(nSupport);
			}
			if(mHasUserNoti) {
				int nUserNoti = 0;
				nUserNoti += device.mUserNoti.fgNewFeaturePushService == true ? 1 : 0;
				nUserNoti += device.mUserNoti.fgNewFreature_More == true ? 2 : 0;
				params[i++] = Integer.toString(nUserNoti);
			}
			if(mHasPrivilege) {
				// This packs the nine privilege flags with the same bit values the readers use.
				// Menu plus push notification gives 0x0101, stored as 257.
				int nPrivilege = 0;
				nPrivilege += device.mPrivilege.fgMenu == true ? 0x0001 : 0;
				nPrivilege += device.mPrivilege.fgPB == true ? 0x0002 : 0;
				nPrivilege += device.mPrivilege.fgBackup == true ? 0x0004 : 0;
				nPrivilege += device.mPrivilege.fgPTZ == true ? 0x0008 : 0;
				nPrivilege += device.mPrivilege.fgRecordStop == true ? 0x0010 : 0;
				nPrivilege += device.mPrivilege.fgAlarmStop == true ? 0x0020 : 0;
				nPrivilege += device.mPrivilege.fgScheduleStop == true ? 0x0040 : 0;
				nPrivilege += device.mPrivilege.fgSystem == true ? 0x0080 : 0;
				nPrivilege += device.mPrivilege.fgPushNoti == true ? 0x0100 : 0;
				params[i++] = Integer.toString(nPrivilege);
			}
			if(mHasLevelOfInformation) {
				params[i++] = Integer.toString(device.mLevelOfDeviceInformation);
			}
			if(mHasAlarmInColumn) {
				params[i++] = Integer.toString(device.mAlarmInCount);
			}
			if(mHasAlarmOutColumn) {
				params[i++] = Integer.toString(device.mAlarmOutCount);
			}
			if(mHasEasyConnection) {
				params[i++] = device.mEasyConnection;
			}
			if(mHasVirtualDevice){
				// The virtual-device flag is written as 1 or 0, which matches the reader's test
				// for exactly 1.
				params[i++] = Integer.toString(device.mVirtualDevice ?  1 :0);
			}
			if(mHasCustomMode){
				params[i++] = Integer.toString(device.mCustomMode);
			}
			if(mHasConnectionType){
				params[i++] = Integer.toString(device.mConnectionType);
			}

			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.close();
			return true;
		} // synchronized
	}

	/**
	 * Rewrites every column this instance knows about for the row whose devid matches. The SET
	 * list and parameter array follow the same flag order as insert and the readers. It returns
	 * true even when no row matches.
	 */
	public boolean updateDevice(Device device) {
		synchronized (mDatabaseHelper) {
			int i = 0;
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			if (db == null)
				return false;
			
			String query = "UPDATE Device SET name = ?, host = ?, username = ?, password = ?, nchannels = ?, rank = ? , hostname = ? ";
			
			if(mHasSupport) {
				i++;
				query += ", SUPPORT = ? ";
			}
			if(mHasUserNoti) {
				i++;
				query += ", USERNOTI = ? ";
			}

			if(mHasPrivilege) {
				i++;
				query += ", PRIVILEGE = ? ";
			}

			if(mHasLevelOfInformation) {
				i++;
				query += ", LEVELOFINFORMATION = ? ";
			}

			if(mHasAlarmInColumn) {
				i++;
				query += ", ALARMINCOUNT = ? ";
			}

			if(mHasAlarmOutColumn) {
				i++;
				query += ", ALARMOUTCOUNT = ? ";
			}

			if(mHasEasyConnection) {
				i++;
				query += ", EASYCONNECTION = ? ";
			}

			if(mHasVirtualDevice) {
				i++;
				query += ", VIRTUALDEVICE = ? ";
			}

			if(mHasCustomMode) {
				i++;
				query += ", CUSTOMMODE = ? ";
			}
			if(mHasConnectionType) {
				i++;
				query += ", CONNECTIONTYPE = ? ";
			}
			

			query += "WHERE devid = ?";

			// The array holds 7 fixed values, one per optional column, and 1 for the WHERE devid.
			// With all ten flags set, that is 18 values.
			String[] params = new String[8 + i];
			i = 0;
			params[i++] = device.mName;
			params[i++] = device.mHost;
			params[i++] = device.mUsername;
			params[i++] = device.mPassword;
			params[i++] = Integer.toString(device.mChannelCount);
			params[i++] = Integer.toString(device.mRank);
			params[i++] = device.mSerial;
			
			if(mHasSupport) {
				int nSupport = 0;
				nSupport += device.mSupport.fgPushNoti == true ? 1 : 0;
				nSupport += device.mSupport.fgPeerSDK == true ? 2 : 0;
				nSupport += device.mSupport.fgPushEventMotion == true ? 4 : 0;
				nSupport += device.mSupport.fgPushEventVLoss == true ? 8 : 0;
				nSupport += device.mSupport.fgPushEventAlarmIn == true ? 16 : 0;
				nSupport += device.mSupport.fgPushEventSystem == true ? 32 : 0;
				params[i++] = Integer.toString(nSupport);
			}
			if(mHasUserNoti) {
				int nUserNoti = 0;
				nUserNoti += device.mUserNoti.fgNewFeaturePushService == true ? 1 : 0;
				nUserNoti += device.mUserNoti.fgNewFreature_More == true ? 2 : 0;
				params[i++] = Integer.toString(nUserNoti);
			}
			if(mHasPrivilege) {
				int nPrivilege = 0;
				nPrivilege += device.mPrivilege.fgMenu == true ? 0x0001 : 0;
				nPrivilege += device.mPrivilege.fgPB == true ? 0x0002 : 0;
				nPrivilege += device.mPrivilege.fgBackup == true ? 0x0004 : 0;
				nPrivilege += device.mPrivilege.fgPTZ == true ? 0x0008 : 0;
				nPrivilege += device.mPrivilege.fgRecordStop == true ? 0x0010 : 0;
				nPrivilege += device.mPrivilege.fgAlarmStop == true ? 0x0020 : 0;
				nPrivilege += device.mPrivilege.fgScheduleStop == true ? 0x0040 : 0;
				nPrivilege += device.mPrivilege.fgSystem == true ? 0x0080 : 0;
				nPrivilege += device.mPrivilege.fgPushNoti == true ? 0x0100 : 0;
				params[i++] = Integer.toString(nPrivilege);
			}

			if(mHasLevelOfInformation) {
				params[i++] = Integer.toString(device.mLevelOfDeviceInformation);
			}

			if(mHasAlarmInColumn) {
				params[i++] = Integer.toString(device.mAlarmInCount);
			}

			if(mHasAlarmOutColumn) {
				params[i++] = Integer.toString(device.mAlarmOutCount);
			}

			if(mHasEasyConnection) {
				params[i++] = device.mEasyConnection;
			}

			if(mHasVirtualDevice) {
				params[i++] = Integer.toString(device.mVirtualDevice ? 1 : 0);
			}

			if(mHasCustomMode) {
				params[i++] = Integer.toString(device.mCustomMode);
			}
			
			if(mHasConnectionType) {
				params[i++] = Integer.toString(device.mConnectionType);
			}
			
			// devid must be bound last because its placeholder is the final one, after every SET
			// placeholder.
			params[i++] = Integer.toString(device.mDevid);

			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.close();
			return true;
		} // synchronized
	}

	/**
	 * Deletes by devid alone. The ranks of the remaining devices are left as they are, so shifting
	 * them is up to the caller, for example with rankDown.
	 */
	public boolean deleteDevice(Device device) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			if (db == null)
				return false;
			
			String query = "DELETE FROM Device WHERE devid = ?";

			String[] params = { Integer.toString(device.mDevid) };

			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.close();
			return true;
		} // synchronized
	}

	/**
	 * Adds 1 to every rank in the inclusive range from startingAt to endingAt in one statement.
	 * With ranks 1 to 5, rankUp(2, 4) turns 2, 3 and 4 into 3, 4 and 5. Rank 2 is left free, and
	 * rank 5 is now held twice until the caller moves a device.
	 */
	public boolean rankUp(int startingAt, int endingAt) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			if (db == null)
				return false;
			
			String query = "UPDATE Device SET rank = rank + 1 WHERE rank >= ? AND rank <= ?";

			String[] params = { Integer.toString(startingAt), Integer.toString(endingAt) };
			
			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			
			db.close();
			return true;
		} // synchronized
	}

	/**
	 * Subtracts 1 from every rank in the inclusive range. With ranks 1 to 5, rankDown(3, 5) gives
	 * 2, 3 and 4, so rank 5 is left free and rank 2 is duplicated. If startingAt is greater than
	 * endingAt, no row matches and the method still returns true.
	 */
	public boolean rankDown(int startingAt, int endingAt) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			if (db == null)
				return false;
			
			String query = "UPDATE Device SET rank = rank - 1 WHERE rank >= ? AND rank <= ?";

			String[] params = { Integer.toString(startingAt), Integer.toString(endingAt) };
			
			try {
				db.execSQL(query, params);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			
			db.close();
			return true;
		} // synchronized
	}
}
