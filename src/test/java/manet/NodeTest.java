/*
 * Checks Node and DataMessage rules directly, without an Environment: the data queue's limit and
 * what clone returns.
 */
package manet;

import static org.junit.Assert.*;

import example.FloodNode;
import org.junit.Test;

public class NodeTest
{
	@Test
	public void dataQueueRefusesTheSixthMessage()
	{
		Node n = new FloodNode( "n");
		for( int i = 0; i < 5; i++)
			assertTrue( n.addtoDataQ( new Message()));
		// The sixth add returns false instead of throwing.
		assertFalse( n.addtoDataQ( new Message()));
	}

	@Test
	public void clonedDataMessageKeepsItsTypeAndFields()
	{
		DataMessage dm = new DataMessage( "a", "b", 7, 3);
		Object copy = dm.clone();
		assertEquals( DataMessage.class, copy.getClass());
		assertEquals( dm.toString(), copy.toString());
	}
}
