package example;

import java.awt.Point;
import java.util.HashSet;
import manet.*;

/**
 * A node that floods: it sends one message of its own a round and forwards every data message
 * it has not seen before, unless the message is addressed to itself.
 */
public class FloodNode extends Node
{
	private HashSet <Integer> seen = new HashSet <Integer>();

	public FloodNode( String id)
	{
		super( id);
	}

	public void process()
	{
		Message msg = removeFromDataQ();
		if( msg != null)
		{
			seen.add( ((DataMessage) msg).getID());
			addToSendQ( msg);
		}
		while( (msg = removeFromRecvQ()) != null)
		{
			if( msg instanceof DataMessage)
			{
				DataMessage dm = (DataMessage) msg;
				if( seen.add( dm.getID()) && !dm.getReceiver().equals( getID()))
					addToSendQ( dm);
			}
		}
	}

	/**
	 * Eleven nodes in a line across the middle of the field. In ten rounds at most speed 3 none of
	 * them reaches an edge, and random removals take at most nine, so traffic always finds two.
	 */
	public static void main( String[] args) throws InvalidLocationException
	{
		Creatable creator = new Creatable()
		{
			public Node getNewNode()
			{
				return new FloodNode( "n" + Node.getNumNodes());
			}
		};
		Environment env = new Environment( 100, 10, 10, Environment.LOW_DYNAMIC, Environment.LOW_VOLUME_MSG, false, creator);
		for( int i = 0; i < 11; i++)
			env.insertNode( new FloodNode( "n" + i), new Point( 35 + 3 * i, 50));
		env.generateMessage( "n0", "n10", 0);
		env.runSimulation();
	}
}
