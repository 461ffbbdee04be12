package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's back-end, which cannot be had here: the stand-in server's data. It is read from
 * stubs/server/data/data.xml at every start and kept in memory, where the operations change it; nothing is written back.
 */
public class StubData
{
	/** The wire format of dates. */
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS";

	/**
	 * Codes of the client enums that may not exist yet; an existing nl.wellenix.TravelAlert enum wins (see code()).
	 */
	private static final Map<String, String> CODES = new HashMap<>();
	static
	{
		String[] codes = {
			"DocumentPropertyCompletionMode.OPTIONAL", "0", "DocumentPropertyCompletionMode.REQUIRED", "1",
			"DocumentPropertyCompletionMode.MANDATORY", "2", "DocumentTypeCompletionMode.NONE", "0",
			"DocumentTypeViewMode.STANDARD", "0", "FolderDocumentSortOrder.DOCUMENTNAME", "0",
			"FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME", "1", "FolderDocumentSortDirection.ASCENDING", "0",
			"FolderDocumentSortDirection.DESCENDING", "1", "FolderTypeListImageFormat.NONE", "0",
			"FolderTypeListImageFormat.CIRCLE", "1", "UserAssociationType.EMAILADDRESS", "0",
			"UserAssociationType.FACEBOOK", "1", "UserAssociationType.LINKEDIN", "2"};
		for (int i = 0; i < codes.length; i += 2)
			CODES.put(codes[i], codes[i + 1]);
	}

	/** A small mutable XML element: the data file, requests and replies are trees of these. */
	public static final class Node
	{
		public final String name;
		public String text = "";
		public final Map<String, String> attributes = new LinkedHashMap<>();
		public final List<Node> children = new ArrayList<>();

		public Node(String name)
		{
			this.name = name;
		}

		public Node(String name, String text)
		{
			this.name = name;
			this.text = text;
		}

		/** Adds and returns an empty child. */
		public Node add(String name)
		{
			Node node = new Node(name);
			children.add(node);
			return node;
		}

		/** Adds a field child holding value; a null value adds nothing. Returns this node. */
		public Node add(String name, Object value)
		{
			if (value != null)
				children.add(new Node(name, value.toString()));
			return this;
		}

		public Node child(String name)
		{
			for (Node node : children)
				if (node.name.equals(name))
					return node;
			return null;
		}

		public List<Node> all(String name)
		{
			List<Node> result = new ArrayList<>();
			for (Node node : children)
				if (node.name.equals(name))
					result.add(node);
			return result;
		}

		/** The text of the field child, or null when there is none. */
		public String get(String name)
		{
			Node node = child(name);
			return node == null ? null : node.text;
		}

		/** The text of the field child, with null and "" both given as null. */
		public String value(String name)
		{
			String value = get(name);
			return value == null || value.isEmpty() ? null : value;
		}

		/** The items of the list child (any element name), or none. */
		public List<Node> items(String listName)
		{
			Node list = child(listName);
			return list == null ? new ArrayList<>() : list.children;
		}

		public String attr(String name)
		{
			return attributes.get(name);
		}

		public String attr(String name, String fallback)
		{
			String value = attributes.get(name);
			return value == null ? fallback : value;
		}

		public void write(StringBuilder out)
		{
			out.append('<').append(name).append('>');
			if (children.isEmpty())
				escape(out, text);
			for (Node child : children)
				child.write(out);
			out.append("</").append(name).append('>');
		}

		public String toXml()
		{
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			write(out);
			return out.toString();
		}

		private static void escape(StringBuilder out, String text)
		{
			for (char c : text.toCharArray())
			{
				if (c == '<')
					out.append("&lt;");
				else if (c == '>')
					out.append("&gt;");
				else if (c == '&')
					out.append("&amp;");
				else
					out.append(c);
			}
		}

