package com.branotro.MobileCMSLib;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window holding the car device list.
 */
public class CarDeviceSelectPopup extends PopupWindow {

	public CarDeviceSelectPopup(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
