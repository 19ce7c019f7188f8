/*
 * Fills a MenuContentActivity with the user's contact list and handles taps on its entries. On a
 * worker thread it fetches comma-separated numbers from an HTTP service, asks a second endpoint
 * which of them are registered, and turns each one into a "number|image|tag" row after a fixed
 * add-contact row. The dialogs opened by taps add, delete or invite a contact, or start a call
 * through PhoneUnit. Each change rebuilds the comma-joined list from contacts and uploads it with
 * ModifyRemoteContacts, and the content is then fetched again. All screen changes are posted
 * through runOnUiThread.
 */
package com.garrarex.tvlook.phoneunit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.MenuContentAdapter;
import com.garrarex.utils.ThreadFunction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/*
 * 该类用来分析 通话录数据
 */
public class PhonecallAdapter implements MenuContentAdapter {
	
	Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();
	Map<String, JSONObject> idDataMap = new HashMap<String, JSONObject>();
	
	/**
	 * Mirrors the server list. The fetch thread clears and refills it, while the dialog handlers
	 * on the UI thread read and change it.
	 */
	private List<String> contacts = new CopyOnWriteArrayList<String>();//后台刷新时界面线程也在读写
	/**
	 * A single static toast is reused, so a new message replaces the one already showing.
	 */
	static Toast mToast=null;
	// 初始化菜单栏
	@Override
	public void getMenuList(final MenuContentActivity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				List<String> itemList = new ArrayList<String>();
				itemList.add("contacts|我的通讯录");
				activity.RefreshMenu(itemList);
			}
		});
	}

	 private boolean bGetContent = false;
	 
	//获取某一类型下的内容
	@Override
	public void getContentWithMenu(final String menu, final MenuContentActivity activity) {
		
		// bGetContent blocks overlapping fetches and is reset in finally. A request made while a
		// fetch is still running is ignored, including the refresh that follows an upload.
		if(!bGetContent)
		{
			 bGetContent=true;
			 contacts.clear();
			 new Thread(new Runnable(){
					public void run() {					
						DefaultHttpClient httpclient = new DefaultHttpClient();
						StringBuilder builder = new StringBuilder();
						List<String> itemList = new ArrayList<String>();//返回通讯录显示列表
						// The first row is always the add-contact entry; its tag "addcontact" is
						// matched in ClickContent.
						String us = "添加联系人|http://images.example/image/useradd.png?responseContentDisposition=attachment|addcontact";
						itemList.add(us);					
						String url = "http://contacts-service.example/phonebooks/phonebooks.php?cmd=getcontacts&user="+GlobalInfo.getUserInfo().GetUserName();
						String rightMark = "http://images.example/image/contacter.png?responseContentDisposition=attachment";
						String wrongMark = "http://images.example/image/notregister.png?responseContentDisposition=attachment";
						
						 HttpGet myget = new HttpGet(url);    // 建立了一个get请求
						 		try {
						 			HttpResponse response = httpclient.execute(myget);
						 			BufferedReader buffer = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
									for (String s = buffer.readLine();s != null;s = buffer.readLine()){
										 builder.append(s);
									}
									//拿到返回的通讯录号码以逗号隔开
									String rspstr = builder.toString();
									// For example, "111,222" gives two contacts. An empty reply
									// splits to one empty string, which the length check skips.
									String[] cons = rspstr.split(",");
									for(String st:cons)//塞云端通讯录的
									{
										 if(st.length()!=0)//没有联系人时返回空串
											 contacts.add(st);
									}
									
									// The raw comma-joined reply is sent URL-encoded, so the
									// status reply covers the same numbers.
									HttpGet myget2 = new HttpGet("http://contacts-service.example/checkuserexist.php?us="+URLEncoder.encode(rspstr));
									HttpResponse response2 = httpclient.execute(myget2);
						 			BufferedReader buffer2 = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
									StringBuilder builder2= new StringBuilder();
									for (String s = buffer2.readLine();s != null;s = buffer2.readLine()){
										 builder2.append(s);
									}
									rspstr = builder2.toString();
									String[] phstatuses = rspstr.split(",");
									
									for(String phsts:phstatuses)
									{
										// Each entry is expected as "number:status", and entries
										// without exactly one colon are skipped. Only "false"
										// marks a number unregistered; for example, "222:false"
										// becomes "222|wrongMark|222:notreg", and any other status
										// is treated as registered.
										String[] numStatus = phsts.split(":");
										if(numStatus.length==2)
										{
											String number = numStatus[0];
											String status = numStatus[1];
											String imgurl = rightMark;
											String tag = number;
											if(status.equals("false"))
											{											
												imgurl = wrongMark;
												tag+=":notreg";//这里对于注册登录的号码生成tag标签为号码，而未注册的生成tag标签为号码:notreg
											}
											us=number+"|"+imgurl+"|"+tag;
											itemList.add(us);
										}
									}
									if(itemList.size()!=0)
									{
										activity.runOnUiThread(new Runnable() {//UI线程中刷新通讯录
											public void run() {
												activity.RefreshContent(itemList);
											}
										});
									}
									bGetContent=false;
						 		}catch (Exception e) {
						 				bGetContent=false;
						 				e.printStackTrace();
						 		}finally{
						 			bGetContent=false;
						 			// Runs on every path, so the HTTP client's connections are
						 			// always released.
						 			httpclient.getConnectionManager().shutdown();
						 		}					
					};
				
				}).start();
		}
	}

	//通知远程PHP刷新数据库
	private void ModifyRemoteContacts(String contactsInStr,final MenuContentActivity activity)
	{
		// phones carries the full comma-joined list, and an empty value leaves the server with no
		// contacts.
		String url = "http://contacts-service.example/phonebooks/phonebooks.php?cmd=setcontacts&user="+GlobalInfo.getUserInfo().GetUserName()+"&phones="+URLEncoder.encode(contactsInStr);
		
		ThreadFunction thread= new ThreadFunction();
		thread.url = url;
		thread.act = new ThreadFunction.DoAfterRun() {
			@Override
			public void Do() {
				//完成刷新
				getContentWithMenu("",activity);
				showMsg(activity, "操作已经完成");
			}
		};
		new Thread(thread).start();
	}
	
	
	public void showMsg(final MenuContentActivity activity,final String arg)
	{
		// Toasts must be built and shown on the UI thread, because showMsg is also called from
		// worker callbacks.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(mToast==null)
					 mToast = Toast.makeText(activity
						.getApplicationContext(), arg,
						Toast.LENGTH_SHORT);
				mToast.setText(arg);
			      mToast.setDuration(800); 
			      mToast.show();	
			}
		});
	}
	
	
	@Override
	public void ClickContent( final String tag,final  MenuContentActivity activity) {

		// Tags select the action: "addcontact" adds a contact, a tag containing "notreg" is an
		// unregistered number, and anything else is a registered number.
		if(tag.equals("addcontact"))//添加联系人
		{
			final EditText edt = new EditText(activity);
			new AlertDialog.Builder(activity)
			.setTitle("请输入对话号码吧")  
			.setIcon(android.R.drawable.ic_dialog_info)                 
			.setView(edt)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{  
			public void onClick(DialogInterface dialog, int which) 
			{     
			   String phonenum = edt.getText().toString();
			   // Duplicate numbers are rejected with a toast and nothing is uploaded.
			   if(!contacts.contains(phonenum))
			   {
				   contacts.add(phonenum);
				   String contactsInString="";
				   // For example, ["111","222"] builds "111,222,", and the trailing comma is cut
				   // to give "111,222".
				   for(String c:contacts)
					   contactsInString+=c+",";
				   if(contactsInString.length()!=0)
				   {
					   contactsInString = contactsInString.substring(0, contactsInString.length()-1);
					   ModifyRemoteContacts(contactsInString, activity);
				   }
			   }
			   else
			   {
				 
				   showMsg(activity, "号码已经存在哦~~");
			   }
			}
			})
			.setNegativeButton("取消", null)
			.show();	
		}
		else if(tag.contains("notreg"))//未注册TVLOOK
		{
			new AlertDialog.Builder(activity)
			.setTitle("请选择您的操作")  
			.setIcon(android.R.drawable.ic_dialog_info)                 
			.setPositiveButton("邀请对方使用TVLOOK", new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int which) 
				{
					   // For example, tag "222:notreg" yields "222".
					   String phoneNum = tag.substring(0, tag.indexOf(':'));
					   String url = "http://contacts-service.example/yaoqing.php?u="+URLEncoder.encode(phoneNum)+"&m="+GlobalInfo.getUserInfo().GetUserName();
					   ThreadFunction thread= new ThreadFunction();
					   thread.url = url;
					   // The invite is sent in the background and the toast appears without
					   // waiting for its result.
					   new Thread(thread).start();
					   showMsg(activity, "邀请已经发出");

				}
			})
			.setNegativeButton("删除联系人", new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int which) 
				{
					String phoneNum = tag.substring(0, tag.indexOf(':'));
					if(contacts.contains(phoneNum))
					{
						contacts.remove(phoneNum);
						String contactsInString="";
						for(String c:contacts)
							contactsInString+=c+",";
						if(contactsInString.length()!=0)
						{
							contactsInString = contactsInString.substring(0, contactsInString.length()-1);
						}
						// When the last contact is removed, the empty string is still uploaded so
						// the server list is cleared too.
						ModifyRemoteContacts(contactsInString, activity);//删除最后一个联系人时也要通知服务器
					}
				}			
				})       
			.show();
		}
		else//点击了一个已经是TVLOOK的用户
		{	

			new AlertDialog.Builder(activity)
			.setTitle("请选择您的操作")  
			.setIcon(android.R.drawable.ic_dialog_info)                 
			.setPositiveButton("拨打视频电话", new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int which) 
				{
				   // For registered rows the tag is the bare number; CallSomeone removes dashes
				   // and spaces before dialling.
				   GlobalInfo.getPhu().CallSomeone(GlobalInfo.getUserInfo().GetUserName(),tag);
				}
			})    
			.setNegativeButton("删除联系人", new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int which) 
				{
					// Registered rows use the bare number as their tag, so it matches the entry in
					// contacts directly.
					if(contacts.contains(tag))
					{
						contacts.remove(tag);
						String contactsInString="";
						for(String c:contacts)
							contactsInString+=c+",";
						if(contactsInString.length()!=0)
						{
							contactsInString = contactsInString.substring(0, contactsInString.length()-1);
						}
						ModifyRemoteContacts(contactsInString, activity);//删除最后一个联系人时也要通知服务器
					}
				}			
				})  
			.show();	
		}
		
	}

	
	@Override
	public void ClickFunBtn(String tag,
			 MenuContentActivity activity) {

	}

	@Override
	public String getFunBtnTxt() {
		return "realvideo";
	}
}
