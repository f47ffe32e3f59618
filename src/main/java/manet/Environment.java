/*
 * Runs a round-based simulation of mobile nodes on a square grid of side size, where each node
 * hears any other node within radius. Each round of runSimulation deposits scheduled data messages
 * into their senders, lets each node broadcast the head of its send queue to all nodes in range,
 * has every node process, and moves the nodes unless the mode is STATIC. It then advances the
 * shared static clock. Data messages wait in dataToSend after generateMessage creates them, and
 * each has a StatInfo record that turns delivered or defunct. Node, message and setup events go to
 * separate loggers, one of which writes Java source that repeats the setup.
 */
package manet;

import java.awt.Point;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class Environment
{
	/**
	 * Movement modes 0 to 4, chosen in the constructor; internalInsertNode picks speeds from them,
	 * and runSimulation skips moving only for STATIC.
	 */
	public static final int STATIC 		= 0;
	public static final int HIGH_DYNAMIC 	= 1;
	public static final int MID_DYNAMIC 	= 2;
	public static final int LOW_DYNAMIC 	= 3;
	public static final int JITTERY		= 4;

	/**
	 * Message volume levels 5 to 8; the constructor maps each to messageProb, and depositMessages
	 * makes random traffic only above NO_MSG.
	 */
	public static final int NO_MSG 	= 5;
	public static final int LOW_VOLUME_MSG = 6;
	public static final int MED_VOLUME_MSG = 7;
	public static final int HIGH_VOLUME_MSG = 8;

	private Vector <Node> nodes;
	private int size, radius;
	private Random rand;
	/**
	 * Round counter shared by every Environment and read by Message constructors through getTime;
	 * each new Environment resets it to 0, and runSimulation adds one per round.
	 */
	private static int time;
	private int runLength;
	private boolean dynamic;
	private int movement = STATIC;
	/**
	 * An insertingProb of 1 means moveNodes adds a new node every round outside JITTERY mode,
	 * since nextFloat is always below 1.
	 */
	private float insertingProb = 1, removingProb = 0.01f;
	private int maxSpeed = 3;
	private Creatable nodeCreator;

	/**
	 * Next data message id; it rises only when generateMessage actually creates a message, so ids
	 * run 0, 1, 2 and so on in creation order.
	 */
	int dmID;
	private int msgVolume;
	private float messageProb = 0.1f;
	/**
	 * Data messages waiting for their scheduled round; depositMessages takes out those whose time
	 * equals the current round.
	 */
	private Vector <DataMessage> dataToSend;
	private int depositedMessages;
	private int delieveredMessages;
	private int totalDelay;
	
	/**
	 * One status record per created data message, in id order, printed at the end of
	 * runSimulation.
	 */
	private Vector <StatInfo> dataStatus;

	/**
	 * Running sums of queue sizes over all nodes and all rounds, added to by tallyQ after each
	 * round.
	 */
	private int dataQSize, recvQSize, sendQSize;

	private static Logger logger = Logger.getLogger( "manet.environment");
	private static Logger xmlNode = Logger.getLogger( "xml.manet.environment.node");
	private static Logger xmlMessage = Logger.getLogger( "xml.manet.environment.message");
	private static Logger setupLog = Logger.getLogger( "manet.environment.setup");

	/**
	 * Shared scratch buffer, replaced before each XML record or block of setup text is built.
	 */
	StringBuffer sb = new StringBuffer();
	boolean logging = true;

	public Environment( int size, int radius, int runLength, int movement, int msgVolume, boolean logging, Creatable creator)
	{
		this.size = size;
		this.radius = radius;
		this.runLength = runLength;
		this.logging = logging;

		// Resets the static clock, so messages created afterwards are stamped from round 0.
		this.time = 0;

		this.rand = new Random();
		nodes = new Vector<Node>();
		dataToSend = new Vector <DataMessage>();
		dataStatus = new Vector <StatInfo>();

		this.dmID = 0;
		this.delieveredMessages = 0;
		this.depositedMessages = 0;
		totalDelay = 0;

		dataQSize = 0;
		recvQSize = 0;
		sendQSize = 0;

		this.nodeCreator = creator;

		this.movement = movement;

		this.msgVolume = msgVolume;
		// Values outside 5 to 8 leave messageProb at its default of 0.1.
		switch( msgVolume)
		{
		case NO_MSG:
			messageProb = 0.0f;
			break;
		case LOW_VOLUME_MSG:
			messageProb = 0.05f;
			break;
		case MED_VOLUME_MSG:
			messageProb = 0.1f;
			break;
		case HIGH_VOLUME_MSG:
			messageProb = 0.2f;
			break;
		}

		// Set up the logger parameters
		try
		{
			// The whole setup shares one try block, so if the properties file cannot be read, none
			// of the file or console handlers below are added and only the exception is printed.
			FileInputStream f = new FileInputStream( "manet/log.props");
			LogManager lm = LogManager.getLogManager();
			lm.readConfiguration( f);
			f.close();

			// Add XML Handler for XML tagged files
			Handler xh = new FileHandler( "manet-node.log");
			xh.setFormatter( new MANETXMLFormatter());
			xmlNode.addHandler( xh);
			xmlNode.setLevel( Level.ALL);

			xh = new FileHandler( "manet-msg.log");
			xh.setFormatter( new MANETXMLFormatter());
			xmlMessage.addHandler( xh);
			xmlMessage.setLevel( Level.ALL);

			// The setup logger writes plain text to a file named Sim.java. The lines built here
			// and in internalInsertNode, depositMessages and runSimulation form the source of a
			// class with a main method.
			xh = new FileHandler( "Sim.java");
			xh.setFormatter( new MANETFormatter());
			setupLog.addHandler( xh);
			setupLog.setLevel( Level.ALL);

			if( logging)
			{
				Handler h = new ConsoleHandler();
				logger.addHandler( h);
			}
		}
		catch( Exception e)
		{
			System.out.println( e);
		}
		// Write setup information to the XML node logger.
		xmlNode.info( "<setup>");
		xmlNode.info( "<size>" + size + "</size>");
		xmlNode.info( "<radius>" + radius + "</radius>");
		xmlNode.info( "<length>" + runLength + "</length>");
		xmlNode.info( "</setup>\n");

		sb = new StringBuffer();
		sb.append( "import manet.*;\nimport java.awt.*;\nimport java.util.*;\n\n");
		sb.append( "public class Sim{\n\n");
		sb.append( "public static void main (String[] args) throws InvalidLocationException\n{\n");
		sb.append( "Environment env = new Environment(" + size + "," + radius + "," + this.runLength + ", Environment.STATIC, Environment.NO_MSG," + this.logging + ", null);\n");
		setupLog.info( sb.toString());
	}

	public Environment( int size, int radius, int runLength, int msgVolume, Creatable creator)
	{
		// Uses STATIC movement, so moveNodes is never called and the creator is never asked for a
		// node.
		this( size, radius, runLength, STATIC, msgVolume, true, creator);
	}

	public Environment( int size, int radius, int runLength)
	{
		// Uses STATIC movement, so the null creator is never reached through moveNodes.
		this( size, radius, runLength, STATIC, NO_MSG, true, null);
	}

	/**
	 * Places the node at a random point, with each coordinate from 0 to size-1.
	 */
	public void insertNode( Node n)
	{
		n.setLocation( rand.nextInt( size), rand.nextInt( size));
		internalInsertNode(n);
	}

	/**
	 * Gives the node a random direction from 0 to 3 and a speed from 0 to 3 that depends on the
	 * movement mode. It then adds the node to nodes and logs it, including a line for the setup
	 * file.
	 */
	private void internalInsertNode( Node n)
	{
		int speed = 0;
		switch( movement)
		{
		// HIGH_DYNAMIC favours fast nodes: speeds 0 and 1 each have a 15% chance, and speeds 2 and
		// 3 each have 35%.
		case HIGH_DYNAMIC:
			double temp = rand.nextDouble();
			if( temp < 0.15)
				speed = 0;
			else if( temp < 0.3)
				speed = 1;
			else if( temp < 0.65)
				speed = 2;
			else
				speed = 3;
			break;
		// MID_DYNAMIC and JITTERY draw each speed from 0 to 3 with equal chance.
		case MID_DYNAMIC:
		case JITTERY:
			speed = rand.nextInt(4);
			break;
		// LOW_DYNAMIC favours slow nodes: 30% for 0, 30% for 1, 15% for 2 and 25% for 3. Here temp
		// reuses the variable declared in the HIGH_DYNAMIC case, since all cases share one switch
		// block.
		case LOW_DYNAMIC:
			temp = rand.nextDouble();
			if( temp < 0.3)
				speed = 0;
			else if( temp < 0.6)
				speed = 1;
			else if( temp < 0.75)
				speed = 2;
			else
				speed = 3;
			break;
		}

		// STATIC leaves speed at 0, but a direction is still drawn.
		n.setMovement( rand.nextInt(4), speed);
		nodes.add( n);
		setupLog.info( "env.insertNode(new " + n.getClass().getName() + "(\"" + n.getID() + "\"), new Point(" + (int) n.getLocation().getX() + "," + (int) n.getLocation().getY() +"));\n");
		logger.info( "Node " + n.getID() + " inserted @ (" + (int) n.getLocation().getX() + "," + (int) n.getLocation().getY() + ")");
	}

	/**
	 * validPoint checks only that both coordinates are below size; a failing point throws before
	 * the node is changed or added.
	 */
	public void insertNode( Node n, Point location) throws InvalidLocationException
	{
		if( validPoint( location))
		{
			n.setLocation( (int) location.getX(), (int) location.getY());
			internalInsertNode(n);
		}
		else
			throw new InvalidLocationException( location);
	}

	public void insertNodes( Node[] n)
	{
		for( int i = 0; i < n.length; i++)
		{
			n[i].setLocation( rand.nextInt( size), rand.nextInt( size));
			internalInsertNode(n[i]);
		}
	}

	/**
	 * Nodes are placed in order, so if location i fails, the nodes before it are already inserted
	 * and the rest are not; location must be at least as long as n.
	 */
	public void insertNodes( Node[] n, Point[] location) throws InvalidLocationException
	{
		for( int i = 0; i < n.length; i++)
		{
			if( validPoint( location[i]))
			{
				n[i].setLocation( (int) location[i].getX(), (int) location[i].getY());
				internalInsertNode( n[i]);
			}
			else
				throw new InvalidLocationException( location[i]);
		}
	}

	/**
	 * Distribution runs before processing, so whatever a node puts on its send queue while
	 * processing is sent in the next round. Range checks use the positions from before this
	 * round's moves.
	 */
	public void runSimulation()
	{
		for( int i = 0; i < runLength; i++)
		{
			xmlNode.info( "<round num=\""+ i + "\">\n");
			logger.info( "==================================");
			logger.info( "Round " + i);
			logger.info( "==================================");

			xmlNode.info( "<data>\n");
			depositMessages();
			xmlNode.info( "</data>\n");

			xmlNode.info( "<distribution>\n");
			distributeMessages();
			xmlNode.info( "</distribution>\n");
		
			xmlNode.info( "<nodes>\n");
			processNodes();
			xmlNode.info( "</nodes>\n");

			if( movement != STATIC)
				moveNodes();

			// The clock advances after moving, so everything this round logs and stamps uses the
			// old value.
			time++;

			logger.info( "==================================\n");
			tallyQ();
			xmlNode.info( "</round>\n");
		}

		System.out.println( "Statistics");
		System.out.println( "Messages deposited: " + depositedMessages);
		System.out.println( "Delievered messages: " + delieveredMessages);
		for( int i = 0; i < dataStatus.size(); i++)
			System.out.println( " " + dataStatus.get(i));
		// This is integer division: a total delay of 9 over 2 deliveries prints 4.
		if( delieveredMessages > 0)
			System.out.println( "Average delay: " + (totalDelay / delieveredMessages));
		else
			System.out.println( "Average delay: N/A");

		logger.warning( "\n*******************************");

		setupLog.info( "env.runSimulation();\n");
		setupLog.info( "}\n}");
	}

	/**
	 * Adds random traffic for the current round. It then moves every message scheduled for this
	 * round from dataToSend into its sender's data queue, or marks it defunct when the sender has
	 * left.
	 */
	private void depositMessages()
	{
		// Only LOW, MED and HIGH volume generate random messages, and only when there are nodes.
		if( msgVolume > NO_MSG && !nodes.isEmpty())
		{
			// Identify the number of messages
			int msgCount = 0;
			int precision = 1;
			// With 10 nodes at 0.05 the product is 0.5, scaled to 50 with precision 100. samples
			// is then 0 to 49, and each sample counts with a chance of 1 in 100. With 40 nodes at
			// 0.1 the product is 4, samples is 0 to 3 and every sample counts.
			float prob = nodes.size() * messageProb;
			if( prob <= 1.0f)
			{
				prob *= 100;
				precision = 100;
			}
			int samples = rand.nextInt( (int) prob);
			for( int i = 0; i < samples; i++)
			{
				if( rand.nextInt( samples * precision) < samples)
					msgCount++;
			}

			// Generate specified number of messages
			for( int i = 0; i < msgCount; i++)
				generateMessage( time);
		}
		// Random messages made above carry the current time, so this loop deposits them in the
		// same round; only messages whose time equals the current round leave the list.
		Iterator i = dataToSend.iterator();
		while( i.hasNext())
		{
			DataMessage dm = (DataMessage) i.next();
			if( dm.getTime() == time)
			{
				// Removing through the iterator lets the loop drop entries from the Vector without
				// a ConcurrentModificationException; the message leaves the list whether or not it
				// is deposited.
				i.remove();
	
				// If several nodes share the sender id, the last one in the list receives the
				// message.
				Node temp = null;

				// Locate the specified Node
				for( int j = 0; j < nodes.size(); j++)
					if( nodes.get( j).getID().equals( dm.getSender()))
						temp = nodes.get( j);

				// If the sender still exists, deposit the data message in the node
				// else drop the message
				if( temp != null)
				{
					temp.addtoDataQ( dm);

					sb=new StringBuffer();
					sb.append( "<data_deposit>\n");
					sb.append( "<time>" + time + "</time>\n");
					sb.append( "<id>" + dm.getID() + "</id>\n");
					sb.append( "<src>" + dm.getSender() + "</src>\n");
					sb.append( "<dst>" + dm.getReceiver() + "</dst>\n");
					sb.append( "</data_deposit>\n");
					xmlMessage.info( sb.toString());
					logger.info( "DataMessage " + dm + " deposited");

					setupLog.info( "env.generateMessage(\"" + dm.getSender() + "\", \"" + dm.getReceiver() + "\", " + time + ");\n");

					depositedMessages++;
				}
				else
				{
					logger.info( "Cannot send " + dm + " - " + dm.getSender() + " no longer present");

					sb=new StringBuffer();
					sb.append( "<data_defunct>\n");
					sb.append( "<time>" + time + "</time>\n");
					sb.append( "<id>" + dm.getID() + "</id>\n");
					sb.append( "</data_defunct>\n");
					xmlMessage.info( sb.toString());

					// Marks the matching status Defunct; ids are unique, so at most one record
					// changes.
					for( int j = 0; j < dataStatus.size(); j++)
					{
						StatInfo info = dataStatus.get(j);
						if( info.getID() == dm.getID())
							info.defunct();
					}
				}
			}
		}
	}

	/**
	 * Schedules a message between random nodes for a random round from 0 to runLength-1.
	 */
	public void generateMessage()
	{
		generateMessage( rand.nextInt( runLength));
	}

	public void generateMessage( int time)
	{
		// A sender needs a receiver other than itself.
		if( nodes.size() < 2)
			return;
		// Get the two Nodes
		int sender = rand.nextInt( nodes.size());
		// The do-while redraws the receiver until it differs from the sender, which ends because
		// at least two nodes exist.
		int receiver = 0;
		do
			receiver = rand.nextInt( nodes.size());
		while( receiver == sender);

		generateMessage( nodes.get( sender).getID(), nodes.get( receiver).getID(), time);
	}

	/**
	 * Creates a message and its status only when both ids name current nodes, and otherwise does
	 * nothing. It does not compare sender with receiver, and the search stops as soon as both are
	 * found.
	 */
	public void generateMessage( String sender, String receiver, int time)
	{
		boolean found_sender = false, found_receiver = false;
		Iterator i = nodes.iterator();
		// Ensure that both Nodes exist in the environment
		while( (found_sender == false || found_receiver == false) && i.hasNext())
		{
			Node temp = (Node) i.next();
			if( temp.getID().equals( sender))
				found_sender = true;
			if( temp.getID().equals( receiver))
				found_receiver = true;
		}

		if( found_sender && found_receiver)
		{
			// Generate the data message
			DataMessage dm = new DataMessage( sender, receiver, dmID, time);
			dataToSend.add( dm);

			// Add a message status
			StatInfo si = new StatInfo( sender, receiver, dmID, time);
			dataStatus.add( si);

			dmID++;
		}
	}

	/**
	 *  removeNode - remove a node from the environment
	 *
	 *  @param nodeID - String - Identification value of the Node to be removed
	 *  @return boolean  - Success/Failure recorded
	 */
	public boolean removeNode( String nodeID)
	{
		// Removes only the first node with that id and returns false when none matches. Its
		// messages still in dataToSend become defunct at their round.
		boolean found = false;
		Iterator i = nodes.iterator();
		while( found == false && i.hasNext())
		{
			Node temp = (Node) i.next();
			if( temp.getID().equals( nodeID))
			{
				i.remove();
				found = true;
			}
		}
		return found;
	}

	/**
	 *  moveNode - Move a node a set distance
	 *
	 *  @param nodeID - String - Identification value of the Node to be moved
	 *  @param x	  - int    - X direction distance of movement
	 *  @param y	  - int    - Y direction distance of movement
	 *  @return boolean  - Success/Failure recorded
	 */
	public boolean moveNode( String nodeID, int x, int y)
	{
		// Returns false when the id is absent or the move would reach size on either axis; with
		// size 100, a node at x 98 can move 1 but not 2.
		boolean moved = false;
		Iterator i = nodes.iterator();
		while( moved == false && i.hasNext())
		{
			Node temp = (Node) i.next();
			if( temp.getID().equals( nodeID))
			{
				// Ensure that the Node does not move past the far edges of the map
				Point location = temp.getLocation();
				if( location.getX() + x < size && location.getY() + y < size)
				{
					temp.move( x, y);
					moved = true;
				}
			}
		}
		return moved;
	}

	/**
	 * Sends at most one message per node per round. The head of each non-empty send queue is taken
	 * and the batch is shuffled. Each message is then copied into the receive queue of every other
	 * node within radius of its sender.
	 */
	private void distributeMessages()
	{
		int msgCount = 0;

		// For each Node in the environment
		Message messages[] = new Message[ nodes.size()];
		Node sender[] = new Node[ nodes.size()];

		logger.info( "DISTRIBUTION");

		// Collect each messages and the node that it was sent from
		for( int i = 0; i < nodes.size(); i++)
		{
			Node tempNode = nodes.get( i);
			if( !tempNode.sendQueueEmpty())
			{
				// Remove the message from the send queue of each node
				messages[ msgCount] = tempNode.removeFromSendQ();
				// Track the source node
				sender[ msgCount] = tempNode;
				msgCount++;
			}
		}

		// Randomize the order in which messages are sent
		for( int i = 0; i < msgCount; i++)
		{
			// Makes msgCount random pair swaps, applied to both arrays alike so each message stays
			// paired with its sender; a swap with a equal to b changes nothing.
			int a = rand.nextInt( msgCount);
			int b = rand.nextInt( msgCount);

			Message tempMsg = messages[a];
			messages[a] = messages[b];
			messages[b] = tempMsg;

			Node tempNode = sender[a];
			sender[a] = sender[b];
			sender[b] = tempNode;
		}

		// For each message remaining
		for( int i = 0; i < msgCount; i++)
		{
			Message tempMsg = messages[i];
			Node tempNode = sender[i];
			logger.info( tempNode + " sending " + tempMsg);
			// Put it in the receive queue of every node within range of the source
			for( int j = 0; j < nodes.size(); j++)
			{
				Node receiverNode = nodes.get( j);
				// Receiving node has a different address than the sending node
				// AND the receiving node is within range of the sending node
				if( receiverNode != tempNode && inRange( tempNode, receiverNode))
				{
					// Transmit the data message
					Message temp = (Message) tempMsg.clone();
					receiverNode.addToRecvQ( temp);

					logger.info( "\t" + receiverNode + " in range");
		
					// Check for successful delievery of data
					if( temp.getClass().getName().equals( "manet.DataMessage"))
					{
						// Reads from the original, which has the same id, receiver and time as the
						// clone.
						DataMessage tempDM = (DataMessage) tempMsg;
						if( receiverNode.getID().equals( tempDM.getReceiver()))
						{
							sb=new StringBuffer();
							sb.append( "<data_deliever>\n");
							sb.append( "<time>" + time + "</time>\n");
							sb.append( "<id>" + tempDM.getID() + "</id>\n");
							sb.append( "<dst>" + tempDM.getReceiver() + "</dst>");
							sb.append( "</data_deliever>\n");

							xmlMessage.info( sb.toString());
							logger.info( "DataMessage " + tempDM + " successfully delievered");
							for( int k = 0; k < dataStatus.size(); k++)
							{
								StatInfo temp2 = dataStatus.get(k);
								// Only the first copy the named receiver hears counts, and the status
								// keeps its round. Delay uses the message's own time: a message made
								// for round 3 and heard in round 7 adds 4.
								if( temp2.getID() == tempDM.getID() && temp2.delievered < 0)
								{
									delieveredMessages++;
									totalDelay += time - tempMsg.getTime();
									temp2.delievered( time);
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Per-message record: delievered stays -1 until the first delivery, and status starts as Lost,
	 * turning Delivered or Defunct.
	 */
	private class StatInfo
	{
		String source, destination;
		int id, deposited, delievered;
		String status;

		public StatInfo( String source, String destination, int id, int deposited)
		{
			this.source = source;
			this.destination = destination;
			this.deposited = deposited;
			this.delievered = -1;
			this.id = id;
			this.status = "Lost";
		}

		public int getID()
		{
			return this.id;
		}

		public void delievered( int time)
		{
			delievered = time;
			status = "Delivered";
		}
		
		public void defunct()
		{
			status = "Defunct";
		}

		public String toString()
		{
			return "[" + id + "] " + source + " -> " + destination + " : " + deposited + " -> " + delievered + " ; Status = " + status;
		}
	}

	/**
	 * Resets and runs each node in list order. It then logs the node's position, the head of its
	 * send queue without removing it, its routing table and its receive queue size.
	 */
	private void processNodes()
	{
		logger.info( "PROCESSING");
		for( int i = 0; i < nodes.size(); i++)
		{
			Node tempNode = nodes.get( i);
			tempNode.reset();
			tempNode.process();
			logger.info( "[Node " + tempNode.getID() + "]");

			xmlNode.info( "<node>\n" + "<id>" + tempNode.getID() + "</id>");
			xmlNode.info( "<x>" + (int) tempNode.getLocation().getX() + "</x>");
			xmlNode.info( "<y>" + (int) tempNode.getLocation().getY() + "</y>");

			Message msg = tempNode.peekSendQ();
			if( msg != null)
			{
				sb=new StringBuffer();
				sb.append( "<message_out>\n");
				sb.append( "<type>" + msg.getType() + "</type>\n");
				sb.append( "<src>" + msg.getSource() + "</src>\n");
				sb.append( "<dst>" + msg.getDestination() + "</dst>\n");
				sb.append( "<ttl>" + msg.getTTL() + "</ttl>\n");
				sb.append( "<info>" + msg.toString() + "</info>\n");
				sb.append( "</message_out>\n");
				xmlNode.info( sb.toString());
			}

			xmlNode.info( "<route_table>\n" + tempNode.getRoutingTable() + "</route_table>");

			xmlNode.info( "<recvQ_size>" + tempNode.receiveQSize() + "</recvQ_size>");
			xmlNode.info( "</node>\n");
		}
	}

	/**
	 * Moves each node speed cells in its direction. A node whose step would reach or pass an edge
	 * leaves the environment, except in JITTERY mode, where it is clamped to that edge.
	 */
	private void moveNodes()
	{
		logger.info( "MOVING");
		Iterator i = nodes.iterator();
		while( i.hasNext())
		{
			Node tempNode = (Node) i.next();
			// If Jittery, there is a 50% chance the movement will change
			if( movement == JITTERY && rand.nextDouble() > 0.5)
				tempNode.setMovement( rand.nextInt(4), rand.nextInt(4));

			String id = tempNode.getID();
			int speed = tempNode.getSpeed();
			Point location = tempNode.getLocation();

			Point newLocation = null;
			if( speed > 0)
			{
				// Direction 0 decreases y, 1 increases x, 2 increases y, 3 decreases x
				switch( tempNode.getDirection())
				{
				case 0:
					// The test is strictly above 0: at y 3 with speed 3 the node leaves, or under
					// JITTERY is set to y 0.
					if( location.getY() - speed > 0)
					{
						newLocation = tempNode.move( 0, -speed);
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")");
					}
					else if( movement != JITTERY)
					{
						// Removing through the iterator lets the current node be dropped inside
						// this loop without a ConcurrentModificationException.
						i.remove();
						logger.info( "Node " + id + " has left the environment");
					}
					else
					{
						tempNode.setLocation( (int) tempNode.getLocation().getX(), 0);
						newLocation = tempNode.getLocation();
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")");
					}
					break;
				case 1:
					// With size 100, x 97 and speed 3 give 100, which is not below size, so the
					// node leaves or, under JITTERY, is clamped to 99.
					if( (location.getX() + speed) < size)
					{
						newLocation = tempNode.move( speed, 0);
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")");
					}
					else if( movement != JITTERY)
					{
						i.remove();
						logger.info( "Node " + id + " has left the environment");
					}
					else
					{
						tempNode.setLocation( size - 1, (int) tempNode.getLocation().getY());
						newLocation = tempNode.getLocation();
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")"); 
					}
					break;
				case 2:
					if( (location.getY() + speed) < size)
					{
						newLocation = tempNode.move( 0, speed);
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")");
					}
					else if( movement != JITTERY)
					{
						i.remove();
						logger.info( "Node " + id + " has left the environment");
					}
					else
					{
						tempNode.setLocation( (int) tempNode.getLocation().getX(), size - 1);
						newLocation = tempNode.getLocation();
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")"); 
					}
					break;
				case 3:
					if( location.getX() - speed > 0)
					{
						newLocation = tempNode.move( -speed, 0);
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")");
					}
					else if( movement != JITTERY)
					{
						i.remove();
						logger.info( "Node " + id + " has left the environment");
					}
					else
					{
						tempNode.setLocation( 0, (int) tempNode.getLocation().getY());
						newLocation = tempNode.getLocation();
						logger.info( "Node " + id + " moved to (" + (int) newLocation.getX() + ", " + (int) newLocation.getY() + ")"); 
					}
					break;
				}
			}
		}
		// Arrivals and departures apply only outside JITTERY. Because insertingProb is 1, a new
		// node from nodeCreator is added every such round, so nodeCreator must not be null in
		// those modes.
		if( this.movement != JITTERY)
		{
			// Check to see if another node will enter the environment
			if( (rand.nextFloat() < insertingProb))
			{
				this.insertNode( nodeCreator.getNewNode());
			}
			// Check to see if a node will leave
			if( (rand.nextFloat() < removingProb))
			{
				// After that insertion nodes is never empty, so nextInt gets a positive bound; the
				// chosen node is dropped without the edge checks above.
				int nodeID = rand.nextInt( nodes.size());
				Node temp = nodes.remove( nodeID);
				logger.info( "Node " + temp + " being removed");
			}
		}
	}

	/**
	 * Current round of the shared clock; Message constructors call it to stamp new messages.
	 */
	public static int getTime()
	{
		return time;
	}

	private boolean validPoint( Point p)
	{
		return( p.getX() < size && p.getY() < size);
	}

	/**
	 * Uses Euclidean distance, inclusive of radius: with radius 5, nodes at (0,0) and (3,4) are
	 * exactly 5 apart and in range.
	 */
	private boolean inRange( Node m, Node n)
	{
		Point mLocation = m.getLocation();
		Point nLocation = n.getLocation();

		double distance = Math.sqrt( Math.pow(nLocation.getX() - mLocation.getX(), 2.0) + Math.pow(nLocation.getY() - mLocation.getY(), 2.0));
		return( distance <= radius);
	}

	/**
	 * Called once per round after moving, so nodes that left that round are not counted.
	 */
	private void tallyQ()
	{
		for( Node tempNode : nodes)
		{
			dataQSize += tempNode.dataQSize();
			recvQSize += tempNode.receiveQSize();
			sendQSize += tempNode.sendQSize();
		}
	}
}