		/**
		 * Parses an XML document: elements, attributes, text, CDATA and the predefined and numeric entities; the
		 * prolog, comments and processing instructions are skipped. Text of an element with child elements is dropped.
		 * (Own code: javax.xml.parsers resolves to android-all's copy on the test class path of exec:java.)
		 */
		public static Node read(byte[] xml)
		{
			String text = new String(xml, StandardCharsets.UTF_8);
			int[] at = { 0 };
			while (true)
			{
				at[0] = text.indexOf('<', at[0]);
				if (at[0] < 0)
					throw new IllegalArgumentException("no root element");
				if (text.startsWith("<?", at[0]) || text.startsWith("<!", at[0]))
					skipMarkup(text, at);
				else
					return element(text, at);
			}
		}

		private static void skipMarkup(String text, int[] at)
		{
			String end = text.startsWith("<!--", at[0]) ? "-->" : text.startsWith("<?", at[0]) ? "?>" : ">";
			int close = text.indexOf(end, at[0]);
			if (close < 0)
				throw new IllegalArgumentException("unclosed markup at " + at[0]);
			at[0] = close + end.length();
		}

		private static Node element(String text, int[] at)
		{
			int i = at[0] + 1;
			int nameEnd = i;
			while (nameEnd < text.length() && " \t\r\n/>".indexOf(text.charAt(nameEnd)) < 0)
				nameEnd++;
			Node node = new Node(text.substring(i, nameEnd));
			i = nameEnd;
			while (true)
			{
				while (Character.isWhitespace(text.charAt(i)))
					i++;
				if (text.startsWith("/>", i))
				{
					at[0] = i + 2;
					return node;
				}
				if (text.charAt(i) == '>')
					break;
				int equals = text.indexOf('=', i);
				String name = text.substring(i, equals).trim();
				int quote = equals + 1;
				while (Character.isWhitespace(text.charAt(quote)))
					quote++;
				int close = text.indexOf(text.charAt(quote), quote + 1);
				node.attributes.put(name, decode(text.substring(quote + 1, close)));
				i = close + 1;
			}
			i++;
			StringBuilder content = new StringBuilder();
			while (true)
			{
				int lt = text.indexOf('<', i);
				if (lt < 0)
					throw new IllegalArgumentException("unclosed element " + node.name);
				content.append(decode(text.substring(i, lt)));
				if (text.startsWith("</", lt))
				{
					at[0] = text.indexOf('>', lt) + 1;
					node.text = node.children.isEmpty() ? content.toString() : "";
					return node;
				}
				if (text.startsWith("<![CDATA[", lt))
				{
					int end = text.indexOf("]]>", lt);
					content.append(text, lt + 9, end);
					i = end + 3;
				}
				else if (text.startsWith("<!", lt) || text.startsWith("<?", lt))
				{
					at[0] = lt;
					skipMarkup(text, at);
					i = at[0];
				}
				else
				{
					at[0] = lt;
					node.children.add(element(text, at));
					i = at[0];
				}
			}
		}

