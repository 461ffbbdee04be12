package nl.wellenix.XlSupport.Messaging;

/**
 * Base of the per-service request factories.
 */
public class XlInterface
{
	private final XlConnection m_Connection;

	/**
	 * The service path and class name are documentation only: each request sends its own path.
	 */
	public XlInterface(XlConnection connection, String servicePath, String className)
	{
		m_Connection = connection;
	}

	public XlConnection getConnection()
	{
		return m_Connection;
	}
}
