/*
 * Drives Environment end to end with FloodNode nodes and checks what a run leaves behind: the
 * printed statistics, the setup and message logs, and the Sim.java replay. run captures standard
 * output around runSimulation, so assertions can match exact lines of the statistics block.
 * lineRun builds one fixed four-node run that three tests share, so the statistics, the XML
 * message log and the replay are all checked against the same traffic.
 */
package manet;

import static org.junit.Assert.*;

import example.FloodNode;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Logger;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Runs from the repo root, where Environment reads manet/log.props and writes its logs.
 */
public class EnvironmentTest
{
	/**
	 * Runs env and returns what it printed, the Statistics block.
	 */
	private static String run( Environment env)
	{
		// The real stream is kept so the finally block can restore it even when runSimulation
		// throws; otherwise later tests would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true));
		try
		{
			env.runSimulation();
		}
		finally
		{
			System.setOut( out);
		}
		// The bytes are decoded with the platform default charset, which the ASCII texts asserted
		// here survive.
		return printed.toString();
	}

	/**
	 * a, b and c stand in a line, each exactly the radius from the next, so a reaches c only
	 * through b. d is out of everyone's range.
	 */
	private static String lineRun() throws InvalidLocationException
	{
		// The arguments are size, radius and round count, in the order the setup test reads back.
		// Each step is a 3-4-5 triangle, so a to b and b to c are 5 and a to c is 10. d at (9,0)
		// is 9 from a, about 7.2 from b and 8.5 from c.
		Environment env = new Environment( 10, 5, 4);
		env.insertNodes( new Node[] { new FloodNode( "a"), new FloodNode( "b"), new FloodNode( "c"), new FloodNode( "d")},
			new Point[] { new Point( 0, 0), new Point( 3, 4), new Point( 6, 8), new Point( 9, 0)});
		env.generateMessage( "a", "c", 0);
		env.generateMessage( "d", "a", 0);
		// The statistics test counts only two deposits, so this message to a name no node has is
		// not deposited.
		env.generateMessage( "a", "nobody", 1);
		return run( env);
	}

	private static boolean inside( Point p, int size)
	{
		// The half-open range matches Environment rejecting x equal to size.
		return p.x >= 0 && p.x < size && p.y >= 0 && p.y < size;
	}

	@Test
	public void newEnvironmentLogsItsSetup() throws Exception
	{
		new Environment( 12, 3, 7);
		// Environment writes this log in the working directory when it is constructed.
		String log = Files.readString( Path.of( "manet-node.log"));
		assertTrue( log, log.contains( "<setup><size>12</size><radius>3</radius><length>7</length></setup>"));
	}

	@Test
	public void nodesArePlacedInsideTheField() throws Exception
	{
		Environment env = new Environment( 10, 5, 1);
		Node placed = new FloodNode( "p");
		env.insertNode( placed, new Point( 9, 3));
		assertEquals( new Point( 9, 3), placed.getLocation());

		Node[] random = new Node[ 100];
		for( int i = 0; i < random.length; i++)
			random[i] = new FloodNode( "r" + i);
		// Single and batch random insertion are both checked against the same bounds.
		env.insertNode( random[0]);
		env.insertNodes( Arrays.copyOfRange( random, 1, random.length));
		for( Node n : random)
			assertTrue( n.getLocation().toString(), inside( n.getLocation(), 10));

		try
		{
			// With size 10 the valid coordinates are 0 to 9.
			env.insertNode( new FloodNode( "x"), new Point( 10, 0));
			fail( "x == size was accepted");
		}
		catch( InvalidLocationException e)
		{
		}
	}

