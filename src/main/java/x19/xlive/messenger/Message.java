/*
 * Value object for one chat message; the full constructor takes an id from Utils.getId(), while
 * the no-argument one leaves every field at its default.
 */
package x19.xlive.messenger;

public final class Message
{

	public Message(int _idService,
				   String _uin,
				   String _message,
				   long _time,
				   int _userStatus,
				   Utils.StatusMessage _status,
				   Utils.DirectionMessage _direction
				   )
	{
		id = Utils.getId();
		idService = _idService;
		uin = _uin;
		textMessage = _message;
		time = _time;
		status = _status;
		direction = _direction;
		userStatus = _userStatus;
	}
	public Message()
	{
		
	}	
	public int userStatus;
	public int idService;	
	public int id;
	public String uin;	
    public Utils.DirectionMessage direction;
	public String textMessage;
	public long time;
	public Utils.StatusMessage status;	
	
	/**
	 * Changes only status; no other field is touched.
	 */
	public void setReaded()
	{
		status	= Utils.StatusMessage.READED;
	}
}
