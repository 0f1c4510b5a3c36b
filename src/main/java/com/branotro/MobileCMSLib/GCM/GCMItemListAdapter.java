/*
 * Shows each GCMInfo of a list it holds by reference as one GCMItemCell row. Because the owner
 * keeps the same list, its changes appear after notifyDataSetChanged; SetList swaps in another
 * list.
 */
package com.branotro.MobileCMSLib.GCM;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class GCMItemListAdapter extends BaseAdapter{
	private Context mContext = null;
	ArrayList<GCMInfo> mGCMInfoArray = null;
	
	public GCMItemListAdapter(Context context, ArrayList<GCMInfo> gcmInfoArray){
		mContext = context;
		mGCMInfoArray = gcmInfoArray;
	}
	
	public void SetList(ArrayList<GCMInfo> gcmInfoArray){
		mGCMInfoArray = gcmInfoArray;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if(mGCMInfoArray != null){
			return mGCMInfoArray.size();
		}
	 	return 0;
	}

	@Override
	public Object getItem(int position) {
        return null;
	}

	@Override
	public long getItemId(int position) {
		return position;  
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so the cast relies on every convertView coming from this
		// adapter; a cell is filled only for a position inside the list.
		GCMItemCell cell = (GCMItemCell)convertView;
		if(cell == null){
			cell = new GCMItemCell(mContext, null);
		}
		
		if(mGCMInfoArray != null && position >= 0 && position < mGCMInfoArray.size()){
			GCMInfo gcmInfo = mGCMInfoArray.get(position);
			cell.setGCMInfo(gcmInfo);
		}
		
		return cell;
	}
	
}
