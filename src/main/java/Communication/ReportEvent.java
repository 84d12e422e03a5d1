/*
 * Event that wraps one complete received frame, with the socket as its source.
 */
package Communication;

import java.util.EventObject;

public class ReportEvent extends EventObject
{	
	public byte[] mData;
	
	public ReportEvent(TDS_Socket source, byte[] data)
	{
		super(source);
		mData = data;
	}
}
