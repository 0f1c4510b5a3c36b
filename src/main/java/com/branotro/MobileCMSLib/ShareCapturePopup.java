/*
 * Popup activity that offers to share one captured image, whose path arrives in the "ImagePath"
 * intent extra read in onCreate. Each share button builds an ACTION_SEND intent with that path as
 * the stream and starts it; the email path goes through a chooser, and the other two target a
 * fixed package directly. Whichever button is pressed, onClick then notifies the optional close
 * listener and finishes the popup.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class ShareCapturePopup extends Activity implements View.OnClickListener {

	public interface OnShareCapturePopupActionListener {
		public void onShareCapturePopupActionClose();
	}
	
	OnShareCapturePopupActionListener mActionListener = null;
	String mImagePath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.share_capture_view);
		
		Intent intent = getIntent();
		mImagePath = intent.getStringExtra("ImagePath");	
		
		ImageButton emailButton = (ImageButton) findViewById(R.id.share_email);
		if (emailButton != null) emailButton.setOnClickListener(this);
		
		ImageButton messageButton = (ImageButton) findViewById(R.id.share_message);
		if (messageButton != null) messageButton.setOnClickListener(this);
		
		ImageButton kakaoButton = (ImageButton) findViewById(R.id.share_cacaotalk);
		if (kakaoButton != null) kakaoButton.setOnClickListener(this);
		
		Button cancelButton = (Button) findViewById(R.id.share_cancel);
		if (cancelButton != null) cancelButton.setOnClickListener(this);
	}
	
	public void setActionLister(OnShareCapturePopupActionListener actionListener)
	{
		mActionListener = actionListener;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_cancel) {
			// Only cancel sets a result; after a share button the popup finishes with no result
			// set, which an Activity reports as RESULT_CANCELED.
			setResult(RESULT_FIRST_USER);
		} else if (v.getId() == R.id.share_email) {
			Send();
		} else if (v.getId() == R.id.share_message) {
			SendMessage();
		} else if (v.getId() == R.id.share_cacaotalk) {
			SendKakao();
		}
		if (mActionListener != null) mActionListener.onShareCapturePopupActionClose();
		// finish runs after the share intent has been started, so the share screen stays on top
		// while the popup goes away.
		finish();
	}
	
	public void Send() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND); 
		i.setType("image/jpg");
		i.putExtra(Intent.EXTRA_SUBJECT, "Captureed Imaged");
		i.putExtra(Intent.EXTRA_TEXT, "Please refer to the attached image");
		// The stored path is parsed into a Uri unchanged, with no scheme added.
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		ShareCapturePopup.this.startActivity(Intent.createChooser(i, "share capture image  email..."));
	}

	public void SendMessage() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND); 
		i.setType("image/jpg");
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		// Setting the package sends the intent straight to that one app instead of offering a
		// chooser.
		i.setPackage("com.google.android.mms");
		ShareCapturePopup.this.startActivity(i);
	}
	
	public void SendKakao() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND); 
		i.setType("image/jpg");
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		i.setPackage("com.kakao.talk");
		ShareCapturePopup.this.startActivity(i);
	}
}
