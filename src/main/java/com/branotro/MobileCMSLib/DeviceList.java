/*
 * Wraps DeviceDAO as the app's store of devices and their virtual-device elements, including
 * ranking and an optional alphabetical view. Most methods pass their call straight to the DAO and
 * return its success flag. nStateSort, changed through setSortState, decides whether GetSortDevice
 * returns null or a sorted or reversed copy of the list.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceList {
	private DeviceDAO mDeviceDAO;
	public int nStateSort;
	ArrayList<Device> listSort = new ArrayList<Device>();

	public DeviceList(Context context) {
		mDeviceDAO = new DeviceDAO(context);
		nStateSort = 0;
		listSort.clear();
	}
	
	public ArrayList<Device> all() {
		ArrayList<Device> list = new ArrayList<Device>();

		for(int i = 0; i < count(); i++) {
			list.add(deviceAtIndex(i));
		}

		return list;
	}

	public int count() {
		return mDeviceDAO.count();
	}

	public Device deviceAtIndex(int index) {
		return mDeviceDAO.deviceAtIndex(index);
	}

	public Device deviceWithID(int devid) {
		return mDeviceDAO.deviceWithID(devid);
	}

	/**
	 * The new device's rank is set to one above the DAO's maxRowid() before it is inserted.
	 */
	public boolean insertDevice(Device device) {
		device.mRank = mDeviceDAO.maxRowid() + 1;
		if(!mDeviceDAO.insertDevice(device)) {
			return false;
		}

		return true;
	}

	public boolean updateDevice(Device device) {
		if(!mDeviceDAO.updateDevice(device)) {
			return false;
		}

		return true;
	}

	/**
	 * Deletes the element at index 0 again and again until the DAO returns one with id -1, and
	 * only then deletes the device. For example, three elements mean three deletions, then the
	 * fourth lookup stops the loop.
	 */
	public boolean deleteDevice(Device device) {
		VirtualDeviceElement element;
		while(true) {
			element = mDeviceDAO.virtualDeviceElementAtIndex(device.mDevid, 0);
			if(element.mVirtualDeviceElementID == -1) {
				break;
			}
			mDeviceDAO.deleteVirtualDeviceElement(element);
		}
		if(!mDeviceDAO.deleteDevice(device)) {
			return false;
		}

		return true;
	}

	/**
	 * Moving from index 4 to 1 calls rankUp over ranks tos.mRank to froms.mRank-1; moving from 1
	 * to 4 calls rankDown over froms.mRank+1 to tos.mRank. Equal indices take the rankDown branch.
	 */
	public boolean changeRank(int from, int to) {
		Device froms = mDeviceDAO.deviceAtIndex(from);
		Device tos = mDeviceDAO.deviceAtIndex(to);
		if(from > to) {
			if(!mDeviceDAO.rankUp(tos.mRank, froms.mRank-1)) {
				return false;
			}
		}
		else {
			if(!mDeviceDAO.rankDown(froms.mRank+1, tos.mRank)) {
				return false;
			}
		}
		return true;
	}

	public VirtualDeviceElement virtualDeviceAtIndex(int devid, int index){
		return mDeviceDAO.virtualDeviceElementAtIndex(devid, index);
	}

	public boolean insertVirtualDevice(VirtualDeviceElement element) {
		if(!mDeviceDAO.insertDeviceToVirtualDeviceElement(element)) {
			return false;
		}

		return true;
	}

	public boolean updateVirtualDevice(VirtualDeviceElement element) {
		if(!mDeviceDAO.updateVirtualDeviceElement(element)) {
			return false;
		}

		return true;
	}
	
	public boolean deleteVirtualDevice(VirtualDeviceElement element) {
		if(!mDeviceDAO.deleteVirtualDeviceElement(element)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns null in state 0. Otherwise it reloads every device, sorts them with
	 * ALPHA_COMPARATOR, reverses them in state 2 and returns entry i, so i must lie between 0 and
	 * count()-1.
	 */
	public Device GetSortDevice(int i){
		if(nStateSort == 0)
			return null;
		listSort.clear();
		for(int j = 0; j < count(); j++) {
			deviceAtIndex(j);					
			listSort.add(deviceAtIndex(j));
		}
		Collections.sort(listSort, Device.ALPHA_COMPARATOR);
		if(nStateSort == 2)
			Collections.reverse(listSort);
		return listSort.get(i);
	}
	
	/**
	 * Cycles 0 to 1 to 2 to 1, so state 0 occurs only before the first call; the argument is
	 * ignored and 0 is always returned.
	 */
	public int setSortState(int state){
		if(nStateSort == 0)
			nStateSort = 1;
		else if(nStateSort == 1)
			nStateSort = 2;
		else if(nStateSort == 2)
			nStateSort = 1;
		return 0;
	}
}
