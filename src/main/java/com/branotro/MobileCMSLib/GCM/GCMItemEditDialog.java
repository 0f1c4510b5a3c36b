/*
 * Shows a multi-select dialog in which checkbox i stands for bit 1 << i of an int mask. The
 * constructor stores the type, title, item count, optional labels, button listeners and starting
 * mask. onCreate wires the buttons, labels or hides the 18 layout checkboxes and checks them from
 * the mask. getValue rebuilds the mask from the current check states, and getType lets a shared OK
 * listener decide where that mask belongs.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

public class GCMItemEditDialog extends Dialog {

	public enum GCMItemEditType { NONE,
									MOTION,
									VLOSS,
									ALARMIN,
									SYSTEM,
									WEEK };
	
	/**
	 * Not used by the dialog itself; it is only returned through getType for the caller's routing.
	 */
	GCMItemEditType mType = GCMItemEditType.NONE;
	
	private String mTitle = null;
	
	/**
	 * Boxes with an index below this count are shown, and the rest are set to GONE.
	 */
	private int mItemCount = 1;
	private String[] mItemTitles = null;
	private int mValue = 0;
	private CheckBox[] mCheckBoxs = null;
	
	private View.OnClickListener	mLeftClickListener;
	private View.OnClickListener	mRightClickListener;

	public GCMItemEditDialog(Context context,
				GCMItemEditType type, 
				String title, 
				int itemCount,
				String[] itemTitles,
				View.OnClickListener leftListener,
				View.OnClickListener rightListener,
				int nValue) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		mType = type;
		mTitle = title; 
		mItemCount = itemCount;
		// The array is copied, so later changes to the caller's array do not alter the labels. A
		// null array leaves mItemTitles null, which selects numeric labels.
		if ( itemTitles != null ) {
			mItemTitles = new String[itemTitles.length];
			System.arraycopy(itemTitles, 0, mItemTitles, 0, itemTitles.length);
		}
		
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		
		mValue = nValue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams is used, so only the dim-behind flag and the 0.8 dim amount are set
		// explicitly on the window.
		WindowManager.LayoutParams lpw = new WindowManager.LayoutParams();
		lpw.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpw.dimAmount = (float)0.8;
		
		getWindow().setAttributes(lpw);
		
		setContentView(R.layout.gcmitem_edit_dialog);
		
		// Eighteen slots, matching layout ids gcm_id_dia_button_0 through gcm_id_dia_button_17;
		// slot i holds the box for bit i.
		mCheckBoxs = new CheckBox[18];
		
		Button dlgButton;

		// The left listener goes on the cancel button and the right one on the OK button; a null
		// listener leaves that button without a handler from this class.
		if ( mLeftClickListener != null ) {
			dlgButton = (Button)findViewById(R.id.gcm_id_dia_cancel);
			if ( dlgButton != null ) {
				dlgButton.setOnClickListener(mLeftClickListener);
			}
		}
		
		if ( mRightClickListener != null ) {
			dlgButton = (Button)findViewById(R.id.gcm_id_dia_ok);
			if ( dlgButton != null ) {
				dlgButton.setOnClickListener(mRightClickListener);
			}
		}
		
		TextView	titleText = (TextView)findViewById(R.id.gcm_id_dia_title);
		if ( titleText != null ) {
			if ( mTitle != null ) {
				titleText.setText(mTitle);
			}
		}
		
		CheckBox checkBox;
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_0);
		if ( checkBox != null ) {
			mCheckBoxs[0] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_1);
		if ( checkBox != null ) {
			mCheckBoxs[1] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_2);
		if ( checkBox != null ) {
			mCheckBoxs[2] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_3);
		if ( checkBox != null ) {
			mCheckBoxs[3] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_4);
		if ( checkBox != null ) {
			mCheckBoxs[4] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_5);
		if ( checkBox != null ) {
			mCheckBoxs[5] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_6);
		if ( checkBox != null ) {
			mCheckBoxs[6] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_7);
		if ( checkBox != null ) {
			mCheckBoxs[7] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_8);
		if ( checkBox != null ) {
			mCheckBoxs[8] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_9);
		if ( checkBox != null ) {
			mCheckBoxs[9] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_10);
		if ( checkBox != null ) {
			mCheckBoxs[10] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_11);
		if ( checkBox != null ) {
			mCheckBoxs[11] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_12);
		if ( checkBox != null ) {
			mCheckBoxs[12] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_13);
		if ( checkBox != null ) {
			mCheckBoxs[13] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_14);
		if ( checkBox != null ) {
			mCheckBoxs[14] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_15);
		if ( checkBox != null ) {
			mCheckBoxs[15] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_16);
		if ( checkBox != null ) {
			mCheckBoxs[16] = checkBox;
		}
		
		checkBox = (CheckBox)findViewById(R.id.gcm_id_dia_button_17);
		if ( checkBox != null ) {
			mCheckBoxs[17] = checkBox;
		}
		
		// For a visible box with a titles array, a null entry keeps the layout's own text. Without
		// titles, the box gets a 1-based two-digit number, so index 0 shows "01".
		for ( int i = 0 ; i < 18 ; i++ ) {
			if ( mCheckBoxs[i] != null ) {
				if ( mItemCount > i ) {
					if ( mItemTitles != null ) {
						if (mItemTitles[i] != null) {
							mCheckBoxs[i].setText(mItemTitles[i]);
						}
					}
					else {
						mCheckBoxs[i].setText(String.format("%02d", i + 1));
					}
				}
				else {
					mCheckBoxs[i].setVisibility(CheckBox.GONE);
				}
			}
		}
		
		// Covers all 18 slots, hidden ones included, so bits above mItemCount keep their state.
		// For example, 0xffff with four channels also checks hidden boxes 4 to 15, and getValue
		// returns 0xffff unchanged.
		for ( int i = 0 ; i < mCheckBoxs.length ; i++ ) {
			int nSelectMask = 0x01 << i;
			if ( (nSelectMask & mValue) !=  0 ) {
				mCheckBoxs[i].setChecked(true);
			}
			else {
				mCheckBoxs[i].setChecked(false);
			}
		}
	}
	
	/**
	 * ORs in 1 << i for each checked box, hidden boxes included. mCheckBoxs is filled in onCreate,
	 * so this is only meaningful after the dialog has been shown.
	 */
	int getValue() {
		int nValue = 0;
		
		for ( int i = 0 ; i < mCheckBoxs.length ; i++ ) {
			boolean bChecked = mCheckBoxs[i].isChecked();
			if ( bChecked ) {
				nValue = nValue | (0x01 << i);
			}
		}
		
		return nValue;
	}
	
	GCMItemEditType getType() {
		return mType;
	}
}
