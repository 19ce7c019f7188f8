/*
 * Keeps a Kryonet TCP link to the call server and carries call signalling and media frames over
 * it. Init stores the credentials and server address, then starts two threads only once:
 * CheckOnlineThread and SendThread. Every 15 seconds CheckOnlineThread either rebuilds and
 * connects the client while offline, or re-sends registration while online. The listener callbacks
 * mark the unit online when a register reply succeeds and drop the client on disconnect. Outgoing
 * frames are queued by the SendOneFrame methods and drained by SendThread, while incoming messages
 * are routed to the current IPhoneCallEvent handler.
 */
package com.garrarex.tvlook.phoneunit;

import android.content.Context;
import android.content.Intent;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.garrarex.communication.ICom;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.communication.KryonetProtocol.CallRegisterReq;
import com.garrarex.communication.KryonetProtocol.CallRegisterRsp;
import com.garrarex.communication.KryonetProtocol.PhoneCallData;
import com.garrarex.communication.KryonetProtocol.PhoneCallReq;
import com.garrarex.communication.KryonetProtocol.PhoneCallRsp;
import com.garrarex.communication.KryonetProtocol.PhoneCallStopReq;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.utils.LOGGER;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class PhoneUnit extends Listener implements ICom{

	private Boolean bOnline = false;
	private String user="";
	private String pwd="";
	private Boolean bRunning = false;
	private boolean bExit;
	Client client = null;
	private IPhoneCallEvent eventProcer;
	private String serverIp = "";
	private int tcpPort = 60601;
	/**
	 * Producers stop adding once more than 200 frames are queued, so the capacity of 250 leaves
	 * headroom for Fini's wake-up frame and for racing producers; add() throws when the queue is
	 * full.
	 */
	private ArrayBlockingQueue<PhoneCallData> videoQueue = new ArrayBlockingQueue<PhoneCallData>(250);
	/**
	 * Shared by audio and video frames and incremented once per frame built.
	 */
	private int nSeq = 0;
	private String fromuser="";//当前通话，谁发起的呼叫
	private String touser="";//当前通话，接收人是谁
	private boolean bCaller=false;//自己是否是call的发起方？
	private PhoneCallRsp pendingRsp=null;//呼叫界面还没打开时收到的回复，打开后交给它
	private Context context=null;
	
	public void Init(String user,String pwd,Context context)
	{
		this.user=user;
		this.pwd=pwd;
		this.context = context;
		this.serverIp = MyPreference.getInstance(context).getServerAddress();
		// Repeated Init calls only refresh the credentials, context and server address; the two
		// threads are started only on the first call.
		if(!bRunning)
		{
			bRunning = true;			
		  new Thread(new CheckOnlineThread()).start();		  
		  new Thread(new SendThread()).start();
		}	
	}
	
	public void Fini()
	{
		bExit = true;
		// A zero-length frame wakes SendThread out of take() so it can see bExit; SendThread never
		// transmits frames with nDataLen 0.
		PhoneCallData vData = new PhoneCallData();
		vData.nDataLen = 0;
		videoQueue.add(vData);
		if(client!=null)
			client.close();
	}
	
	public void CallSomeone(final String fromuser,final String touser)
	{
		 // For example, "12-34 5" becomes "12345" before it is sent and stored as touser.
		 final String user = touser.replaceAll("-", "").replaceAll(" ", "");//消除所有的-和空格字符
		 new Thread( new Runnable()
		 {
			 public void run()
			 {
				 PhoneCallReq req = new PhoneCallReq();
				 req.fromuser = fromuser;
				 req.touser= user;
				 req.type = 0;
				 Client c = client;
				 if(c!=null)
				 {
					// The handler is cleared before sending, so a response that arrives before
					// CallActivity registers itself is parked in pendingRsp instead of reaching
					// the previous handler.
					SetCallEventProccer(null);//回复交给即将打开的呼叫界面
					c.sendTCP(req);
					PhoneUnit.this.fromuser = fromuser;
					PhoneUnit.this.touser = user;
					 Intent intent = new Intent(context, CallActivity.class);
					 intent.putExtra("from", fromuser);
					 intent.putExtra("to", user);
					 intent.putExtra("type", "send");
					 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 context.startActivity(intent);
					 // bCaller decides which way from/to are written into outgoing frames.
					 bCaller = true;//自己是主叫方
				 }
			 }
		 }).start();
	 		 		 
	}
	
	public void AnswerCall(String from,String to,int status,String msg)
	{
		Client c = client;
		if(c!=null)
		{
			// The callee side sends frames with from/to swapped, because fromuser still names the
			// party that placed the call.
			bCaller = false;
			PhoneCallRsp rsp = new PhoneCallRsp();
			rsp.fromuser = from;
			rsp.touser = to;
			rsp.status = status;
			rsp.msg = msg;
			this.fromuser = from;
			this.touser = to;
			c.sendTCP(rsp);//发送回复，通知对方
		}
	}
	
	public void StopCall(String from,String to)
	{
		Client c = client;
		if(c!=null)
		{
			PhoneCallStopReq req = new PhoneCallStopReq();
			req.fromuser = from;
			req.touser = to;
			c.sendTCP(req);
		}
	}
	
	/**
	 * This is synchronized with the PhoneCallRsp branch of received, so a response is either
	 * delivered or parked, and never lost between the check and the set. Passing null discards any
	 * parked response.
	 */
	public synchronized void SetCallEventProccer(IPhoneCallEvent procer)
	{
		eventProcer = procer;
		PhoneCallRsp rsp = pendingRsp;
		pendingRsp = null;
		if(procer!=null && rsp!=null)
			procer.OnReceivePhoneCallRsp(rsp.status,rsp.msg);
	}
	
	public Boolean SendOneFrameDataBlock(byte[] data,int dataLen,int ssrc,String indexcode,int bAudio)
	 {
		 boolean bOK=true;
		 byte [] sdata = new byte[dataLen]; 
		 System.arraycopy(data, 0, sdata, 0, dataLen);
		 PhoneCallData vData = new PhoneCallData();
		 vData.bAudio = bAudio;
		 // Frames always go from this side to the peer. For example, if A calls B, then on B
		 // fromuser=A and touser=B, so B's frames carry from=B and to=A.
		 if(bCaller)
		 {
			 vData.fromuser = fromuser;
			 vData.touser = touser;
		 }
		 else
		 {
			 vData.fromuser = touser;
			 vData.touser = fromuser;
		 }
		 vData.buffer = sdata;
		 vData.nDataLen = dataLen;		 
		 vData.ssrc =  ssrc;
		 vData.nSeq = nSeq++;
		// The blocking variant polls in 200 ms steps while more than 200 frames are queued. It
		// gives up at once with false if there is no client or the frame is 10000 bytes or longer.
		while(!bExit)
			{	
				if(client==null ||dataLen>=10000)
				{
					 if(client==null )
					 {
						 LOGGER.d("PhoneUnit", "SendOneFrameDataBlock, client = null");
					 }
					 LOGGER.d("PhoneUnit", "SendOneFrameDataBlock, dataLen = "+dataLen);
					 bOK = false;
					 break;
				}
				else if(videoQueue.size()>200)
				{
					LOGGER.d("PhoneUnit", "SendOneFrameDataBlock, videoQueue Size = "+videoQueue.size());
					//为了避免队列溢出，导致数据包被丢弃，这里加上一个延时。
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else
				{
					videoQueue.add(vData);	
					bOK = true;
					break;
				}			
			}	 				
		 return bOK;
	 }

	 /**
	  * The non-blocking variant returns false and drops the frame when there is no client, the
	  * frame is too long or more than 200 frames are queued. A frame dropped for a full queue has
	  * already consumed a sequence number.
	  */
	 public Boolean SendOneFrameData(byte[] data,int dataLen,int ssrc,String indexcode,int bAudio)
	 {
		 boolean bOK=false;
		 if(client!=null&&dataLen<10000)
		 {		
			 byte [] sdata = new byte[dataLen]; 
			 System.arraycopy(data, 0, sdata, 0, dataLen);
			 PhoneCallData vData = new PhoneCallData();
			 vData.bAudio = bAudio;
			 if(bCaller)
			 {
				 vData.fromuser = fromuser;
				 vData.touser = touser;
			 }
			 else
			 {
				 vData.fromuser = touser;
				 vData.touser = fromuser;
			 }
			 vData.buffer = sdata;
			 vData.nDataLen = dataLen;			 	 			 	 
			 vData.ssrc =  ssrc;
			 vData.nSeq = nSeq++;
			 if(videoQueue.size()<=200)
			 {
				videoQueue.add(vData);
				 bOK = true;	
			 }			
		 }		 
		 return bOK;
	 }


	
	class SendThread implements Runnable
	{
		public void run() {
			while(!bExit)
			{
				try {
					PhoneCallData vData = videoQueue.take();
					// disconnected() may null the field at any time, so the reference is read once
					// and reused.
					Client c = client;//断线时client会被置空
					if(vData!=null&&c!=null&&vData.nDataLen!=0)
					{
						c.sendTCP(vData);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
	}
	
	class CheckOnlineThread implements Runnable
	{
		public void run() {
			while(!bExit)
			{
				try {
				
				if(!bOnline)
				{
					// Stops the previous attempt's client so its update thread does not linger
					// once it is replaced.
					if(client!=null)
						client.stop();//上一轮没连上的client，停掉它的线程
					// Write and object buffers are 10240 bytes each, which is why senders refuse
					// frames of 10000 bytes or more.
					client = new Client(10240,10240);
					client.addListener(PhoneUnit.this);
					client.start();
					// The protocol classes must be registered before messages flow, so both ends
					// serialize the same types.
					KryonetProtocol.register(client);//注册通信协议类
					 try {
						// Connects within 5000 ms, then connected() sends the registration.
						// bOnline only turns true when a CallRegisterRsp with status 0 arrives, so
						// a failed registration is retried on the next pass.
						client.connect(5000, serverIp,tcpPort);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(bOnline)
				{
					//在线时定期重新注册
					CallRegisterReq req = new CallRegisterReq();
					req.name = user;
					req.pwd = pwd;
					client.sendTCP(req);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Both states wait 15 seconds between reconnect attempts or re-registrations.
				try {
					if(!bOnline)
					 Thread.sleep(15000);
					else
					 Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}			
		}
	}
	
	@Override
	public void received(Connection connection, Object object) {
		if (object instanceof CallRegisterRsp) {
			CallRegisterRsp rsp = (CallRegisterRsp)object;
			if(rsp.status==0)
				bOnline = true;			
		}
		else if(object instanceof PhoneCallData)
		{
			PhoneCallData vData = (PhoneCallData)object;
			if(eventProcer!=null)
			{
				eventProcer.OnReceiveData(vData);
			}
		}
		else if(object instanceof PhoneCallReq)//新呼叫
		{
			PhoneCallReq req = (PhoneCallReq)object;
			// When idle, the unit opens CallActivity in receive mode. When busy, it answers status
			// -1 "BUSY" without touching the UI.
			if(!GlobalInfo.isbCalling())//空闲态
			{
				 SetCallEventProccer(null);//事件交给即将打开的来电界面
				 Intent intent = new Intent(context, CallActivity.class);
				 intent.putExtra("from", req.fromuser);
				 intent.putExtra("to", req.touser);
				 intent.putExtra("type", "receive");
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 context.startActivity(intent);
			}
			else//忙态
			{
				PhoneCallRsp rsp = new PhoneCallRsp();
				rsp.fromuser = req.fromuser;
				rsp.touser = req.touser;
				rsp.status= -1;
				rsp.msg = "BUSY";
				if(client!=null)
					client.sendTCP(rsp);
			}
			
		}
		else if(object instanceof PhoneCallRsp)
		{
			PhoneCallRsp rsp = (PhoneCallRsp)object;
			synchronized(this)
			{
				if(eventProcer!=null)
				{
					eventProcer.OnReceivePhoneCallRsp(rsp.status,rsp.msg);
				}
				else
					pendingRsp = rsp;
			}
		}
		else if(object instanceof PhoneCallStopReq)
		{
			if(eventProcer!=null)
				{
					eventProcer.OnReceivePhoneCallStop();
				}
		}
		else {
			super.received(connection, object);
		}
	}
	
	@Override
	public void connected(Connection connection) {
		CallRegisterReq req = new CallRegisterReq();
		req.name = user;
		req.pwd = pwd;
		if(client!=null)
			client.sendTCP(req);
	}
	
	@Override
	public void disconnected(Connection connection) 
	{
		// Clearing bOnline and the client makes senders see no client and makes CheckOnlineThread
		// build a new one on its next pass.
		if(client!=null)
		{
			client.stop();
		}
		bOnline = false;
		client = null;
		super.disconnected(connection);
	}

	@Override
	public int GetEmptyQueueSize() {
		// For example, 150 queued frames gives 50. The result goes negative when producers
		// overshoot 200, down to -50 at capacity.
		return 200-videoQueue.size();
	}

}
