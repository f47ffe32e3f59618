package manet;

import java.util.logging.Handler;

/**
 * Writes each record's message as MANETFormatter does, inside one root element, so that a log
 * parses as one XML document once its handler is closed.
 */
public class MANETXMLFormatter extends MANETFormatter
{
	public String getHead( Handler h)
	{
		return "<?xml version=\"1.0\"?>\n<log>\n";
	}

	public String getTail( Handler h)
	{
		return "</log>\n";
	}
}
