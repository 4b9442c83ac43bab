/*
 * Runs a registration exchange over its own socket. RequestRegister connects, answers the server
 * greeting, asks for an image and starts a poll that hands the decoded picture to its listener.
 * SendCaptcha then sends the password and the captcha text and restarts the poll, which reports
 * the assigned uin, or null on subtype 0x01. SendCaptcha writes to the stream that RequestRegister
 * opened, so it must come second. Both methods are synchronized and share regSeq, the streams,
 * pollThread and isPicStop.
 */
package x19.xlive.messenger.protocols.icq;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class RegistrationICQ {
	Socket socket;
	/**
	 * Each frame sent here takes the current value, and the value is then incremented.
	 */
	int regSeq = 0x3040;
	/**
	 * Gets the uin as a decimal string when subtype 0x05 arrives, or null when subtype 0x01
	 * arrives.
	 */
	public interface OnResponseUinListener {
		public abstract void sendResponse(String uin);
	}
	public interface OnResponceRegListener{
		public abstract void sendResponce(Drawable regPic);
	}
	private OnResponseUinListener onResponceUinListener;
	private OnResponceRegListener onResponceRegListener;
	InputStream regIStream;
	OutputStream regOStream;
	BitmapDrawable dRegPic;
	/**
	 * Starts true, so no poll runs before a request. A handled reply, an error or a new request
	 * sets it, and it is cleared only after a request has been written.
	 */
	volatile boolean isPicStop = true;
	/** The thread that runs regThread's poll; one poll at a time reads the stream. */
	Thread pollThread;
	/**
	 * Polls every 300 ms until isPicStop is set or the stream fails; each frame has a 6-byte
	 * header whose word at offset 4 gives the payload length. It runs on its own thread, so the
	 * listeners are called there.
	 */
	Thread regThread = new  Thread(){
		@Override
		public void run(){			
			while(!isPicStop)
			{
				try{
					if ( regIStream != null )
						Log.i("THREAD","available " + regIStream.available());
					// available() counts only bytes already buffered; readFully then waits for the
					// rest of the 6-byte header.
					if ( regIStream.available() > 0){
						Log.i("Thread","input stream available");
						//get data
						byte flap[] = new byte[6];
						new java.io.DataInputStream(regIStream).readFully(flap);
						Integer packetLen = Util.getWord(flap, 4);
						byte[] idata=new byte[packetLen];
						int bread = packetLen;
						int mypos = 0; 
						byte[] b = new byte[packetLen];
						// read may return fewer bytes than asked, so each chunk is appended at
						// mypos until packetLen bytes are in. For example, 100 expected and reads
						// of 60 and then 40 fill idata[0..59] and then idata[60..99].
						do {
							int readed = regIStream.read(b, 0, bread);
							if (readed < 0)
								throw new IOException("unexpected end of stream");
							for (int j = 0; j < readed; j++)
								idata[mypos + j] = b[j];
							mypos += readed;
							bread -= readed;
						} while (bread > 0);
						Integer snacFamily = Util.getWord(idata, 0);
						Integer snacSubtype = Util.getWord(idata, 2);
						//snac(17h/0dh) 
						if ( snacFamily == 0x17 && snacSubtype == 0x0D){
							Log.i("THREAD","get image");
							// The word at 12 is the length of a block to skip. With a length of 4,
							// position becomes 12+4+2+2 = 20; the image length is the word at 20,
							// and the image starts at 22.
							int position = 12;
							checkRange(idata, position, 2);
							Integer len = Util.getWord(idata, position);
							position += len + 2 + 2;
							checkRange(idata, position, 2);
							len = Util.getWord(idata, position);
							Log.i("THREAD",new StringBuilder("len = ").append(len).toString());
							position += 2;
							checkRange(idata, position, len);
							byte []regImage = new byte[len];
							Log.i("THREAD","reading image");
							for(int i=0; i < len; i++ )
								regImage[i] = idata[position + i];
								
							isPicStop = true;
							
							Log.i("THREAD","converting");
							dRegPic = new BitmapDrawable(BitmapFactory.decodeByteArray(regImage, 0, regImage.length));
							
							Log.i("THREAD","call sendResponce");
							onResponceRegListener.sendResponce(dRegPic);
						}
						//Answer of SendCaptcha
						if(snacFamily == 0x17 && snacSubtype == 0x01 )
						{
							Log.i("THREAD","registration denided");
							onResponceUinListener.sendResponse(null);
							isPicStop = true;
						}
						if(snacFamily == 0x17 && snacSubtype == 0x05 )
						{
							Log.i("THREAD","accepted");
							// The uin bytes at 56..59 are copied in reverse order before getDWord
							// reads them, so 01 02 03 04 becomes 04 03 02 01.
							checkRange(idata, 56, 4);
							byte[] buin = new byte[4];
							buin[0] = idata[59];
							buin[1] = idata[58];
							buin[2] = idata[57];
							buin[3] = idata[56];
			
							long iuin = Util.getDWord(buin, 0);
							String suin = String.valueOf(iuin);
							isPicStop = true;
							onResponceUinListener.sendResponse(suin);
						}
						
						continue;
					}
					Thread.sleep(300L);
				}
				catch(Exception e){
					// Errors, including short packets, are logged and polling stops.
					Log.e("Read pic thread", "error "+e.toString() );
					isPicStop = true;
				}
			}
		}
	};
	
	/**
	 * Comparing offset with data.length - length avoids overflow in offset + length. With 20
	 * bytes, offset 18 and length 4 fail, since 18 > 16.
	 */
	private static void checkRange(byte[] data, int offset, int length) throws IOException {
		if (offset < 0 || length < 0 || offset > data.length - length)
			throw new IOException("packet too short");
	}
	
	public synchronized int SendCaptcha(String pass,String captcha,OnResponseUinListener callback){
		byte[] captchaKeyRequest = null;
		onResponceUinListener=callback;
		Log.i("CAPTCHA",captcha);
		// The layout fills the buffer exactly. For pass "abc" and captcha "xyz12" the buffer is 67
		// bytes: the word 54 at 2, 4 at 44, the password at 46..48, 0xE3 0x07 at 54, 9 at 59, the
		// captcha length at 60 and the captcha at 62..66.
		captchaKeyRequest = new byte[pass.length() + 59 + captcha.length()];
		captchaKeyRequest[1]=(byte) 1;
		// len
		int sLen = pass.length() + 51;
		Util.putWord(captchaKeyRequest, 2, sLen);

		// Snac
		// REQUEST
		captchaKeyRequest[8] = 0x28;

		byte[] bpass;
		int position = 42+4;
		// password
		captchaKeyRequest[44] = (byte) (pass.length() + 1);
		bpass = Util.stringToByteArray(pass);

		for (int j = 0; j < pass.length(); j++)
			captchaKeyRequest[position + j] = bpass[j];

		position += 4 + pass.length() + 1;
		captchaKeyRequest[position] = (byte) 0xE3;
		captchaKeyRequest[position + 1] = 0x07;
		position += 4;
		captchaKeyRequest[position + 1] = 0x09;
		position += 2;
		Util.putWord(captchaKeyRequest, position, captcha.length());
		position += 2;
		byte[] bcaptcha = Util.stringToByteArray(captcha);
		for (int j = 0; j < captcha.length(); j++)
			captchaKeyRequest[position + j] = bcaptcha[j];
		SnacPacket regFin = new SnacPacket(regSeq++, 0x0017, 0x04, 0l,
				new byte[0], captchaKeyRequest);
		try{
		// An earlier poll ends before this request's reply is awaited.
		isPicStop = true;
		if (pollThread != null)
			pollThread.join();
		regOStream.write(regFin.toByteArray());
		regOStream.flush();
		}
		catch(Exception e){
			// No request went out, so no reply will come.
			Log.e("SendCaptcha", ""+e);
			return -1;
		}
		// The flag is cleared only after the old poll has joined, so two polls never read the
		// stream at once.
		isPicStop = false;
		pollThread = new Thread(regThread);
		pollThread.start();
		return 0;
	}
	
	/**
	 * Returns 0 in every case; a failure is only logged, and then no poll is started.
	 */
	public synchronized int RequestRegister(String host, String port, OnResponceRegListener callback){
		onResponceRegListener = callback;
		try{
			// Any earlier connection is closed, and its poll ended, before the new one is opened.
			isPicStop = true;
			if(socket!=null)
				socket.close();
			if(regIStream !=null)
				regIStream.close();
			if(regOStream !=null)
				regOStream.close();
			if (pollThread != null)
				pollThread.join();
			
			InetAddress regAddr=InetAddress.getByName( host );
			if (regAddr == null)
				Log.e("ReqReg", "InetAddress is null");
			socket=new Socket(regAddr,Integer.parseInt(port));
			regIStream = socket.getInputStream();
			regOStream = socket.getOutputStream();
			Log.i("reqReg","get HELLO");
			
			byte[] regData = new byte[10];
			new java.io.DataInputStream(regIStream).readFully(regData);
			Log.i("reqReg","Sending Hello");
			
			// Reply frame: 0x2A, 1, the sequence word and a payload length word of 4, then the
			// payload bytes 00 00 00 01, the same 6-byte header layout the poll reads.
			regData[0] = (byte) 0x2A;
			regData[1] = (byte) 1;
			Util.putWord(regData, 2, regSeq++);
			regData[4] = 0;
			regData[5] = 4;
			regData[6] = 0;
			regData[7] = 0;
			regData[8] = 0;
			regData[9] = 1;
			regOStream.write(regData);
			regOStream.flush();
			Log.i("reqReg","sending pic request");
			//send request for pic
			byte [] picRequest = new byte [2];
			picRequest[0] = 00;
			picRequest[1] = 00;
			SnacPacket regpic = new SnacPacket(regSeq++, 0x17, 0x0c, 0l,
					new byte[0], picRequest);
			regOStream.write(regpic.toByteArray());
			regOStream.flush();
			Log.i("reqReg","done");
			isPicStop = false;
			pollThread = new Thread(regThread);
			pollThread.start();
		}catch(Exception e){
			Log.e("ReqRegister", ""+e);
		}
	return 0;
	}
}
