/*
 * Holds one chunk of a frame with its header. getBuffer writes four big-endian ints (nDataLen,
 * nPackNum, nAllPack, nMagic) followed by the payload, and initByBuffer reads that same layout
 * back.
 */
package h264.com;

import java.nio.ByteBuffer;

public class PackData {
	public int nDataLen = 0;	
	public int nPackNum = 0;
	public int nAllPack = 0;
	public int nMagic = 0;
	public byte[] buffer;
	
	public byte[] getBuffer()
	{
		byte[] data = null;
		if(buffer!=null)
		{		
			ByteBuffer bw = ByteBuffer.allocate(buffer.length+4*4);
			bw.putInt(nDataLen);
			bw.putInt(nPackNum);
			bw.putInt(nAllPack);
			bw.putInt(nMagic);
			bw.put(buffer);
			data = bw.array();
		}
		return data;
	}
	
	public boolean initByBuffer(byte[] pbuffer)
	{
		boolean ret = false;
		try 
		{
			ByteBuffer bw = ByteBuffer.wrap(pbuffer);
			nDataLen = bw.getInt();
			nPackNum = bw.getInt();
			nAllPack = bw.getInt();
			nMagic = bw.getInt();
			// Payload length comes from the array length minus the 16 header bytes, not from
			// nDataLen. Input shorter than 16 bytes throws, which the catch turns into false.
			buffer = new byte[pbuffer.length-16];
			bw.get(buffer, 0, pbuffer.length-16);
			ret = true;
		} catch (Exception e) 
		{		
		}
		return ret;
	}
}
