/*
 * Plain value object that carries an event from a protocol service: a service id, a string
 * parameter, a type, an optional action and an optional payload. Each single-value constructor
 * wraps its payload in a new map under the key "Data", and getAdv and getDrawable cast that entry
 * back. getParam and getUin return the same field.
 */
package x19.xlive.messenger;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public final class ServiceMessage {
	private int idService;
	private String param;
	private int type;
	private int action;
	/**
	 * Payload map. The single-value constructors store under "Data", the HashMap constructor keeps
	 * the caller's map itself, and the constructors without a payload leave it null.
	 */
	private HashMap data;
	
	public static final int DECLINED = 0;			//Declined
	public static final int ACCEPTED = 1;			//Accepted	
	/**
	 * Shares the value 1 with ACCEPTED, so the message type decides which meaning applies.
	 */
	public static final int ERRCODE_USEONOTHER = 1; // Sign In on other device error
	
	public ServiceMessage(int idService, String param, int type, int action) {
		this.idService = idService;
		this.param = param;
		this.type = type;
		this.action = action;
	}
	
	/**
	 * Action stays 0 here, which equals DECLINED.
	 */
	public ServiceMessage(int idService, String param, int type) {
		this.idService = idService;
		this.param = param;
		this.type = type;
	}
	
	public ServiceMessage(int idService, String param, int type, int action, String adv) {
		this.idService = idService;
		this.param = param;
		this.type = type;
		this.action = action;
		this.data = new HashMap();
		this.data.put("Data", adv);
	}
	
	public ServiceMessage(int idService, String param, int type, HashMap data) {
		this.idService = idService;
		this.type = type;
		this.param = param;
		this.data = data;
	}
	
	public ServiceMessage(int idService, String param, int type, Drawable img) {
		this.idService = idService;
		this.param = param;
		this.type = type;
		this.data = new HashMap();
		this.data.put("Data", img);
	}
	
	public ServiceMessage(int idService, String param, int type, String adv) {
		this.idService = idService;
		this.param = param;
		this.type = type;
		this.data = new HashMap();
		this.data.put("Data", adv);
	}
	
	public ServiceMessage(int idService, String param, int type, byte[] byteData) {
		this.idService = idService;
		this.param = param;
		this.type = type;
		this.data = new HashMap();
		this.data.put("Data", byteData);
	}
	
	public ServiceMessage() {
	}
	
	public int getIdService() {
		return this.idService;
	}
	
	public String getParam() {
		return this.param;
	}
	
	public String getUin() {
		return this.param;
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getAction() {
		return this.action;
	}
	
	public HashMap getData() {
		return this.data;
	}

	/**
	 * Returns "" only when there is no map. A map without "Data" gives null, and a non-String
	 * payload such as a Drawable fails the cast.
	 */
	public String getAdv() {
		return this.data == null ? "" : (String) this.data.get("Data");
	}
	
	public Drawable getDrawable() {
		return this.data == null ? null : (Drawable) this.data.get("Data");
	}
}
