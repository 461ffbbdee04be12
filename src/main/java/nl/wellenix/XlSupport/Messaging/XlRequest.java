/*
 * Runs one exchange with the server and returns a parser positioned on the reply.
 * postServiceRequest first serializes the whole request into memory, then POSTs those bytes, reads
 * the full answer into memory and only then parses it. Packing, transport and reply failures
 * therefore surface as different XlExceptions. The caller reads the reply element from the
 * returned parser.
 */
package nl.wellenix.XlSupport.Messaging;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * One exchange with the server. The request is POSTed as an XML document to
 * http://&lt;host&gt;/scripts/amwebconnector.dll/~messages&lt;service path with forward slashes&gt;/&lt;operation&gt;.
 * A 2xx answer holds the reply element; any other status holds
 * &lt;Exception&gt;&lt;ExceptionCode/&gt;&lt;ExceptionText/&gt;&lt;/Exception&gt; and becomes an XlException.
 */
public class XlRequest
{
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	private final XlConnection m_Connection;

	public XlRequest(XlConnection connection)
	{
		m_Connection = connection;
	}

	/**
	 * Returns a parser standing on the START_TAG of the reply element.
	 */
	public XmlPullParser postServiceRequest(IXlMessageRequest request, String servicePath, String operationName) throws XlException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(body, "UTF-8");
			serializer.startDocument("UTF-8", null);
			request.pack(serializer);
			serializer.endDocument();
		}
		catch (XlException x)
		{
			// An XlException from the request's own pack passes through as it is, not wrapped as
			// PackingFailed.
			throw x;
		}
		catch (Exception x)
		{
			throw new XlException(x, XlMessagingExceptions.PackingFailed);
		}

		String url = "http://" + m_Connection.getHostAddress() + "/scripts/amwebconnector.dll/~messages"
			+ servicePath.replace('\\', '/') + "/" + operationName;
		byte[] answer;
		int status;
		try
		{
			HttpURLConnection http = (HttpURLConnection)new URL(url).openConnection();
			http.setConnectTimeout(CONNECT_TIMEOUT);
			http.setReadTimeout(READ_TIMEOUT);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(body.toByteArray());
			out.close();
			status = http.getResponseCode();
			// For a non-2xx status the body comes from getErrorStream, which may be null. That
			// case becomes an empty answer so that the status is still reported.
			InputStream in = status >= 200 && status < 300 ? http.getInputStream() : http.getErrorStream();
			answer = in == null ? new byte[0] : readAll(in);
			http.disconnect();
		}
		catch (Exception x)
		{
			throw new XlException("ConnectionFailed", operationName, x.getMessage() != null ? x.getMessage() : x.toString());
		}

		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new ByteArrayInputStream(answer), "UTF-8");
			// Skips the prolog, comments and whitespace up to the first element. An answer with no
			// element ends at END_DOCUMENT.
			int eventType = parser.next();
			while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
				eventType = parser.next();
			if (status >= 200 && status < 300 && eventType == XmlPullParser.START_TAG)
				return parser;
			if (eventType != XmlPullParser.START_TAG || !parser.getName().equals("Exception"))
				throw new XlException("HttpError", operationName, "HTTP " + status);
			String code = "";
			String text = "";
			// Walks the children of Exception until its END_TAG. unpackAttribute and cleanupNode
			// each leave the parser on a child's END_TAG, so the next call moves past it.
			for (eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = parser.next())
				if (eventType == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals("ExceptionCode"))
						code = XlSerializationSupport.unpackAttribute(parser);
					else if (parser.getName().equals("ExceptionText"))
						text = XlSerializationSupport.unpackAttribute(parser);
					else
						XlSerializationSupport.cleanupNode(parser);
				}
			throw new XlException(code, operationName, text);
		}
		catch (XlException x)
		{
			throw x;
		}
		catch (Exception x)
		{
			// A failure status whose body is not well formed XML is reported as the HTTP status,
			// not as an unpacking error.
			if (status < 200 || status >= 300)
				throw new XlException("HttpError", operationName, "HTTP " + status);
			throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read reports the end of the stream; the stream is closed
		// once drained.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
