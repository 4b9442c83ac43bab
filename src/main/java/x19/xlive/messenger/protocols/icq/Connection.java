package x19.xlive.messenger.protocols.icq;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

import x19.xlive.XException;
import x19.xlive.messenger.Traffic;

/**
 * Reads FLAP frames on its own thread and queues the parsed packets; only an ICQ_MAIN connection
 * wakes the threads waiting on ICQService.wait after each one.
 */
public class Connection implements Runnable {

	private final static String TAG = "Connection";
	public static enum TypeConnection {ICQ_MAIN, ICQ_AVATAR};
	
	TypeConnection type;
	String server;
	Socket socket;
	InputStream inputStream;
	OutputStream outputStream;
	protected int flapSEQ;
	
	Vector<Packet>	rcvdPackets	= new Vector<Packet>();
	
	protected boolean isInputStreamClose = false;
	
	long curTime = System.currentTimeMillis();
	long lastTime = 0;
	
	// Candidate start values for the FLAP sequence counter
	int[] sequences = new int[] {
		5695,23595,23620,23049,10374,9363,23620,23049,
		2853,17372,1255,1796,1657,13606,1930,23918,
		31234,30120,7146,21314,12492,8852,22167,9722,
		13059,1930,4037,9686,9966,30064,32563,20116,
		1993,29497,17064
	};

	ICQService icq;
	String name;

  
	public Connection(TypeConnection type, ICQService icq, String name) {
		this.icq = icq;
		this.type = type;
		this.name = name;
	}
  
	public void connect(String host, int port) throws XException {
		Log.d(TAG, "host - " + host + " port - " + port);
		server = host + ":" + port;
		isInputStreamClose = false;

		// The counter is seeded before the socket opens, so the first packet sent uses the chosen
		// start value.
		flapSEQ = getSeqValue();

		try
	    {
			InetAddress addr = InetAddress.getByName(host);
			socket = new Socket(addr, port);
			if(socket == null){
				throw new XException("Connection:connect", name + ":socket = null");
			}
			
			socket.setSoTimeout(250);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
	
			new Thread(this).start();
		}
		catch(UnknownHostException e){
			forceDisconnect();
			throw (new XException("Connection:UnknownHostException", name + e.getMessage()));
		}
		catch(IOException e){
			forceDisconnect();
			throw (new XException("Connection:IOException", name + e.getMessage()));
		}
	}

	void pingPacket(){
		if(icq.isConnect() && type == TypeConnection.ICQ_MAIN){
			curTime = System.currentTimeMillis();
			// Pings go out at most once per 60000 ms, and only while the reader is idle.
			if (curTime - lastTime > 60000) {
				lastTime = curTime;
				icq.sendPingPacket();
			}
		}				
	}

	/**
	 * Reads frames until the stream closes. Reads wait at most 250 ms at a time, so the idle ping
	 * can still be sent; a closed stream or a broken frame is reported like a socket error.
	 */
	public void run() {
	  byte flapHeader[];
	  byte flapData[];
	  byte rcvdPacket[];

	  try {
		while (!isInputStreamClose) {
			flapHeader = new byte[6];
			readFully(flapHeader);
			
			// Every FLAP frame starts with 0x2A.
			if(Util.getByte(flapHeader, 0) != 0x2A) {
				throw new XException("readPacketFromInputStream", name + "Incorected flap header");
			}
				
			// The word at offset 4 gives the payload length; the header is not counted in it.
			flapData = new byte[Util.getWord(flapHeader, 4)];
			readFully(flapData);
			
			rcvdPacket = new byte[flapHeader.length + flapData.length];
			System.arraycopy(flapHeader, 0, rcvdPacket, 0, flapHeader.length);
			System.arraycopy(flapData, 0, rcvdPacket, flapHeader.length, flapData.length);
		
			// 57 is the 6-byte header plus 51 bytes of TCP/IP overhead, as sendPacket counts it.
			Traffic.addInTraffic(57 + flapData.length);
			
			Packet packet = Packet.parse(rcvdPacket);
					
			synchronized (rcvdPackets) {
				rcvdPackets.add(packet);
			}

			if(type == TypeConnection.ICQ_MAIN) {
			    synchronized(ICQService.wait) {
					ICQService.wait.notifyAll();
			    }
			}
		}
	  }
	  catch(NullPointerException e) {
		  e.printStackTrace();
	  }
      catch (XException e) {
        Log.e("readPacketFromInputStream", name + e.getMessage());
        forceDisconnect();
        if(icq.isMyConnection(this)){
	        icq.notifyError(type, true, name + e.getMessage());
        }
       }
      catch (IOException e1) {
    	e1.printStackTrace();
        forceDisconnect();
        // Errors are reported only for the connection icq still holds, so a replaced connection
        // fails quietly.
        if(icq.isMyConnection(this)){
	        icq.notifyError(type, true, name + e1.getMessage());
        }
      }
	}

	/**
	 * Fills buf; a read that times out sends the idle ping and waits again, and the end of the
	 * stream throws IOException.
	 */
	private void readFully(byte[] buf) throws IOException {
		int summaryRead = 0;
		while (summaryRead < buf.length) {
			int bRead;
			try {
				bRead = inputStream.read(buf, summaryRead, buf.length - summaryRead);
			}
			catch (SocketTimeoutException e) {
				pingPacket();
				continue;
			}
			if (bRead == -1)
				throw new IOException("connection closed by server");
			summaryRead += bRead;
		}
	}
  
  public void sendPacket(Packet packet) throws XException{
	  // A local copy, since the reader thread may null the field when the server closes the socket.
	  OutputStream out = outputStream;
	  if(out == null)
      	throw new XException("SendPacket", "OutputStream == null", type);
	  // Holding the stream lock while taking the sequence keeps packets on the wire in sequence
	  // order.
	  synchronized (out) {
		packet.setSequence(getFlapSequence());
		try {
			byte[] buf = packet.toByteArray();
			out.write(buf);
			out.flush();
			Traffic.addOutTraffic(51 + buf.length);
		}
		catch (IOException e) {
			forceDisconnect();
			throw (new XException("SendPacket", e.getMessage(), type));
		}
	  }
  }

  public synchronized int available() {
	  return rcvdPackets == null ? 0 : rcvdPackets.size();
  }
  
  public  Packet getPacket() {
    synchronized(rcvdPackets) {
      if(rcvdPackets.size() == 0){
      	return null;
        }
      Packet packet = rcvdPackets.firstElement();
      rcvdPackets.removeElementAt(0);
      return packet;
    }
  }

  private void closeStreams(){
    try {
      inputStream.close();
    }
    catch (Exception e) {}
    inputStream = null;
    try {
      outputStream.close();
    }
    catch (Exception e) {}
    outputStream = null;
    try {
      socket.close();
    }
    catch (Exception e) {}
    socket = null;
  }
  
  public void forceDisconnect() {
	    isInputStreamClose = true;
	    closeStreams();
  }
  
  public synchronized int getFlapSequence() {
    // Pre-increments, then wraps at 32768, so 32767 is followed by 0.
    flapSEQ = ++flapSEQ % 32768;
    return flapSEQ;
  }

  protected int getSeqValue() {
    int intRand, arrLen;
    Random rand = new Random(System.currentTimeMillis());
    intRand = rand.nextInt(Integer.MAX_VALUE);
    arrLen = sequences.length;
    // Minus one because getFlapSequence increments first: entry 5695 is stored as 5694, and the
    // first packet gets 5695.
    return sequences[intRand%arrLen]-1;
  }

}
