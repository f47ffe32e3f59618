package manet;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each record's message exactly as it was logged, with nothing added. The setup log uses
 * it to write Sim.java, whose messages carry their own newlines.
 */
public class MANETFormatter extends Formatter
{
	public String format( LogRecord record)
	{
		return record.getMessage();
	}
}
