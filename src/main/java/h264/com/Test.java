/*
 * Splits 81,924 bytes (1024 'a', then 'b') into 11 packs and prints the rejoined bytes for
 * comparison with the input.
 */
package h264.com;

public class Test {

	public static void main(String[] args) {
		
		byte[] tmp = new byte[1024*80+4];
		
		for(int i = 0;i<1024*80+4;i++)
		{
			if(i<1024)
				tmp[i] ='a';
			else
				tmp[i] ='b';
		}	
		
		Frame frame = new Frame();
		frame.InitByRawData(tmp, 1024*80+4, 2);
		
		
		byte[] bt = frame.GetAllBytes();
		
		for(int i = 0;i<bt.length;i++)
		{
			System.out.print(" "+bt[i]+",");
		}
	}

}
