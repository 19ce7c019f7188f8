package com.garrarex.communication;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryonet.EndPoint;

import java.io.ByteArrayOutputStream;

/**
 * Messages exchanged over Kryonet. Both peers must share these classes and the same register()
 * call.
 */
public class KryonetProtocol {
	private static final int READ_CHUNK_SIZE = 8192;

	// 按块读取，只为实际收到的数据分配内存
	private static byte[] readBuffer(Input input, int length) {
		byte[] chunk = new byte[Math.min(length, READ_CHUNK_SIZE)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			input.readBytes(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public static class RegisterReq {
		public String name;
		public String pwd;
		public String indexcode;
		public String ispublic;
		public String owner;
	}
	
	public static class RegisterRsp {
		public int status;
		public String info;
	}

	public static class CallRegisterReq {
		public String name;
		public String pwd;
	}
	
	public static class CallRegisterRsp {
		public int status;
		public String info;
	}
	
	public static class PreviewReq {
		public String username;
		public String password;
		public String fromUser;
		public String indexcode;
		public int ssrc;
	}
	
	public static class PreviewRsp {
		public int status;
		public int ssrc;
		public String info; 
	}
	
	public static class PreviewStopReq {
		public String username;
		public String password;
		public String fromUser;
		public String indexcode;
		public int ssrc;
	}


	public static class PreviewStopRsp {
		public int status;
		public int ssrc;
		public String info;
	}
	
	public static class PhoneCallReq {
		public int type;
		public String fromuser;
		public String touser;
	}
	
	public static class PhoneCallRsp {
		public int status;
		public String fromuser;
		public String touser;
		public String msg;
	}

	public static class PhoneCallStopReq {
		public String fromuser;
		public String touser;
	}
	
	// 名字字段按固定32个字符读写
	public static class PreviewVideoData implements KryoSerializable{
		public int nSeq = 0;
		public int nDataLen = 0;
		public String camera;
		public String userName;
		public int ssrc;
		public int bAudio;	//0/1
		public byte []buffer;
		
		public void read (Kryo kryo, Input input) {
			nSeq = input.readInt();
			nDataLen = input.readInt();
			char[] tempcharbuf = input.readChars(32);
			camera = String.valueOf(tempcharbuf); 
			tempcharbuf = input.readChars(32); 
			userName = String.valueOf(tempcharbuf);
			ssrc = input.readInt();
			bAudio = input.readInt();
			// With zero or negative length no payload is read and buffer is left as it was.
			if(nDataLen > 0){
				buffer = readBuffer(input, nDataLen);
			}		
		}

		public void write (Kryo kryo, Output output) {
			output.writeInt(nSeq);
			output.writeInt(nDataLen);
			
			char[] tempcharbuf = new char[32];
			camera.getChars(0, camera.length(), tempcharbuf, 0);
			output.writeChars(tempcharbuf);
			char[] tempcharbuf1 = new char[32];
			userName.getChars(0, userName.length(), tempcharbuf1, 0);
			output.writeChars(tempcharbuf1);
			output.writeInt(ssrc);
			output.writeInt(bAudio);
			// The whole array is written, so buffer.length must equal nDataLen or the reader falls
			// out of step.
			output.write(buffer);
		}		
	}

	// 名字字段按固定32个字符读写
	public static class PhoneCallData implements KryoSerializable{
		public int nSeq = 0;
		public int nDataLen = 0;
		public String fromuser;
		public String touser;
		public int ssrc;
		public int bAudio;	//0/1
		public byte []buffer;
		
		public void read (Kryo kryo, Input input) {
			nSeq = input.readInt();
			nDataLen = input.readInt();
			char[] tempcharbuf = input.readChars(32);
			fromuser = String.valueOf(tempcharbuf); 
			tempcharbuf = input.readChars(32); 
			touser = String.valueOf(tempcharbuf);
			ssrc = input.readInt();
			bAudio = input.readInt();
			// With zero or negative length no payload is read and buffer is left as it was.
			if(nDataLen > 0){
				buffer = readBuffer(input, nDataLen);
			}		
		}

		public void write (Kryo kryo, Output output) {
			output.writeInt(nSeq);
			output.writeInt(nDataLen);
			
			char[] tempcharbuf = new char[32];
			fromuser.getChars(0, fromuser.length(), tempcharbuf, 0);
			output.writeChars(tempcharbuf);
			char[] tempcharbuf1 = new char[32];
			touser.getChars(0, touser.length(), tempcharbuf1, 0);
			output.writeChars(tempcharbuf1);
			output.writeInt(ssrc);
			output.writeInt(bAudio);
			// The whole array is written, so buffer.length must equal nDataLen.
			output.write(buffer);
		}		
	}
	
	// This registers objects that are going to be sent over the network.
	public static void register (EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.register(KryonetProtocol.RegisterReq.class);
		kryo.register(String[].class);
		kryo.register(KryonetProtocol.RegisterRsp.class);

		kryo.register(KryonetProtocol.PreviewReq.class);
		kryo.register(KryonetProtocol.PreviewRsp.class);
		kryo.register(KryonetProtocol.PreviewStopReq.class);
		kryo.register(KryonetProtocol.PreviewStopRsp.class);
		kryo.register(KryonetProtocol.PreviewVideoData.class);
		
		kryo.register(KryonetProtocol.PhoneCallData.class);
		
		kryo.register(KryonetProtocol.PhoneCallReq.class);
		kryo.register(KryonetProtocol.PhoneCallRsp.class);
		
		kryo.register(KryonetProtocol.CallRegisterReq.class);
		kryo.register(KryonetProtocol.CallRegisterRsp.class);
		
		kryo.register(KryonetProtocol.PhoneCallStopReq.class);
		
		kryo.register(byte[].class);
	}
	
}
