/*
 * A network message with a type, source and destination ids, a time-to-live count and the round it
 * was made in. That round is read from Environment's static clock unless given. Subclasses copy
 * the base fields through copyMsg when cloning.
 */
package manet;

/**
 * @var TTL - int - Times To Live - Upper bound for number of transmissions before
 * 				the message 'dies'
 */

public class Message implements Cloneable
{
	protected int time;
	protected int type;
	protected String destAddr;
	protected String srcAddr;
	protected int TTL;

	/**
	 * Leaves type and TTL at 0 and both addresses null.
	 */
	public Message()
	{
		time = Environment.getTime();
	}

	protected Message( int time)
	{
		this.time = time;
	}

	private Message( int t, int type, String src, String dest, int TTL)
	{
		time = t;
		this.type = type;
		destAddr = dest;
		srcAddr = src;
		this.TTL = TTL;
	}

	/**
	 * Uses a default time-to-live of 30.
	 */
	public Message( int Type, String src, String dest)
	{
		time = Environment.getTime();
		type = Type;
		destAddr = dest;
		srcAddr = src;
		this.TTL = 30;
	}

	public Message( int Type, String src, String dest, int timeToLive)
	{
		time = Environment.getTime();
		type = Type;
		destAddr = dest;
		srcAddr = src;
		this.TTL = timeToLive;
	}

	public void copyMsg( Message m)
	{
		time = m.time;
		type = m.type;
		destAddr = m.destAddr;
		srcAddr = m.srcAddr;
		TTL = m.TTL;
	}
	
	public String getSource()
	{
		return srcAddr;
	}

	public void setSource( String id)
	{
		srcAddr = id;
	}

	public int getTime()
	{
		return time;
	}

	public void setTime( int time)
	{
		this.time = time;
	}

	public String getDestination()
	{
		return destAddr;
	}

	public void setDestination( String id)
	{
		destAddr = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType( int type)
	{
		this.type = type;
	}

	public int getTTL()
	{
		return TTL;
	}

	public int decrementTTL()
	{
		TTL--;
		return TTL;
	}

	public String toString()
	{
		return "[MSG : " + String.valueOf( time) + " : " + srcAddr + " -> " + destAddr + " : " + TTL + "]";
	}

	/**
	 * Builds a separate Message whose fields all match, with new copies of both address strings.
	 * Subclasses override it so their copies keep their own type.
	 */
	public Object clone()
	{
		return new Message( time, type, new String( srcAddr), new String( destAddr), TTL);
    }
}
