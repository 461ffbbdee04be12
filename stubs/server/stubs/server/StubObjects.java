package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import stubs.server.StubData.DataObject;
import stubs.server.StubData.Node;
import stubs.server.StubData.User;
import stubs.server.StubServer.Failure;

/**
 * Stands in for the app's back-end, which cannot be had here: the FolderDocumentObjectControl operations (folder
 * document objects selected by rule, read, written, created and deleted; user property sheets; search lookups).
 */
class StubObjects
{
	/**
	 * Request values that are not stored: they tell where an object sits, or (FolderDocumentObjects) the server
	 * computes them from the children.
	 */
	private static final List<String> NOT_STORED = List.of("FolderDocumentObjectParentId", "FolderDocumentObjectParents", "FolderDocumentObjects");

	static Node handle(StubData data, String operation, Node request)
	{
		Node reply = new Node(operation + "Reply");
		switch (operation)
		{
			case "QueryByRule":
			{
				Node rule = rule(data, request);
				List<DataObject> found = select(data, request, rule.attr("Code"));
				reply.add("AvailableRowCount", found.size()).add("IsReadOnly", "true".equals(rule.attr("ReadOnly")));
				Node list = reply.add("FolderDocumentObjects");
				for (DataObject object : StubFolders.page(found, request))
					object(data, list, object, rule);
				return reply;
			}
			case "Query":
			{
				String folderId = StubAccounts.required(request, "FolderId");
				List<DataObject> found = new ArrayList<>();
				for (DataObject object : data.objects.values())
					if (folderId.equals(object.folderId))
						found.add(object);
				found.sort(Comparator.comparing(object -> object.created));
				reply.add("AvailableRowCount", found.size());
				Node list = reply.add("FolderDocumentObjects");
				for (DataObject object : StubFolders.page(found, request))
					object(data, list, object, data.rules.get(object.rule));
				return reply;
			}
			case "Get":
			{
				DataObject object = find(data, request);
				values(reply, "DocumentPropertyValues", withChildren(data, object));
				return reply.add("FolderDocumentObjectVersionNumber", object.version);
			}
			case "GetInfo":
			{
				DataObject object = find(data, request);
				Node document = object.documentId == null ? null : data.documents.get(object.documentId);
				return reply.add("DocumentVersionNumber", document == null ? null : document.attr("Version", "1"))
					.add("FolderDocumentObjectVersionNumber", object.version).add("FolderId", object.folderId != null ? object.folderId : data.rootFolder.attr("Id"));
			}
			case "Set":
			{
				DataObject object = find(data, request);
				if (readOnly(data, object))
					throw new Failure(403, "ObjectIsReadOnly", "Object " + object.id + " cannot be changed");
				for (Node value : valuesOf(request.items("DocumentPropertyValues")))
					if (!NOT_STORED.contains(value.name))
						object.put(storeBinary(data, object, value));
				object.version++;
				return reply.add("FolderDocumentObjectId", object.id).add("FolderDocumentObjectVersionNumber", object.version);
			}
			case "Create":
			{
				Node document = data.documents.get(StubAccounts.required(request, "FolderDocumentId"));
				if (document == null)
					throw new Failure(404, "DocumentNotFound", "No document " + request.get("FolderDocumentId"));
				DataObject object = new DataObject(StubData.newId());
				object.documentId = document.attr("Id");
				object.rule = data.rules.containsKey(request.get("RuleCode")) ? request.get("RuleCode") : document.attr("Rule");
				object.folderId = request.value("FolderId") != null ? request.get("FolderId") : data.documentFolders.get(object.documentId);
				object.created = StubData.now();
				object.owner = data.reader(request);
				if (request.value("LocationLatitude") != null && request.value("LocationLongitude") != null)
				{
					object.latitude = Double.valueOf(request.get("LocationLatitude"));
					object.longitude = Double.valueOf(request.get("LocationLongitude"));
				}
				for (Node value : valuesOf(request.items("DocumentPropertyValues")))
				{
					if (value.name.equals("FolderDocumentObjectParentId"))
						object.parentId = value.text;
					else if (!NOT_STORED.contains(value.name))
						object.put(storeBinary(data, object, value));
				}
				for (Node property : document.all("Property"))
					if (property.attr("Value") != null && object.value(property.attr("Code")) == null)
						object.values.add(new Node(property.attr("Code"), property.attr("Value")));
				Node objectRule = data.rules.get(object.rule);
				if (objectRule != null && objectRule.attr("IdProperty") != null && object.value(objectRule.attr("IdProperty")) == null)
					object.values.add(new Node(objectRule.attr("IdProperty"), object.id));
				data.objects.put(object.id, object);
				return reply.add("FolderDocumentObjectId", object.id);
			}
			case "Delete":
			{
				DataObject object = find(data, request);
				if (readOnly(data, object))
					throw new Failure(403, "ObjectIsReadOnly", "Object " + object.id + " cannot be deleted");
				delete(data, object.id);
				return reply;
			}
			case "ObtainUserDocumentObjects":
			{
				String reader = data.reader(request);
				Node list = reply.add("UserDocumentObjects");
				for (Node asked : request.items("UserDocumentObjects"))
				{
					String objectId = null;
					for (DataObject object : data.objects.values())
						if (reader.equals(object.owner) && object.documentId != null && object.documentId.equals(asked.get("FolderDocumentId")))
							objectId = object.id;
					list.add("UserDocumentObject").add("FolderDocumentId", asked.get("FolderDocumentId")).add("FolderDocumentObjectId", objectId);
				}
				return reply;
			}
			case "GetUserPropertySheet":
			{
				User user = sheetUser(data, request);
				values(reply, "DocumentPropertyValues", user.sheet.children);
				return reply.add("FolderDocumentObjectId", "{SHEET-" + user.code + "}").add("FolderDocumentObjectVersionNumber", user.sheetVersion);
			}
			case "SetUserPropertySheet":
			{
				User user = sheetUser(data, request);
				for (Node value : valuesOf(request.items("DocumentPropertyValues")))
				{
					Node old = user.sheet.child(value.name);
					if (old != null)
						user.sheet.children.set(user.sheet.children.indexOf(old), value);
					else
						user.sheet.children.add(value);
				}
				user.sheetVersion++;
				return reply;
			}
			case "Refresh":
			{
				// The values as the server would store them: the ones sent, completed with the document's defaults
				List<Node> values = valuesOf(request.items("DocumentPropertyValues"));
				Node document = data.documents.get(request.get("FolderDocumentId"));
				if (document != null)
					for (Node property : document.all("Property"))
						if (property.attr("Value") != null && values.stream().noneMatch(value -> value.name.equals(property.attr("Code"))))
							values.add(new Node(property.attr("Code"), property.attr("Value")));
				values(reply, "DocumentPropertyValues", values);
				return reply;
			}
			case "QuerySearchValuesByRule":
			{
				String code = StubAccounts.required(request, "DocumentPropertyCode");
				TreeSet<Long> found = new TreeSet<>();
				for (DataObject object : select(data, request, rule(data, request).attr("Code")))
					if (object.text(code).matches("-?\\d+"))
						found.add(Long.valueOf(object.text(code)));
				Node list = reply.add("SearchValues");
				for (Long value : found)
					list.add("SearchValue").add("SearchValue", value);
				return reply;
			}
			case "QuerySearchItemsByRule":
			{
				Node rule = rule(data, request);
				String text = request.value("ItemSearchText") == null ? "" : request.get("ItemSearchText").toLowerCase(Locale.ROOT);
				Node list = reply.add("SearchItems");
				for (DataObject object : select(data, request, rule.attr("Code")))
					if (name(object, rule).toLowerCase(Locale.ROOT).contains(text))
						list.add("SearchItem").add("SearchItemId", object.id).add("SearchItemName", name(object, rule));
				return reply;
			}
			case "QuerySearchWordsByRule":
			{
				Node rule = rule(data, request);
				String text = request.value("ItemSearchText") == null ? "" : request.get("ItemSearchText").toLowerCase(Locale.ROOT);
				TreeSet<String> words = new TreeSet<>();
				for (DataObject object : select(data, request, rule.attr("Code")))
					for (String word : name(object, rule).split("[^\\p{L}\\p{N}]+"))
						if (!word.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(text))
							words.add(word);
				Node list = reply.add("ItemSearchWords");
				for (String word : words)
					list.add("ItemSearchWord").add("ItemSearchWord", word);
				return reply;
			}
			case "ReadSearchItemByRule":
			{
				Node rule = rule(data, request);
				DataObject object = data.objects.get(StubAccounts.required(request, "SearchItemId"));
				if (object == null || !rule.attr("Code").equals(object.rule))
					throw new Failure(404, "SearchItemNotFound", "No item " + request.get("SearchItemId") + " of rule " + rule.attr("Code"));
				reply.add("SearchItem").add("SearchItemId", object.id).add("SearchItemName", name(object, rule));
				return reply;
			}
			default:
				return null;
		}
	}

