/*
 * Encodes camera preview frames with a native H.264 library and sends the result through an ICom
 * sender. Frame splits each encoded frame into 8192-byte packs, and PackData prefixes each pack
 * with a header. The constructor opens the native encoder handle and finalize closes it. Every
 * callback compresses into the shared h264Buff. If the sender's queue has enough free slots the
 * frame is sent inline; otherwise it is sent on a new thread while bBlock makes later callbacks
 * drop their frames.
 */
package h264.com;

import android.hardware.Camera;
import android.util.Log;

import com.garrarex.communication.ICom;
import com.garrarex.utils.LOGGER;

import java.util.List;

public class H264Encoder  implements Camera.PreviewCallback {
	static
	{
		System.loadLibrary("H264Android");
	}
	long encoder = 0;
	ICom comSender = null;
	byte h264Buff[] = null;
	
	int ssrc = 0;
		
	/**
	 * Volatile because the sending thread clears it while the camera callback thread reads it.
	 */
	private volatile Boolean bBlock =false; 
	
	public static native long CompressBegin(int width,int height,int annexb);
	public static native int CompressBuffer(long handle,int type,byte[] in,int insize,byte[] out); 
	public static native int CompressEnd(long compressor);
	
	private H264Encoder()
	{
	}
	
	public H264Encoder(int width,int height,int ssrc,ICom comSender,int annexb)
	{
		encoder = CompressBegin(width,height,annexb);
		// Output capacity for one encoded frame, for example 640x480 gives 2,457,600 bytes.
		h264Buff = new byte[width*height*8];
		this.ssrc = ssrc;
		this.comSender = comSender;
	}
	
	  @Override
	  protected void finalize() 
	  {
		CompressEnd(encoder);
	  }
	
	private int seq = 0;
	private boolean sendoneframedata(byte[] data,int nsize,int ssrc,String indexcode,int bAudio)
	{
		Frame frame = new Frame();
		// seq rises once per frame and becomes nMagic for every pack of that frame, so its packs
		// share one value.
		frame.InitByRawData(data, nsize, seq++);
		List<PackData> packList = frame.packList;
		for (PackData dt : packList) 
		{
			byte[] dataSend = dt.getBuffer();
			comSender.SendOneFrameDataBlock(dataSend,dataSend.length,ssrc,indexcode,bAudio);
		}
		return true;
	}
	
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
				
		if(!bBlock)
		{
		// CompressBuffer writes into h264Buff and returns the encoded length; zero or below is
		// logged as an error.
		final int result =  CompressBuffer(encoder, -1, data,data.length,h264Buff);
		try
		{
			if (result>0) 
			{
				if(comSender!=null)
				{
					// Same ceiling split as Frame, over the encoded length.
					int pkNum = result/8192;
					if(result%8192!=0)
						pkNum++;
					
					// not enough free queue slots: send on a separate thread and skip frames meanwhile
					if(comSender.GetEmptyQueueSize()<pkNum)
					{
						bBlock = true;
						new Thread(new Runnable() 
						{
							@Override
							public void run()
							{		
								try
								{
									// While bBlock is true no new callback compresses into
									// h264Buff, so this thread reads a buffer that is not being
									// overwritten.
									sendoneframedata(h264Buff,result,ssrc,"",0);
									bBlock = false;
								}catch(Exception e)
								{
									LOGGER.d("SENDDATA", e.toString());
									// a failed send must not keep later frames dropped
									bBlock = false;
								}								
							}
						}).start();
					}else {
						sendoneframedata(h264Buff,result,ssrc,"",0);		
						bBlock = false;
					}
				}
			}else {
				LOGGER.d("SENDDATA", "CompressBuffer Error");
			}
		}catch(Exception e)
		{
			  Log.v("androidvideo",e.toString());
		}
		}else
		{
			LOGGER.d("SENDDATA", "BLOCK");
		}
	}

}
