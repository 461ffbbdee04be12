package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import stubs.server.StubData.Node;

/**
 * Stands in for the app's back-end, which cannot be had here: a small HTTP server on 127.0.0.1 that answers the
 * protocol of XlRequest (README, "Protocol") from the data of stubs/server/data, and serves the Documents GETs
 * (media, binaries, shared files and document content, README "Document content").
 * <p>
 * Started by {@link #main} (port from the first argument, else -Dstubserver.port, else 8088) or in process by
 * {@link #start(int)} and {@link #stop()}. It is a plain socket server because the app's download URLs hold raw
 * braces and backslashes, which com.sun.net.httpserver refuses.
 */
public class StubServer
{
	public static final int DEFAULT_PORT = 8088;
	private static final String MESSAGES = "/scripts/amwebconnector.dll/~messages/";
	private static final String DOCUMENTS = "/scripts/amwebconnector.dll/~services/Documents";

	/** A refused request: answered with an error status and the Exception envelope. */
	public static class Failure extends RuntimeException
	{
		final int status;
		final String code;

		public Failure(int status, String code, String text)
		{
			super(text);
			this.status = status;
			this.code = code;
		}
	}

	private static final class Response
	{
		final int status;
		final String contentType;
		final byte[] body;

		Response(int status, String contentType, byte[] body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private final StubData m_Data;
	private final ServerSocket m_Socket;
	private final ExecutorService m_Workers;
	private final boolean m_Log;

	private StubServer(int port, File dataFolder, boolean log) throws Exception
	{
		m_Data = new StubData(dataFolder);
		m_Log = log;
		m_Socket = new ServerSocket();
		m_Socket.setReuseAddress(true);
		m_Socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		m_Workers = Executors.newFixedThreadPool(8, runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		Thread acceptor = new Thread(this::acceptLoop, "stub-server-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on 127.0.0.1 with fresh data; port 0 takes a free port (see {@link #getPort()}). */
	public static StubServer start(int port) throws Exception
	{
		return new StubServer(port, dataFolder(), Boolean.getBoolean("stubserver.log"));
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
		StubServer server = new StubServer(port, dataFolder(), true);
		System.out.println("Stand-in server on http://" + server.getHostAddress() + " (data " + server.m_Data.mediaFolder.getParent() + ")");
		Thread.currentThread().join();
	}

	public int getPort()
	{
		return m_Socket.getLocalPort();
	}

	/** host:port, as the app's server setting takes it. */
	public String getHostAddress()
	{
		return "127.0.0.1:" + getPort();
	}

	/** The live data, for tests that look at what the app wrote. */
	public StubData getData()
	{
		return m_Data;
	}

	public void stop()
	{
		try
		{
			m_Socket.close();
		}
		catch (IOException x)
		{
			// closed already
		}
		m_Workers.shutdownNow();
	}

	/** -Dstubserver.data, else stubs/server/data found from the working directory upwards. */
	private static File dataFolder()
	{
		String setting = System.getProperty("stubserver.data");
		if (setting != null)
			return new File(setting);
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile())
		{
			File candidate = new File(dir, "stubs/server/data");
			if (new File(candidate, "data.xml").isFile())
				return candidate;
		}
		throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data");
	}

	// HTTP

	private void acceptLoop()
	{
		while (!m_Socket.isClosed())
		{
			try
			{
				Socket socket = m_Socket.accept();
				try
				{
					m_Workers.execute(() -> serve(socket));
				}
				catch (RejectedExecutionException x)
				{
					socket.close();	// stopped: the caller gets a closed connection, not a wait for its read timeout
				}
			}
			catch (Exception x)
			{
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty())
				return;
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new LinkedHashMap<>();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
			{
				int colon = line.indexOf(':');
				if (colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			byte[] body = readBody(in, headers);
			Response response = handle(parts[0], parts.length > 1 ? parts[1] : "/", body);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + response.status + " " + (response.status < 300 ? "OK" : "Error") + "\r\nContent-Type: "
				+ response.contentType + "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
			out.write(response.body);
			out.flush();
		}
		catch (Exception x)
		{
			if (m_Log)
				System.out.println("connection failed: " + x);
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException
	{
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding")))
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0; size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16))
			{
				body.write(in.readNBytes(size));
				readLine(in);
			}
			while (true)
			{
				String trailer = readLine(in);
				if (trailer == null || trailer.isEmpty())
					break;
			}
			return body.toByteArray();
		}
		String length = headers.get("content-length");
		return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
	}

	private Response handle(String method, String target, byte[] body)
	{
		int question = target.indexOf('?');
		String path = question < 0 ? target : target.substring(0, question);
		String query = question < 0 ? "" : target.substring(question + 1);
		String label = method + " " + path;
		Response response;
		try
		{
			if (method.equals("POST") && path.startsWith(MESSAGES))
			{
				String[] segments = path.substring(MESSAGES.length()).split("/");
				String operation = segments[segments.length - 1];
				String service = segments.length > 1 ? segments[segments.length - 2] : "";
				service = service.substring(service.lastIndexOf('.') + 1);
				label = "POST " + service + "." + operation;
				Node request;
				try
				{
					request = Node.read(body);
				}
				catch (Exception x)
				{
					throw new Failure(400, "InvalidRequest", "The request is not an XML document: " + x.getMessage());
				}
				Node reply;
				synchronized (m_Data)
				{
					reply = dispatch(service, operation, request);
				}
				if (reply == null)
					throw new Failure(404, "UnknownOperation", "No operation " + service + "." + operation);
				response = new Response(200, "text/xml; charset=UTF-8", reply.toXml().getBytes(StandardCharsets.UTF_8));
			}
			else if (method.equals("GET") && (path.equals(DOCUMENTS) || path.equals(DOCUMENTS + "/")))
				response = documents(parseQuery(query));
			else if (method.equals("GET") && path.equals("/"))
				// The app's connectivity check (its setting internet_check_url points here) wants a 200.
				response = new Response(200, "text/plain; charset=UTF-8", "online".getBytes(StandardCharsets.UTF_8));
			else
				throw new Failure(404, "NotFound", "Nothing at " + path);
		}
		catch (Failure failure)
		{
			boolean plain = "http".equals(parseQuery(query).get("exception-mode")) && method.equals("GET");
			response = plain ? new Response(failure.status, "text/plain; charset=UTF-8", failure.getMessage().getBytes(StandardCharsets.UTF_8))
				: new Response(failure.status, "text/xml; charset=UTF-8", envelope(failure.code, failure.getMessage()));
		}
		catch (RuntimeException x)
		{
			x.printStackTrace();
			response = new Response(500, "text/xml; charset=UTF-8", envelope("ServerError", x.toString()));
		}
		if (m_Log)
			System.out.println(label + " -> " + response.status);
		return response;
	}

	private static byte[] envelope(String code, String text)
	{
		return new Node("Exception").add("ExceptionCode", code).add("ExceptionText", text).toXml().getBytes(StandardCharsets.UTF_8);
	}

	private Node dispatch(String service, String operation, Node request)
	{
		switch (service)
		{
			case "ApplicationControl":
			case "OrganisationControl":
			case "GeocodingControl":
				return StubAccounts.handle(m_Data, service, operation, request);
			case "FolderControl":
			case "FolderDocumentControl":
				return StubFolders.handle(m_Data, service, operation, request);
			case "FolderDocumentObjectControl":
				return StubObjects.handle(m_Data, operation, request);
			default:
				return null;
		}
	}

	/** Query parameters, URL-decoded once; parameters without a value and empty pieces ("?&x=1") are skipped. */
	private static Map<String, String> parseQuery(String query)
	{
		Map<String, String> result = new LinkedHashMap<>();
		for (String piece : query.split("&"))
		{
			int equals = piece.indexOf('=');
			if (equals > 0)
				result.put(URLDecoder.decode(piece.substring(0, equals), StandardCharsets.UTF_8),
					URLDecoder.decode(piece.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	// The Documents GET endpoint

	private Response documents(Map<String, String> query)
	{
		synchronized (m_Data)
		{
			if (query.containsKey("FolderDocumentId"))
			{
				Node content = StubFolders.documentContent(m_Data, query.get("FolderDocumentId"), query.get("DeviceCode"));
				return new Response(200, "text/xml; charset=UTF-8", content.toXml().getBytes(StandardCharsets.UTF_8));
			}
			if (query.containsKey("ItemPath"))
			{
				byte[] file = StubFolders.fileData(m_Data, query.get("FolderDocumentObjectId"), query.get("ItemPath").replace("%25", "%"));
				return new Response(200, StubData.contentType(query.get("ItemPath")), file);
			}
			String[] keys = { "DocumentElementId", "DocumentElementAudioId", "DocumentElementVideoId", "DocumentTopicBackgroundImageId",
				"UserPictureId", "DocumentElementGraphId", "FolderDocumentObjectId" };
			for (String key : keys)
			{
				String id = query.get(key);
				if (id == null)
					continue;
				for (Map.Entry<String, byte[]> item : m_Data.media.entrySet())
					if (StubData.sameId(item.getKey(), id))
						return new Response(200, m_Data.mediaTypes.get(item.getKey()), item.getValue());
				throw new Failure(404, "NotFound", "No media with " + key + " " + id);
			}
			throw new Failure(400, "MissingValue", "No FolderDocumentId, ItemPath or media id given");
		}
	}
}
