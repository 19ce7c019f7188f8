/*
 * Splits a raw byte array into consecutive chunks of at most 8192 bytes and joins chunk payloads
 * back into one array. Each PackData gets its 1-based position, the total chunk count and the
 * caller's magic value. AddOnePack appends a chunk as is, and GetAllBytes concatenates in list
 * order without sorting by nPackNum.
 */
package h264.com;

import java.util.ArrayList;
import java.util.List;

public class Frame {
	int packNum = 0; 
	List<PackData> packList = new ArrayList<PackData>();
	
	void InitByRawData(byte[] buffer,int nDataLen,int magic)
	{
		int len = 0;
		packList.clear();
		// Ceiling division: 81,924 bytes gives 10 full packs plus a remainder of 4, so 11 packs.
		packNum = nDataLen/8192;
		if(nDataLen%8192!=0)
			packNum++;
		
		//分割
		for(int i = 0;i<packNum;i++)
		{
			len  = 8192;
			// the last pack carries the remainder, unless the data fills it exactly
			if(i==(packNum-1) && nDataLen%8192!=0)
				len = nDataLen%8192;
			PackData data =new PackData();
			data.nAllPack = packNum;
			data.nDataLen = len;
			data.nMagic = magic;
			data.nPackNum = i+1;
			byte[] dst = new byte[len];
			System.arraycopy(buffer, i*8192, dst, 0, len);
			data.buffer = dst;
			packList.add(data);
		}
	}
	
	public void AddOnePack(PackData data)
	{
		packList.add(data);
	}
	
	
	public byte[] GetAllBytes()
	{
		int len = 0;
		for (PackData data : packList) 
		{
			// Totals nDataLen rather than buffer lengths, so each pack's nDataLen must not exceed
			// its buffer.
			len += data.nDataLen;			
		}
		
		byte[] rawData = new byte[len];
		int len2 = 0;
		for (PackData data : packList)
		{
			System.arraycopy(data.buffer, 0, rawData, len2, data.nDataLen);
			len2 += data.nDataLen;
		}
		return rawData;
	}
}