	private static Node rule(StubData data, Node request)
	{
		Node rule = data.rules.get(StubAccounts.required(request, "RuleCode"));
		if (rule == null)
			throw new Failure(404, "RuleNotFound", "No rule " + request.get("RuleCode"));
		return rule;
	}

	private static String name(DataObject object, Node rule)
	{
		return object.text(rule.attr("NameProperty", ""));
	}

	/**
	 * The objects of the rule that match the request's Properties and FilterDocumentTags, in the rule's order (its
	 * SortBy value, or the create time for FolderDocumentObjectCreateTime).
	 * FolderDocumentObjectId selects the children of that object; DateFrom and DateTo bound the rule's date
	 * property; any other property code filters on the object value of that code when the rule's objects have it.
	 */
	private static List<DataObject> select(StubData data, Node request, String ruleCode)
	{
		Node rule = data.rules.get(ruleCode);
		List<DataObject> ofRule = new ArrayList<>();
		for (DataObject object : data.objects.values())
			if (ruleCode.equals(object.rule))
				ofRule.add(object);
		List<String> tags = new ArrayList<>();
		for (Node tag : request.items("FilterDocumentTags"))
			tags.add(tag.get("DocumentTagId"));
		List<DataObject> found = new ArrayList<>();
		for (DataObject object : ofRule)
		{
			boolean match = tags.isEmpty() || object.tags.stream().anyMatch(tags::contains);
			for (Node property : request.items("Properties"))
			{
				String code = property.get("PropertyCode");
				String value = property.value("PropertyValue");
				if (code == null || value == null || NOT_STORED.contains(code))
					continue;
				if (code.equals("FolderDocumentObjectId"))
					match &= value.equals(object.parentId);
				else if (code.equals("DateFrom") || code.equals("DateTo"))
				{
					String date = object.text(rule.attr("DateProperty", ""));
					if (!date.isEmpty())
						match &= code.equals("DateFrom") ? date.compareTo(value) >= 0 : date.substring(0, 10).compareTo(value.substring(0, Math.min(10, value.length()))) <= 0;
				}
				else if (ofRule.stream().anyMatch(other -> other.value(code) != null))
					match &= value.equals(object.text(code));
			}
			if (match)
				found.add(object);
		}
		String sortBy = rule.attr("SortBy", "");
		Comparator<DataObject> order = Comparator.comparing(object -> (sortBy.equals("FolderDocumentObjectCreateTime") ? object.created : object.text(sortBy)).toLowerCase(Locale.ROOT));
		if ("DESCENDING".equals(rule.attr("SortDirection")))
			order = order.reversed();
		found.sort(order);
		return found;
	}

