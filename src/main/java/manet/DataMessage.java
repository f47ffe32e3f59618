/*
 * A data message carrying sender and receiver ids and a numeric id, stamped with a round time like
 * any Message. The environment deposits it, broadcasts it and counts it as delivered when its
 * receiver hears it.
 */
package manet;

public class DataMessage extends Message
{
	private int id;
	private String sender, receiver;

	/**
	 * Used only by clone, which fills every field afterwards.
	 */
	private DataMessage()
	{
		super();
	}

	protected DataMessage( String sender, String receiver, int id)
	{
		super( Environment.getTime());
		this.sender = sender;
		this.receiver = receiver;
		this.id = id;
	}

	protected DataMessage( String sender, String receiver, int id, int time)
	{
		super(time);
		this.sender = sender;
		this.receiver = receiver;
		this.id = id;
	}

	public String getReceiver()
	{
		return this.receiver;
	}

	public String getSender()
	{
		return this.sender;
	}

	public int getID()
	{
		return id;
	}

	/**
	 * copyMsg copies the base fields first, then the fields here, so a copy keeps the original's
	 * time and id.
	 */
	public Object clone()
	{
		DataMessage copy = new DataMessage();
		copy.copyMsg( this);
		copy.id = id;
		copy.sender = sender;
		copy.receiver = receiver;
		return copy;
	}

	public String toString()
	{
		return super.toString() + "[DATA : " + id + " : " + sender + " -> " + receiver + "]";
	}
}