		private static String decode(String text)
		{
			if (text.indexOf('&') < 0)
				return text;
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < text.length(); i++)
			{
				int semicolon = text.indexOf(';', i);
				if (text.charAt(i) != '&' || semicolon < 0)
				{
					out.append(text.charAt(i));
					continue;
				}
				String entity = text.substring(i + 1, semicolon);
				if (entity.startsWith("#x"))
					out.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
				else if (entity.startsWith("#"))
					out.appendCodePoint(Integer.parseInt(entity.substring(1)));
				else
					out.append(entity.equals("lt") ? "<" : entity.equals("gt") ? ">" : entity.equals("amp") ? "&" : entity.equals("quot") ? "\"" : "'");
				i = semicolon;
			}
			return out.toString();
		}
	}

	/** A user account; anonymous users have no e-mail address and no password. */
	public static final class User
	{
		public final String code;
		public String eMailAddress;
		public String password;
		public String givenName = "";
		public String familyName = "";
		public String pictureId;
		public final List<String[]> associations = new ArrayList<>();	// {type name, token}
		public Node sheet = new Node("Sheet");
		public long sheetVersion = 1;

		User(String code)
		{
			this.code = code;
		}

		public String displayName()
		{
			String name = (givenName + " " + familyName).trim();
			if (!name.isEmpty())
				return name;
			return eMailAddress != null ? eMailAddress : "Anoniem";
		}
	}

	/** A folder document object: its values are nodes named after their property code, nested for nested values. */
	public static final class DataObject
	{
		public final String id;
		public String rule;
		public String documentId;
		public String parentId;
		public String folderId;
		public String created;
		public boolean readOnly;
		public List<String> tags = new ArrayList<>();
		public String owner;
		public long version = 1;
		public Double latitude;
		public Double longitude;
		public final List<Node> values = new ArrayList<>();

		DataObject(String id)
		{
			this.id = id;
		}

		public Node value(String code)
		{
			for (Node value : values)
				if (value.name.equals(code))
					return value;
			return null;
		}

		public String text(String code)
		{
			Node value = value(code);
			return value == null ? "" : value.text;
		}

		/** Sets the value of code, replacing its text and nested values. */
		public void put(Node value)
		{
			Node old = value(value.name);
			if (old != null)
				values.set(values.indexOf(old), value);
			else
				values.add(value);
		}
	}

	public final Node organisation;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, String> devices = new HashMap<>();	// device code -> user code
	public final Map<String, String> pushTokens = new HashMap<>();	// device code -> push token
	public final Map<String, Set<String>> reads = new HashMap<>();	// reader -> read folder document ids
	public final List<String[]> mails = new ArrayList<>();	// {address, text} of the mails the server "sent"
	public final List<Node> uploads = new ArrayList<>();	// the traces and locations that devices uploaded, each with its user and device
	public final Node rootFolder;
	public final Map<String, Node> folders = new LinkedHashMap<>();
	public final Map<String, Node> documents = new LinkedHashMap<>();
	public final Map<String, String> documentFolders = new HashMap<>();
	public final List<Node> tagCategories;
	public final List<Node> places;
	public final Map<String, Node> rules = new LinkedHashMap<>();
	public final Map<String, DataObject> objects = new LinkedHashMap<>();
	public final Map<String, Node> shares = new LinkedHashMap<>();
	public final Map<String, byte[]> media = new HashMap<>();	// media id -> bytes
	public final Map<String, String> mediaTypes = new HashMap<>();
	public final File mediaFolder;
	private int m_NextUser = 1;

	public StubData(File dataFolder) throws Exception
	{
		Node data = Node.read(Files.readAllBytes(new File(dataFolder, "data.xml").toPath()));
		mediaFolder = new File(dataFolder, "media");
		organisation = data.child("Organisation");
		for (Node node : data.items("Users"))
		{
			User user = new User(node.attr("Code"));
			user.eMailAddress = node.attr("EMailAddress");
			user.password = node.attr("Password");
			user.givenName = node.attr("GivenName", "");
			user.familyName = node.attr("FamilyName", "");
			user.pictureId = node.attr("PictureId");
			for (Node association : node.all("Association"))
				user.associations.add(new String[] { association.attr("Type"), association.attr("Token") });
			if (node.child("Sheet") != null)
				user.sheet = valuesOf(node.child("Sheet"));
			users.put(user.code, user);
			m_NextUser++;
		}
		places = data.items("Places");
		tagCategories = data.items("TagCategories");
		for (Node item : data.items("Media"))
		{
			media.put(item.attr("Id"), readMedia(item.attr("File")));
			mediaTypes.put(item.attr("Id"), contentType(item.attr("File")));
		}
		rootFolder = data.child("Folder");
		indexFolder(rootFolder);
		for (Node rule : data.items("Rules"))
			rules.put(rule.attr("Code"), rule);
		for (Node node : data.items("Objects"))
		{
			DataObject object = new DataObject(node.attr("Id"));
			object.rule = node.attr("Rule");
			object.documentId = node.attr("Document");
			object.parentId = node.attr("Parent");
			object.created = node.attr("Created", now());
			object.readOnly = "true".equals(node.attr("ReadOnly"));
			object.tags = split(node.attr("Tags"));
			object.folderId = node.attr("Folder", documentFolders.get(object.documentId));
			object.values.addAll(valuesOf(node).children);
			objects.put(object.id, object);
		}
		for (Node share : data.items("Shares"))
			shares.put(share.attr("Id"), share);
	}

	/** Turns a data-file value tree (element name or Code attribute = property code) into value nodes. */
	private static Node valuesOf(Node node)
	{
		Node result = new Node(node.attr("Code", node.name), node.text.trim());
		for (Node child : node.children)
			result.children.add(valuesOf(child));
		return result;
	}

	private void indexFolder(Node folder)
	{
		folders.put(folder.attr("Id"), folder);
		for (Node document : folder.all("Document"))
		{
			documents.put(document.attr("Id"), document);
			documentFolders.put(document.attr("Id"), folder.attr("Id"));
		}
		for (Node child : folder.all("Folder"))
			indexFolder(child);
	}

	byte[] readMedia(String file) throws Exception
	{
		return Files.readAllBytes(new File(mediaFolder, file).toPath());
	}

	/** The content type of a media file, from its name. */
	public static String contentType(String name)
	{
		String lower = name.toLowerCase();
		if (lower.endsWith(".png"))
			return "image/png";
		if (lower.endsWith(".jpg"))
			return "image/jpeg";
		if (lower.endsWith(".wav"))
			return "audio/wav";
		if (lower.endsWith(".mp4"))
			return "video/mp4";
		if (lower.endsWith(".txt"))
			return "text/plain; charset=UTF-8";
		return "application/octet-stream";
	}

	// Users and devices

	public synchronized User newUser()
	{
		User user = new User(String.format("U%07d", m_NextUser++));
		users.put(user.code, user);
		return user;
	}

	public synchronized User userByEMail(String eMailAddress)
	{
		for (User user : users.values())
			if (user.eMailAddress != null && user.eMailAddress.equalsIgnoreCase(eMailAddress))
				return user;
		return null;
	}

	/** The user the device is linked to, or null. */
	public synchronized User userOfDevice(String deviceCode)
	{
		String code = deviceCode == null ? null : devices.get(deviceCode);
		return code == null ? null : users.get(code);
	}

	/** Who reads and owns things for a request: the device's user, else the device itself. */
	public synchronized String reader(Node request)
	{
		User user = userOfDevice(request.get("DeviceCode"));
		return user != null ? user.code : "device:" + request.get("DeviceCode");
	}

	public synchronized Set<String> readsOf(String reader)
	{
		return reads.computeIfAbsent(reader, key -> new HashSet<>());
	}

	// Helpers

	public static String now()
	{
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static String newId()
	{
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	public static List<String> split(String list)
	{
		List<String> result = new ArrayList<>();
		if (list != null)
			for (String part : list.split(","))
				if (!part.trim().isEmpty())
					result.add(part.trim());
		return result;
	}

	/** Ids compare without braces and case, as the app strips braces in some URLs. */
	public static boolean sameId(String a, String b)
	{
		return a != null && b != null && a.replace("{", "").replace("}", "").equalsIgnoreCase(b.replace("{", "").replace("}", ""));
	}

	/**
	 * The decimal code of an enum constant given by name: the nl.wellenix.TravelAlert enum's own code when that
	 * enum and constant exist, else the code of the table above.
	 */
	public static String code(String enumName, String constant)
	{
		try
		{
			Class<?> type = Class.forName("nl.wellenix.TravelAlert." + enumName);
			for (Object value : type.getEnumConstants())
				if (((Enum<?>)value).name().equals(constant))
					return type.getMethod("getValue").invoke(value).toString();
		}
		catch (Exception | LinkageError x)
		{
			// not in the build yet: the table below
		}
		String code = CODES.get(enumName + "." + constant);
		if (code == null)
			throw new IllegalArgumentException("No code for " + enumName + "." + constant);
		return code;
	}
}
