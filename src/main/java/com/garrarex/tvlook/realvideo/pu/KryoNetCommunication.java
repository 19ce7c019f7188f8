/*
 * Sends camera frames to a KryoNet server and answers its preview requests. Init starts
 * CheckOnlineThread, which connects the Client and keeps re-registering, and SendThread, which
 * drains videoQueue over TCP; producers fill the queue through SendOneFrameData or
 * SendOneFrameDataBlock. received turns server requests into ICameraEventCB calls and replies. The
 * threads share client, bOnline and bExit, and Fini stops both.
 */
package com.garrarex.tvlook.realvideo.pu;

import android.util.Log;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.garrarex.communication.ICom;
import com.garrarex.communication.KryonetProtocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

public class KryoNetCommunication extends Listener implements ICom {
	
	public static final int MSG_PREVIEW_NOTIFY = 100;
	public static final int MSG_PREVIEW_STOP_NOTIFY = 101;

	Client client = null;
	private String serverIp = "203.0.113.10";
	private int tcpPort = 60600;
	private String name = "123456";
	private String pwd = "123456";
	private String indexcode = "";
	private String isPublic = "false";
	private String owner = "guest";

	private Boolean bOnline = false;
	
	/**
	 * Holds up to 350, but producers stop near 50, which leaves room for the empty wake-up frames
	 * that setbExit adds.
	 */
	private ArrayBlockingQueue<KryonetProtocol.PreviewVideoData> videoQueue = new ArrayBlockingQueue<KryonetProtocol.PreviewVideoData>(350);
	/**
	 * volatile so the worker loops see an exit flag set from another thread.
	 */
	private volatile Boolean bExit = false;
	/**
	 * Stops Init from starting a second pair of threads; nothing resets it, so calling Init after
	 * Fini starts none.
	 */
	private Boolean bRunning = false;
	
	ICameraEventCB cameraEvent = null;
	
	private HashMap<String, String> cameras = new HashMap<String, String>();
	
	private int nSeq = 1;

	public void setbExit(Boolean bExit) {
		this.bExit = bExit;
		
		// an empty frame wakes up the send thread blocked on take()
		KryonetProtocol.PreviewVideoData buffer = new KryonetProtocol.PreviewVideoData();
		buffer.nDataLen = 0;
		videoQueue.add(buffer);
	}
	
	public KryoNetCommunication(ICameraEventCB cameraEvent, String serverIp, int serverPort) {
		this.cameraEvent = cameraEvent;
		this.tcpPort = serverPort;
		this.serverIp = serverIp;
	}
	
	public Boolean Init(String name, String pwd, String indexcode, String isPublic, String owner) {
		this.name = name;
		this.pwd = pwd;
		this.indexcode = indexcode;
		this.isPublic = isPublic;
		this.owner = owner;
		
		// The fields above are stored first because CheckOnlineThread and connected() read them
		// for every registration; a repeat Init only updates them.
		if(!bRunning) {
			
			bRunning = true;
			
			Thread thread = new Thread (new CheckOnlineThread());
			thread.start();
			
			Thread threadSend = new Thread (new SendThread());
			threadSend.start();
		}
		return null;
	}
	
	@Override
	public Boolean SendOneFrameData(byte[] pBuffer, int nLen, int ssrc, String cameraIndexCode, int audio) {
		Boolean bReturn = false;
		if(client != null) {
						
			// Copies the data so the caller may reuse pBuffer; an nLen above pBuffer.length makes
			// arraycopy throw.
			byte [] newBuffer = new byte[nLen];
			System.arraycopy(pBuffer, 0, newBuffer, 0, nLen);
			
			KryonetProtocol.PreviewVideoData videoData = new KryonetProtocol.PreviewVideoData();
			videoData.nSeq = nSeq ++;
			videoData.ssrc = ssrc;
			videoData.camera = indexcode;
			videoData.userName = this.name;
			videoData.camera = cameraIndexCode;
			videoData.buffer=newBuffer;
			videoData.nDataLen = nLen;
			videoData.bAudio = audio;
			
			// Accepted while 50 or fewer are queued, so the queue can reach 51; otherwise the
			// frame is dropped and nSeq rolled back so queued frames stay numbered consecutively.
			if(videoQueue.size() <= 50) {
				videoQueue.add(videoData);
				bReturn = true;
			}
			else {
				nSeq --;
				bReturn = false;
			}
		}
		return bReturn;
	}
	