	/**
	 * The timeout fails the test instead of hanging if a run never ends.
	 */
	@Test( timeout = 10000)
	public void floodReachesTheFarEndThroughTheMiddle() throws Exception
	{
		String stats = lineRun();
		assertTrue( stats, stats.contains( "Messages deposited: 2\nDelievered messages: 1\n"));
		// The first message is delivered in round 2 after its hop through b. The lost one shows
		// -1, and the average delay of 2 covers only the delivered message.
		assertTrue( stats, stats.contains( " [0] a -> c : 0 -> 2 ; Status = Delivered\n [1] d -> a : 0 -> -1 ; Status = Lost\nAverage delay: 2\n"));

		// z hears x, then y's forwarded copy: one delivery, in the first round.
		Environment env = new Environment( 10, 5, 3);
		env.insertNodes( new Node[] { new FloodNode( "x"), new FloodNode( "y"), new FloodNode( "z")},
			new Point[] { new Point( 0, 0), new Point( 1, 0), new Point( 2, 0)});
		env.generateMessage( "x", "z", 0);
		stats = run( env);
		// z is within radius of x, so delivery comes in round 1, and the second copy is not
		// counted again.
		assertTrue( stats, stats.contains( "Delievered messages: 1\n [0] x -> z : 0 -> 1 ; Status = Delivered\nAverage delay: 1\n"));

		// Random traffic with no node, or with one that has nobody to send to, queues nothing.
		env = new Environment( 10, 5, 1, Environment.STATIC, Environment.HIGH_VOLUME_MSG, false, null);
		// The first run has no nodes at all.
		run( env);
		env.insertNode( new FloodNode( "alone"));
		env.generateMessage( 0);
		// With one node there is no receiver, so no message is deposited.
		assertTrue( run( env).contains( "Messages deposited: 0\n"));
	}

	@Test
	public void removedSenderLeavesItsMessageDefunct() throws Exception
	{
		Environment env = new Environment( 10, 5, 2);
		env.insertNode( new FloodNode( "a"), new Point( 0, 0));
		env.insertNode( new FloodNode( "b"), new Point( 9, 9));
		env.generateMessage( "a", "b", 1);
		assertTrue( env.removeNode( "a"));
		// Moving b from (9,9) by one in x would reach x = 10, outside the field, so the move is
		// refused and b stays put.
		assertFalse( env.moveNode( "b", 1, 0));
		assertTrue( env.moveNode( "b", -1, 0));
		String stats = run( env);
		// The message to b was queued for round 1, but its sender was removed first, so it ends as
		// Defunct with -1.
		assertTrue( stats, stats.contains( "[0] a -> b : 1 -> -1 ; Status = Defunct"));
	}

	@Test
	public void movingRunsAddNodesAndJitteryNodesStayInside() throws Exception
	{
		int[] made = { 0};
		Creatable creator = new Creatable()
		{
			public Node getNewNode()
			{
				made[0]++;
				return new FloodNode( "new" + made[0]);
			}
		};
		run( new Environment( 10, 5, 6, Environment.HIGH_DYNAMIC, Environment.NO_MSG, false, creator));
		// The test expects one new node from the creator for each of the six rounds.
		assertEquals( 6, made[0]);

		// One round a run, so the node is looked at after every move.
		Environment env = new Environment( 5, 1, 1, Environment.JITTERY, Environment.NO_MSG, false, null);
		Node jittery = new FloodNode( "j");
		env.insertNode( jittery);
		for( int i = 0; i < 50; i++)
		{
			// Each run is a single round, so the check sees the node after every move.
			run( env);
			assertTrue( jittery.getLocation().toString(), inside( jittery.getLocation(), 5));
		}
	}

	@Test
	public void messageLogIsXmlWithDepositsAndDelivery() throws Exception
	{
		lineRun();
		// Closing the handlers makes them write their formatter's tail, and the parser needs that
		// tail to find a closed root element.
		for( Handler h : Logger.getLogger( "xml.manet.environment.message").getHandlers())
			h.close();
		Document log = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File( "manet-msg.log"));
		// Two deposits match the statistics of the same run.
		assertEquals( 2, log.getElementsByTagName( "data_deposit").getLength());
		// The deliver element's last child holds the receiver, c.
		assertEquals( "c", log.getElementsByTagName( "data_deliever").item( 0).getLastChild().getTextContent());
	}

	@Test
	public void replayCompilesAndHoldsTheRun() throws Exception
	{
		lineRun();
		String sim = Files.readString( Path.of( "Sim.java"));
		assertTrue( sim, sim.contains( "env.insertNode(new example.FloodNode(\"b\"), new Point(3,4));"));
		assertTrue( sim, sim.contains( "env.generateMessage(\"a\", \"c\", 0);"));
		// Zero from the compiler means Sim.java compiled against the main classes.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-cp", "target/classes", "-d", "target/sim", "Sim.java"));
	}
}
