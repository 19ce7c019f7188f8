/*
 * Dial screen that starts outgoing calls from a typed number, a stored history entry or the
 * contact list. Every path first saves a DialEvent with the number and the current time through
 * DbUtils. It then asks the global phone unit to call that number with the signed-in user's name
 * as caller. onCreate injects the annotated views before LoadHistory fills historyList from the
 * database.
 */
package com.garrarex.tvlook.phoneunit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.contact.Contacts;
import com.garrarex.tvlook.global.GlobalInfo;

import h264.com.H264Encoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class DialActivity extends Activity {

	@ViewInject(R.id.phonenum)
	private EditText phonenum;
	@ViewInject(R.id.dialBtn)
	private Button dialBtn;
	@ViewInject(R.id.contactList)
	private LinearLayout contactList;
	@ViewInject(R.id.historylist)
	private LinearLayout historyList;
	
	int cameraIndex;
	H264Encoder encoder;
	int ssrc;
	Dialog receivedlg;

	public DialActivity(){
		ssrc = 0;
		cameraIndex = 0;
		receivedlg = null;
		encoder = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dial_layout);
		ViewUtils.inject(this);
		LoadHistory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	private void LoadHistory(){
		DbUtils db = DbUtils.create(this);  
		try {
			// Rows are walked from the last one back, so the most recently stored show first.
			// count reaches 50 on the 50th row and breaks before that row is added, so at most 49
			// buttons appear.
			List<DialEvent> dvList = db.findAll(DialEvent.class);
			if (dvList != null) {
				int size = dvList.size();
				int count = 0;
				for (int i = size - 1; i >= 0; i--) {
					if (++count >= 50)
						break;
					DialEvent dv = dvList.get(i);
					Button btn = new Button(this);
					btn.setText(dv.phone + "\n" + dv.time);
					btn.setGravity(Gravity.LEFT);
					// The tag holds the number so the click handler reads it back from the view
					// that was clicked.
					btn.setTag(dv.phone);
					btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// A history click saves a new row too, so a redialled number appears
							// again at the head of the list the next time the screen is created.
							saveDialHistory((String)v.getTag());
							GlobalInfo.getPhu().CallSomeone(GlobalInfo.getUserInfo().GetUserName(),(String)v.getTag());
						}
					});
					historyList.addView(btn);
				}
			 }
			
		} catch (DbException e) {
			e.printStackTrace();
		}  
	}
	
	private void saveDialHistory(String phone){
		DbUtils db = DbUtils.create(this);  
		DialEvent ev = new DialEvent();
		ev.phone = phone;
		Date date = new Date();
        // Stored as local-time text in yyyy-MM-dd HH:mm:ss form, which history buttons show under
        // the number.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ev.time = format.format(date);
        try {
			// A failed save is only logged, and the call still goes ahead.
			db.save(ev);
		} catch (DbException e) {
			e.printStackTrace();
		} 
	}
	
	@OnClick(R.id.dialBtn)
	public void ClickDialBtn(View v){
		// Numbers shorter than 11 characters are ignored with no message; numbers of 11 or more
		// are saved and dialled.
		if(phonenum.getText().toString().length() >= 11){
			saveDialHistory( phonenum.getText().toString());
			GlobalInfo.getPhu().CallSomeone(GlobalInfo.getUserInfo().GetUserName(),phonenum.getText().toString());
		}
	}
	
	@OnClick(R.id.loadcontact)
	public void ClickLoadContact(View v){
		// Each click lists the contacts afresh, one button per contact.
		contactList.removeAllViews();
		List<Contacts.Contact> contacts = Contacts.getContact();
		for(Contacts.Contact contact:contacts)
		{
			Button btn = new Button(this);
			btn.setText(contact.name + "\n" + contact.phone);
			btn.setGravity(Gravity.LEFT);
			btn.setTag(contact.phone);
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveDialHistory((String)v.getTag());
					GlobalInfo.getPhu().CallSomeone(GlobalInfo.getUserInfo().GetUserName(),(String)v.getTag());
				}
			});
			contactList.addView(btn);
		}
	}
}
