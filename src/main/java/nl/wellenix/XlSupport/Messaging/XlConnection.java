package nl.wellenix.XlSupport.Messaging;

/**
 * The server a request goes to, as host[:port] without a scheme.
 */
public class XlConnection
{
	private final String m_HostAddress;

	public XlConnection(String hostAddress)
	{
		m_HostAddress = hostAddress;
	}

	public String getHostAddress()
	{
		return m_HostAddress;
	}

	public XlRequest createRequest()
	{
		return new XlRequest(this);
	}
}
