/*
 * Runs a TCP connection to a controller on its own thread, framing outgoing commands and
 * assembling incoming bytes into checksummed frames that are handed to registered listeners.
 * Connect must succeed before start, since run reads from the stream Connect opens. run passes
 * each chunk it reads to CharRcv byte by byte; CharRcv checks a finished frame with ChSum and
 * dispatches it by type to OnExtendedReport or OnIntReport. The public command methods build a
 * body and send it through MessageToTDS and SendMessToTDS, which wait for the acknowledgement that
 * the receiving thread records in RecAckn.
 */
package Communication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TDS_Socket extends Thread {
	ReportListener report;
	ExtendedReportListener extReport;
	InterfaceListener interface_rep;

	/**
	 * Message type codes: senders put them in the first body byte, and CharRcv reads them at index
	 * 2 of received frames, where only CCTEOR and CCTAIT are dispatched.
	 */
	final byte CCTRLM = 0;
	final byte CCTLFN = 3;
	final byte CCTWRF = 4;
	final byte CCTAIT = 5;
	final byte CCTGEL = 6;
	final byte CCTSEL = 7;

	final byte CCTFGG = 9;

	final byte CCTEOR = 16;
	final byte CCTKAL = 11;
	
	/**
	 * The receiving thread sets this when CR or LF arrives outside a frame, and the sending thread
	 * polls it as the acknowledgement of its last frame, hence volatile.
	 */
	volatile boolean RecAckn = false;
	boolean RecStarted = false;
	
	/**
	 * Holds the frame being assembled, beginning with start byte 2, while RecStarted is true.
	 */
	ArrayList<Byte> RecBuff = new ArrayList<Byte>();
	boolean mRunning;
	String mIpAdres;
	int mPortNr;
	Socket sock;
	DataOutputStream outp;
	public DataInputStream inp;
	
	public TDS_Socket(String ip, int port)	{
		mRunning=false;
		mIpAdres="";
		mPortNr=0;
		sock = null;
		outp = null;
		inp=null;
		mIpAdres=ip;
		mPortNr=port;
	}

	public boolean Connect()	{
		// An open socket is reused, so a second Connect call opens no new connection.
		if(sock!=null && sock.isConnected() && !sock.isClosed()) return true;
		try{
			// connect to server:
			sock = new Socket(mIpAdres, mPortNr);
			// create input and output streams:
			outp = new DataOutputStream(sock.getOutputStream());
			inp = new DataInputStream(sock.getInputStream());
			return true;
		}catch(UnknownHostException e){
			System.out.println("Socket error: The host was not found");
		}catch(Exception ee){
			System.out.println("Socket error: "+ee.getMessage());
		}
		return false;
	}
	
	public boolean isConnected()	{
		if(sock!=null && sock.isConnected()) return true;
			else return false;
	}
	
	public void close()	{
		if(isConnected())	{
			try{sock.close();}catch(IOException ie){};
				
		}
	}
	
	/**
	 * A read of -1 means the peer closed, so the socket is closed and the thread ends; any other
	 * exception also closes the socket.
	 */
	public void run() {
		int rec=0;
		try{
		while(true)					{
				byte b[]=new byte[10000];
				rec = inp.read(b,0,b.length);
				System.out.println("Chars Rcv, number = "+rec);
				if(rec==0)	{}
				else if(rec==-1)	{
					System.out.println("Closing GuiConnection");
					sock.close();
					System.out.println("GuiConnection closed");
					return;
				}
				try{
					CharsRcv(b,rec);
				}catch(Exception ee)	{
					System.out.println("Exception in CharsReceived (Run TDS Socket): rec = "+rec+" "+ee.toString());
				}
			}
		
		}catch(Exception e)	{System.out.println("Exception in run method TDS Socket: "+e.getMessage()+" "+e.toString()); close();}
		
	}
	
	private void CharsRcv(byte [] bytes, int number)	{
		for(int i=0;i<number;i++)	{
			CharRcv(bytes[i]);
		}
	}

	/**
	 * Outside a frame, byte 2 opens one and CR or LF marks an acknowledgement; all other bytes are
	 * dropped.
	 */
	public void CharRcv(byte RecByte)	{
		try{
			if(!RecStarted)	{
				if(RecByte==2) {	
					RecStarted=true;
					RecBuff.add(new Byte(RecByte));
					return;
					}
				if(RecByte==10 || RecByte==13)	{
					RecAckn=true;
				}
				return;
			}		
			RecBuff.add(new Byte(RecByte));
			// Index 1 holds the length L, read unsigned; the frame is complete at L+1 bytes: start
			// byte, length, L-2 body bytes and checksum.
			if(RecBuff.size()<=2 || RecBuff.size()<=(RecBuff.get(1)&0xFF)) return;			//Wait to receive the complete message
			// A bad checksum discards the whole frame, and assembly restarts at the next start
			// byte.
			if(!ChSum())	{
				RecStarted=false;
				RecBuff.clear();
				return;
			}
			RecStarted=false;
			
			byte [] bytes;										//Make processing easier for the different classes
			// Frames of any other type pass the checksum check and are then discarded.
			switch(RecBuff.get(2))	{
				case(CCTEOR):	{
								bytes=new byte[RecBuff.size()];
								for(int i=0;i<RecBuff.size();i++)	{bytes[i]=RecBuff.get(i);}
								try{ OnExtendedReport(new ReportEvent(this,bytes));}
								catch(Exception ee){System.out.println("ERROR in CharRcv, ON EXTENDED REPORT: RecByte="+RecByte+" RecBuf="+RecBuff.size()+" error="+ee.getMessage());}
								break;
								}
				case(CCTAIT):	{
								bytes=new byte[RecBuff.size()];
								for(int i=0;i<RecBuff.size();i++)	{bytes[i]=RecBuff.get(i);}
								OnIntReport(new ReportEvent(this,bytes));
								break;
								}
				default:		break;
			}
			RecBuff.clear();
		}catch(Exception e){
			System.out.println("ERROR in CharRcv: RecByte="+RecByte+" RecBuf="+RecBuff.size()+" error="+e.getMessage());
		}
	}
	
	// The last byte of a message is the byte sum of all preceding bytes
	private boolean ChSum()	{
		// Summing into a byte wraps modulo 256, matching the single checksum byte; for example,
		// bytes 2,5,5,1,7 sum to 20.
		byte sum=0;
		for(int i=0;i<RecBuff.size()-1;i++)	{
			sum+=RecBuff.get(i);
		}
		if(sum==RecBuff.get(RecBuff.size()-1))	return true;
		else return false;		
	}
	
	/**
	 * Reads the centre and function from bytes 3 and 4 and an unsigned value from byte 5;
	 * addReportListener must have been called first.
	 */
	public void OnReport(ReportEvent rep)		{
		int val = rep.mData[5];
		if (val<0) val+=256;
		report.ReportOccurred(rep.mData[3],rep.mData[4],val);
	}
	
	/**
	 * ld is the big-endian unsigned pair at bytes 5 and 6, so 0x01,0x2C gives 300; byte 7 is
	 * skipped, and val is byte 8 read unsigned.
	 */
	public void OnExtendedReport(ReportEvent rep)		{
		int ld = rep.mData[5];
		if (ld<0) ld+=256;
		ld*=256;
		int ld1=rep.mData[6];
		if (ld1<0) ld1+=256;
		ld+=ld1;
		int val = rep.mData[8];
		if (val<0) val+=256;
		extReport.ReportOccurred(rep.mData[3],rep.mData[4],ld,val);
	}
	
	public void addExtendedReportListener(ExtendedReportListener rep) {
	    extReport = rep;
	  }
	
	public void OnIntReport(ReportEvent rep)		{
		// Takes L-5 bytes starting at index 3, where L is the unsigned length byte, each converted
		// to 0..255; for example, L=9 gives four values from bytes 3 to 6.
		int[] antwoord = new int[(rep.mData[1]&0xFF)-5];
		for(int i=0;i<(rep.mData[1]&0xFF)-5;i++)	{
			antwoord[i]=rep.mData[i+3];
			if (antwoord[i]<0) antwoord[i] += 256;
		}
		interface_rep.InterfaceReport(antwoord);
	}
	
	public void addReportListener(ReportListener rep) {
	    report = rep;
	  }
	
	public void addInterfaceListener(InterfaceListener rep) {
	    interface_rep = rep;
	  }
	
	public int FunctionSet(byte cen, int Fnc, int Number, byte setting, boolean lic) {
		return FunctionSet(cen,Fnc, Number, setting, null, lic);
	}
	
	/**
	 * The body is the type, centre, function, the number as two big-endian bytes, the setting,
	 * then any extra data; a null data adds nothing.
	 */
	public int FunctionSet(byte cen, int Fnc, int Number, byte setting, byte[] data, boolean lic) {
		byte [] SndBuffer=null;
		int ext=0;
		if(data!=null) ext = data.length;
		SndBuffer = new byte[6+ext];
		SndBuffer[0] = CCTSEL;
		SndBuffer[1] = cen;	
		SndBuffer[2] = (byte) Fnc;
		SndBuffer[3] = (byte) ((Number&0xFF00)>>8);
		SndBuffer[4] = (byte) (Number&0x00FF);
		SndBuffer[5] = setting;
		if(data!=null) for(int i=0;i<data.length;i++)	{
			SndBuffer[6+i]=data[i];
		}
		return MessageToTDS(SndBuffer);
	}

	public int FunctionGet(byte cen, int Fnc, int Number) {
		byte[] SndBuffer = new byte[5];
		SndBuffer[0] = CCTGEL;
		SndBuffer[1] = cen;
		SndBuffer[2] = (byte) Fnc;
		SndBuffer[3] = (byte) ((Number & 0xFF00) >> 8);
		SndBuffer[4] = (byte) (Number & 0x00FF);
		return MessageToTDS(SndBuffer);
	}

	/**
	 * Sends the addresses in chunks of at most 100, two big-endian bytes each, so 250 addresses
	 * give bodies of 203, 203 and 103 bytes. Return codes are ORed, so the result is 0 only if
	 * every chunk returned 0; an empty list sends nothing and returns 0.
	 */
	public int FunctionGroupGet(byte cen, int fnc, ArrayList<Integer> lds){
		int result=0;
		int teller=0;
		while(teller<lds.size())	{
			byte [] SndBuffer;
			if((lds.size()-teller)>100)	SndBuffer = new byte[3+100*2];
			else	SndBuffer = new byte[3+(lds.size()-teller)*2];
			SndBuffer[0]=CCTFGG;
			SndBuffer[1]=cen;
			SndBuffer[2]=(byte)fnc;
			int i=0;
			for(i=0;(i<(lds.size()-teller) && i<100);i++)	{
				int ld = lds.get(i+teller);
				SndBuffer[2*i+3] = (byte)((ld&0xFF00)>>8);
				SndBuffer[2*i+3+1] = (byte)(ld&0x00FF);
			}
			teller=teller+i;
			result = result | MessageToTDS(SndBuffer);
		}
		return result;
	}

	public int FunctionLog(int Fnc, int State) {
		byte[] SndBuffer = new byte[3];
		SndBuffer[0] = CCTLFN;
		SndBuffer[1] = (byte) Fnc;
		SndBuffer[2] = (byte) State;
		return MessageToTDS(SndBuffer);
	}

	public int InterfaceGet(int cen, int bus, int adres) {
		byte[] SndBuffer = new byte[4];
		SndBuffer[0] = CCTAIT;
		SndBuffer[1] = (byte) cen;
		SndBuffer[2] = (byte) bus;
		SndBuffer[3] = (byte) adres;
		return MessageToTDS(SndBuffer);
	}
	
	/**
	 * Locking on the socket keeps two senders from interleaving frames or resetting each other's
	 * acknowledgement flag; -1 means no socket exists yet.
	 */
	private int MessageToTDS(byte[] bytes) {
		if (sock != null)
			synchronized (sock) {
				return SendMessToTDS(bytes);
			}
		else
			return -1;
	}
	
	private int SendMessToTDS(byte[] bytes) {
		try	{
			// L is the body length plus 2, and the frame is L+1 bytes: 2, L, the body, then a
			// checksum of 2+L plus the body bytes modulo 256; body 5,1,7 gives L=5 and checksum
			// 20.
			short lengte = (short) (bytes.length+2);
			RecAckn=false;
			byte [] tosend = new byte[lengte+1];
			// Makes up to three tries, waiting 300 ms after each for RecAckn; the result is 0 once
			// acknowledged, -2 after three unanswered tries, and -1 on an exception.
			for(int i=0;i<3;i++)	{
				tosend[0]=2;
				tosend[1]=(byte)lengte;
				byte ChSum=(byte)(2+lengte);
				for(int j=0;j<lengte-2;j++)	{
					tosend[2+j]=bytes[j];
					ChSum+=bytes[j];
				}
				tosend[lengte]=ChSum;

				Send(tosend);			
				try { Thread.sleep(300); } catch (InterruptedException e) {};
				if(RecAckn==true) {break;}
			}
			if(RecAckn==false) return -2;
			return 0;
		}catch(Exception e){return -1;}
	}
		
	/**
	 * A write error closes the socket instead of throwing, so the caller then usually sees -2
	 * because no acknowledgement arrives.
	 */
	private void Send(byte[] tosend)	{
		try	{
			outp.write(tosend);
		}catch(Exception e)	{
			System.out.println(e.getMessage());
			close();
		}
	}
	
	/**
	 * Returns the table index of val as the percentage; an unlisted value such as 128 gives
	 * round(128*100/255)=50, and 3, which is not in the table, maps to 255 to mirror
	 * ConvertPercToDimVal.
	 */
	public int ConvertDimValToPerc(int val)  {
		int[] PrcTo256 = {0,2,5,7,10,12,15,17,20,22,25,28,30,33,35,38,40,
						  43,45,48,51,53,56,58,61,63,66,68,71,73,76,79,81,84,
						  86,89,91,94,96,99,102,104,107,109,112,114,117,119,122,
						  124,127,130,132,135,137,140,142,145,147,150,153,155,158,
						  160,163,165,168,170,173,175,178,181,183,186,188,191,193,
						  196,198,201,204,206,209,211,214,216,219,221,224,226,229,
						  232,234,237,239,242,244,247,249,252,255};
		for (int i=0;i<PrcTo256.length;i++)	{
			if (val==PrcTo256[i]) return i;
		}
		if (val==3) return 255;
		return Math.round(val*100.0f/255.0f);
	}
	
	public int ConvertPercToDimVal(int val)  {
		int[] PrcTo256 = {0,2,5,7,10,12,15,17,20,22,25,28,30,33,35,38,40,
						  43,45,48,51,53,56,58,61,63,66,68,71,73,76,79,81,84,
						  86,89,91,94,96,99,102,104,107,109,112,114,117,119,122,
						  124,127,130,132,135,137,140,142,145,147,150,153,155,158,
						  160,163,165,168,170,173,175,178,181,183,186,188,191,193,
						  196,198,201,204,206,209,211,214,216,219,221,224,226,229,
						  232,234,237,239,242,244,247,249,252,255,3};
		// Percentages 0 to 100 index the table, 255 maps to 3, and any other value gives 0.
		if (val>=0 && val<=100) return PrcTo256[val];
		if (val==255) return 3;
		return 0;
	}
}