	private static DataObject find(StubData data, Node request)
	{
		String id = request.value("FolderDocumentObjectId");
		if (id == null && request.value("RuleCode") != null)
		{
			List<DataObject> found = select(data, request, rule(data, request).attr("Code"));
			if (!found.isEmpty())
				return found.get(0);
		}
		for (Map.Entry<String, DataObject> entry : data.objects.entrySet())
			if (StubData.sameId(entry.getKey(), id))
				return entry.getValue();
		throw new Failure(404, "ObjectNotFound", "No folder document object " + id);
	}

	private static void delete(StubData data, String id)
	{
		data.objects.remove(id);
		for (DataObject child : new ArrayList<>(data.objects.values()))
			if (id.equals(child.parentId))
				delete(data, child.id);
	}

	private static User sheetUser(StubData data, Node request)
	{
		User user = data.userOfDevice(request.get("DeviceCode"));
		if (user == null)
			throw new Failure(404, "UserNotFound", "The device " + request.get("DeviceCode") + " is linked to no user");
		return user;
	}

	/** The object's values, plus FolderDocumentObjects holding its children when its rule names a Children rule and it has some. */
	private static List<Node> withChildren(StubData data, DataObject object)
	{
		List<Node> values = new ArrayList<>(object.values);
		Node rule = data.rules.get(object.rule);
		String childRule = rule == null ? null : rule.attr("Children");
		List<DataObject> children = new ArrayList<>();
		if (childRule != null)
			for (DataObject child : data.objects.values())
				if (childRule.equals(child.rule) && object.id.equals(child.parentId))
					children.add(child);
		if (!children.isEmpty())
		{
			Node nested = new Node("FolderDocumentObjects");
			String sortBy = data.rules.get(childRule).attr("SortBy", "");
			children.sort(Comparator.comparing(child -> child.text(sortBy)));
			for (DataObject child : children)
			{
				Node item = nested.add(child.id);
				item.add("FolderDocumentId", child.documentId == null ? "" : child.documentId).add("FolderDocumentObjectId", child.id);
				item.children.addAll(child.values);
			}
			values.add(nested);
		}
		return values;
	}

