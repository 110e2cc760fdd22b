package rentefen.android.free;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian reader over an InputStream. Every read waits for all its bytes, since raw
 * resources and zip entries hand them out in short reads; the end of the stream throws
 * EOFException.
 */
class SimpleInputStream
{
	private InputStream is;
	private byte[] b=new byte[8];

	SimpleInputStream(InputStream _is)
	{
		is=_is;
	}

	public void readBuffer(byte[] buffer) throws IOException
	{
		readFully(buffer,buffer.length);
	}

	private void readFully(byte[] buffer,int len) throws IOException
	{
		int n=0;
		while (n<len)
		{
			int r=is.read(buffer,n,len-n);
			if (r<0)
				throw new EOFException();
			n+=r;
		}
	}

	public byte readByte() throws IOException
	{
		readFully(b,1);
		return b[0];
	}

	public short readShort() throws IOException
	{
		readFully(b,2);
		return (short)((b[0]&0xFF)|(b[1]<<8));
	}

	public int readInt() throws IOException
	{
		readFully(b,4);
		return (b[0]&0xFF)|((b[1]&0xFF)<<8)|((b[2]&0xFF)<<16)|(b[3]<<24);
	}

	/**
	 * A C long of the files: 32 bits, like readInt.
	 */
	public int readLong() throws IOException
	{
		return readInt();
	}

	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	// bool de 1 byte
	public boolean readBool() throws IOException
	{
		return readByte()!=0;
	}

	// BOOL de 4 bytes
	public boolean readBOOL() throws IOException
	{
		return readInt()!=0;
	}

	public FloatPoint readFPoint() throws IOException
	{
		float x=readFloat();
		float y=readFloat();
		return new FloatPoint(x,y,readFloat());
	}

	/**
	 * A 16-bit length, then that many bytes; a length of zero or less gives "".
	 */
	public String readString() throws IOException
	{
		int len=readShort();
		if (len<=0)
			return "";
		byte[] s=new byte[len];
		readFully(s,len);
		return new String(s,"ISO-8859-1");
	}

	/**
	 * n bytes always consumed; the text ends at the first 0.
	 */
	public String readStringFix(int n) throws IOException
	{
		byte[] s=new byte[n];
		readFully(s,n);
		int len=0;
		while (len<n && s[len]!=0)
			len++;
		return new String(s,0,len,"ISO-8859-1");
	}

	// salta n bytes
	public void readN(int n) throws IOException
	{
		byte[] s=new byte[Math.min(Math.max(n,0),4096)];
		while (n>0)
		{
			int r=Math.min(n,s.length);
			readFully(s,r);
			n-=r;
		}
	}
}
