/*
 * Holds the current user name and password and talks to the account server. Login and Register
 * store the credentials, build a GET query with the URL-encoded values as u and p, and send it
 * asynchronously through xUtils HttpUtils. The JSON reply is read for a "ret" field, and "ok" in
 * any letter case counts as success. The outcome is then reported through the caller's event
 * interface. Login also records lastLoginTime on success and clears it on a rejected or failed
 * request. FindPassword sends a single GET carrying only the name.
 */
package com.garrarex.tvlook.user;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	
	/**
	 * Set by SetUserName, Login and Register before any request goes out, so this and password
	 * hold the last attempted values even when the server rejects them.
	 */
	private String userName ;
	private String password ;
	private final String weburl  = "http://appserver.example/checkuser.php";
	private final String webRegUrl = "http://appserver.example/adduser.php";
	/**
	 * Null until a login reply says ok. Register, a rejected login and a network failure reset it
	 * to null.
	 */
	private Date lastLoginTime ;
	
	
	/**
	 * Starts with empty strings rather than null, so the getters return non-null values until a
	 * setter or request stores something else.
	 */
	public UserInfo(){
		userName = "" ;
		password = "" ;
		lastLoginTime = null;
	}
	
	public String GetUserName(){
		return userName ;
	}
	
	public String GetPassword(){
		return  password;
	}
	
	public void SetUserName(String username){
		userName =username;
	}
	
	/**
	 * Returns right after queuing the request, and the result arrives later through evProc, which
	 * is final because the anonymous callback captures it. Example: username "a b" and pwd "x&y"
	 * give "?u=a+b&p=x%26y".
	 */
	public void Login(String username, String pwd ,final UserLoginEventProcInterface evProc){
		userName = username;
		password = pwd ;
		HttpUtils http = new HttpUtils() ;  
		String url = weburl;
		url = url +"?" ;
		url = url+"u="+URLEncoder.encode(username) ;
		url = url+"&p="+URLEncoder.encode(pwd) ;
			    http.send(HttpRequest.HttpMethod.GET,
			    		url,
			        new RequestCallBack<String>() {

			            @Override
			            public void onStart() {
			            }

			            @Override
			            public void onLoading(long total, long current, boolean isUploading) {
		                    Log.d("UserInfo","user login..");
			            }

			            @Override
			            public void onSuccess(ResponseInfo<String> responseInfo ) {
			                try {
								// A reply that is not JSON or lacks "ret" throws JSONException and
								// is reported with code -1. In that case lastLoginTime keeps
								// whatever value it had before.
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String serverRet = jsonObject.getString("ret");
								if (serverRet.equalsIgnoreCase("ok")){
									lastLoginTime = new Date();
									evProc.OnReceiveLoginOK();
								}else{
									// Any ret other than ok is reported as bad credentials with
									// code -1. The listener is called before lastLoginTime is
									// cleared.
									evProc.OnReceiveLoginError(-1, "用户名或密码错误");
									lastLoginTime = null ;
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
								evProc.OnReceiveLoginError(-1, "服务器应答错误");
							}
			              
			            }


			            @Override
			            public void onFailure(HttpException error, String msg) {
			            	// Transport failures use code -404, so listeners can tell a network
			            	// error from a server rejection, which uses -1.
			            	evProc.OnReceiveLoginError(-404, "网络连接错误");
			            	Log.e("UserInfo","User Login Error:"+error.toString()+", msg:"+msg);
			            	lastLoginTime = null ;
			            }
			    });
	}
	
	
	/**
	 * Clears lastLoginTime up front, so the user counts as logged out until a later Login
	 * succeeds. It uses the same u/p query format as Login against the registration URL.
	 */
	public void Register(String name,String pwd,final UserRegisterEventProcInterface evProc){
		userName = name;
		password = pwd;
		lastLoginTime = null;
		HttpUtils http = new HttpUtils() ;  
		String url = webRegUrl;
		url = url +"?" ;
		url = url+"u="+URLEncoder.encode(name) ;
		url = url+"&p="+URLEncoder.encode(password) ;
			    http.send(HttpRequest.HttpMethod.GET,
			    		url,
			        new RequestCallBack<String>() {

			            @Override
			            public void onStart() {
			            }

			            @Override
			            public void onLoading(long total, long current, boolean isUploading) {
		                    Log.d("UserInfo","user login..");
			            }

			            @Override
			            public void onSuccess(ResponseInfo<String> responseInfo) {
			                try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String serverRet = jsonObject.getString("ret");
								
								// Any ret other than ok is reported as the user already existing,
								// with code -1.
								if (serverRet.equalsIgnoreCase("ok")){
									evProc.OnReceiveRegisterOK();
								}else{
									evProc.OnReceiveRegisterError(-1, "用户已经存在");
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
								evProc.OnReceiveRegisterError(-1, "服务器应答错误");
							}
			              
			            }


			            @Override
			            public void onFailure(HttpException error, String msg) {
			            	Log.e("UserInfo","User Login Error:"+error.toString()+", msg:"+msg);
			            	evProc.OnReceiveRegisterError(-404, "网络连接错误");
			            }
			    });
	}
	
	/**
	 * Only the URL-encoded name is sent, as u. The reply is not read and no result is passed back
	 * to the caller.
	 */
	public void FindPassword(String name){
		HttpUtils http = new HttpUtils() ;  
		String url = "http://appserver.example/wp/findpwd.php?u="+URLEncoder.encode(name);
		http.send(HttpRequest.HttpMethod.GET,
	    		url,
	        new RequestCallBack<String>() {

	            @Override
	            public void onStart() {
	            }

	            @Override
	            public void onLoading(long total, long current, boolean isUploading) {
                   
	            }

	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo ) {
	               
	              
	            }


	            @Override
	            public void onFailure(HttpException error, String msg) {
	               
	            }
	    });
	}
}