	private static void object(StubData data, Node list, DataObject object, Node rule)
	{
		Node item = list.add("FolderDocumentObject");
		values(item, "DocumentPropertyValues", withChildren(data, object));
		item.add("FolderDocumentId", object.documentId == null ? "" : object.documentId).add("FolderDocumentObjectCreateTime", object.created)
			.add("FolderDocumentObjectId", object.id).add("HasChildNodes", data.objects.values().stream().anyMatch(child -> object.id.equals(child.parentId)))
			.add("IsReadOnly", readOnly(data, object));
	}

	/** An object is read-only when the data file says so for it or for its rule. */
	private static boolean readOnly(StubData data, DataObject object)
	{
		Node rule = data.rules.get(object.rule);
		return object.readOnly || (rule != null && "true".equals(rule.attr("ReadOnly")));
	}

	/** Writes value nodes as a DocumentPropertyValues list, nested values as nested lists. */
	static void values(Node parent, String listName, List<Node> values)
	{
		Node list = parent.add(listName);
		for (Node value : values)
		{
			Node item = list.add("DocumentPropertyValue").add("DocumentPropertyCode", value.name).add("DocumentPropertyValue", value.text);
			if (!value.children.isEmpty())
				values(item, "DocumentPropertyValues", value.children);
		}
	}

	/** Reads a request's DocumentPropertyValues items into value nodes (an absent value is ""). */
	static List<Node> valuesOf(List<Node> items)
	{
		List<Node> values = new ArrayList<>();
		for (Node item : items)
		{
			Node value = new Node(item.get("DocumentPropertyCode") == null ? "" : item.get("DocumentPropertyCode"),
				item.get("DocumentPropertyValue") == null ? "" : item.get("DocumentPropertyValue"));
			value.children.addAll(valuesOf(item.items("DocumentPropertyValues")));
			values.add(value);
		}
		return values;
	}

	/**
	 * An image value that the app sends as hex bytes (an IMAGE property of the object's document) is stored as a
	 * binary that the Documents GET serves, and the value becomes its binaryid reference.
	 */
	private static Node storeBinary(StubData data, DataObject object, Node value)
	{
		Node document = object.documentId == null ? null : data.documents.get(object.documentId);
		if (document == null || value.text.isEmpty() || value.text.length() % 2 != 0 || !value.text.matches("[0-9A-Fa-f]+"))
			return value;
		for (Node property : document.all("Property"))
			if (property.attr("Code").equals(value.name) && "IMAGE".equals(property.attr("Type")))
			{
				byte[] bytes = new byte[value.text.length() / 2];
				for (int i = 0; i < bytes.length; i++)
					bytes[i] = (byte)Integer.parseInt(value.text.substring(2 * i, 2 * i + 2), 16);
				String id = StubData.newId();
				data.media.put(id, bytes);
				data.mediaTypes.put(id, bytes.length > 1 && bytes[0] == (byte)0x89 ? "image/png" : "image/jpeg");
				return new Node(value.name, "binaryid:" + id + ",binaryversion:1,binarysize:" + bytes.length);
			}
		return value;
	}
}