	@Override
	public Boolean SendOneFrameDataBlock(byte[] pBuffer, int nLen, int ssrc, String cameraIndexCode, int audio) {
		byte [] newBuffer = new byte[nLen];
		System.arraycopy(pBuffer, 0, newBuffer, 0, nLen);
		
		KryonetProtocol.PreviewVideoData videoData = new KryonetProtocol.PreviewVideoData();
		videoData.nSeq = nSeq ++;
		videoData.ssrc = ssrc;
		videoData.camera = cameraIndexCode;
		videoData.userName = this.name;
		videoData.camera = cameraIndexCode;
		videoData.buffer=newBuffer;
		videoData.nDataLen = nLen;
		videoData.bAudio = audio;
		
		// Polls every 200 ms for room; if exit is requested first, the frame is discarded and true
		// is still returned.
		while(!bExit) {
			if(videoQueue.size() <= 50) {
				videoQueue.add(videoData);
				break;
			}
			else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}

	class CheckOnlineThread implements Runnable  {
		@Override
		public void run() {
			
			// bExit is checked only after each sleep, so stopping can take up to 30 s.
			while(!bExit) {
				try {
					if(!bOnline) {
						if(client != null) {
							client.stop();
						}
						client = new Client(10240, 10240);
						client.addListener(KryoNetCommunication.this);
						client.start();
						KryonetProtocol.register(client);
						try {
							// Uses a 5000 ms timeout; a failure is only printed, and taking
							// bOnline from isConnected lets the next cycle retry.
							client.connect(5000, serverIp, tcpPort);
						} catch(IOException e) {
							e.printStackTrace();
						}
						bOnline = client.isConnected();
					}
					
					
					// Re-registers every cycle; because connected() also registers, a fresh
					// connection sends two requests in its first cycle.
					if(bOnline) {
						KryonetProtocol.RegisterReq register = new KryonetProtocol.RegisterReq();
						register.name = name;
						register.pwd = pwd;
						register.indexcode = indexcode;
						register.ispublic = isPublic;
						register.owner = owner;
						client.sendTCP(register);
					} 	
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					// Retries after 30 s while offline and re-registers every 15 s while online.
					if(bOnline == false){
						Thread.sleep(30 * 1000);
					}
					else {
						Thread.sleep(15 * 1000);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			if(client != null){
				client.stop();				
			}
		}
	}

	class SendThread implements Runnable {
		
		@Override
		public void run() {
			
			while(!bExit) {
				try {

					// take() blocks, which is why setbExit queues an empty frame: it lets the loop
					// re-check bExit.
					KryonetProtocol.PreviewVideoData videoData = videoQueue.take();
					// Skips the wake-up frame, frames taken while no client exists, and frames of
					// 10000 bytes or more, which are dequeued but never sent.
					if(videoData != null && client != null && videoData.nDataLen != 0 && videoData.nDataLen<10000) {
						
						client.sendTCP(videoData);
						
						Log.d("SendTread", "send frame data");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void received(Connection connection, Object object) {
		// Status 0 means success; any other status reports ERRTYPE_REGISTER_ERROR with the
		// server's info text.
		if (object instanceof KryonetProtocol.RegisterRsp) {
			KryonetProtocol.RegisterRsp regRsp = (KryonetProtocol.RegisterRsp)object;
			if(regRsp.status == 0) {
				bOnline = true;
				cameraEvent.OnReceiveRegisterOK();
			}
			else {
				cameraEvent.OnReceiveError(ICameraEventCB.ERRTYPE_REGISTER_ERROR, "register error:"+regRsp.info);
			}
		}
		else if(object instanceof KryonetProtocol.PreviewReq){
			KryonetProtocol.PreviewReq ireq = (KryonetProtocol.PreviewReq) object;
			
			String indexcode = ireq.indexcode;
			int ssrc = ireq.ssrc;
			// The callback runs first, and then the server always gets status 0 echoing the same
			// ssrc.
			cameraEvent.OnReceivePlayRequest(ssrc, this.indexcode);
			
			KryonetProtocol.PreviewRsp rsp = new KryonetProtocol.PreviewRsp();
			rsp.status = 0;
			rsp.info = "OK";
			rsp.ssrc = ssrc;
			connection.sendTCP(rsp);

		}
		else if(object instanceof KryonetProtocol.PreviewStopReq) {
			Log.v("communicate", "recv PreviewStopReq");	
			KryonetProtocol.PreviewStopReq previewStopReq = (KryonetProtocol.PreviewStopReq) object;
			
			int ssrc = previewStopReq.ssrc;
			cameraEvent.OnReceiveStopRequest(ssrc);
			
			KryonetProtocol.PreviewStopRsp rsp = new KryonetProtocol.PreviewStopRsp();
			rsp.info = "OK";
			rsp.status = 0;
			rsp.ssrc = ssrc;
			connection.sendTCP(rsp);
			
		}
		else {
			super.received(connection, object);
		}
	}
	
	@Override
	public void connected(Connection connection) {	
		KryonetProtocol.RegisterReq register = new KryonetProtocol.RegisterReq();
		register.name = this.name;
		register.pwd = this.pwd;
		register.indexcode = indexcode;
		register.ispublic = isPublic;
		register.owner = owner;
		
		client.sendTCP(register);
	}
	
	@Override
	public void disconnected(Connection connection) {
		
		// Clearing bOnline makes CheckOnlineThread build a new client when it next wakes.
		client.close();
		bOnline = false;
		
		cameraEvent.OnReceiveError(ICameraEventCB.ERRTYPE_CONN_ERROR, "connect closed");
		
		super.disconnected(connection);
	}
	
	public void Fini() {
		setbExit(true);
	}
	
	@Override
	public int GetEmptyQueueSize(){
		// Room left under the 50-frame limit; this is -1 when SendOneFrameData has let the queue
		// reach 51.
		return 50 - videoQueue.size();
	}


}
