package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.StubData.Node;
import stubs.server.StubServer.Failure;

/**
 * Stands in for the app's back-end, which cannot be had here: the FolderDocumentControl (folders, documents, read
 * registration, tags) and FolderControl (shared files) operations, and the document content of the Documents GET.
 */
class StubFolders
{
	private static final String[] FOLDER_TYPE_FLAGS = { "DocumentsAllowed", "DocumentThreadsAllowed", "DocumentThreadsPostAllowed",
		"FilesAllowed", "ListAdvertisementsVisible", "PreloadDocuments", "PreloadMediaData", "PrivateThreadsAllowed",
		"PublicThreadsAllowed", "PublicThreadsPostAllowed" };

	static Node handle(StubData data, String service, String operation, Node request)
	{
		Node reply = new Node(operation + "Reply");
		switch (service + "." + operation)
		{
			case "FolderDocumentControl.GetRoot":
				return reply.add("FolderId", data.rootFolder.attr("Id"));
			case "FolderDocumentControl.QueryFolders":
			{
				List<Node> selected = new ArrayList<>();
				for (Node filter : request.items("FilterFolders"))
					if (data.folders.containsKey(filter.get("FolderId")))
						selected.add(data.folders.get(filter.get("FolderId")));
				if (request.items("FilterFolders").isEmpty())
					selected.add(data.rootFolder);
				String depth = request.value("FilterFolderRecursionDepth");
				boolean readStatistics = !"false".equals(request.get("IncludeReadStatistics"));
				Node list = reply.add("Folders");
				for (Node folder : selected)
					folder(data, list, folder, depth == null ? 999 : Integer.parseInt(depth), readStatistics ? data.readsOf(data.reader(request)) : null);
				return reply;
			}
			case "FolderDocumentControl.QueryDocuments":
				return queryDocuments(data, request, reply);
			case "FolderDocumentControl.CheckFolderDocuments":
			{
				Node list = reply.add("FolderDocumentChecks");
				for (Node check : request.items("FolderDocumentChecks"))
					list.add("FolderDocumentCheck").add("FolderDocumentId", check.get("FolderDocumentId"))
						.add("Found", data.documents.containsKey(check.get("FolderDocumentId")));
				return reply;
			}
			case "FolderDocumentControl.QueryDocumentVersions":
			{
				Node list = reply.add("FolderDocumentVersions");
				for (Node version : request.items("FolderDocumentVersions"))
				{
					Node document = data.documents.get(version.get("FolderDocumentId"));
					Node item = list.add("FolderDocumentVersion").add("FolderDocumentId", version.get("FolderDocumentId"));
					if (document != null)
						item.add("DocumentVersionNumber", document.attr("Version", "1")).add("DocumentVersionPublishTime", document.attr("Published"));
				}
				return reply;
			}
			case "FolderDocumentControl.RegisterItemReads":
			{
				Set<String> reads = data.readsOf(data.reader(request));
				for (Node read : request.items("FolderItemReads"))
					if (read.value("FolderItemId") != null)
						reads.add(read.get("FolderItemId"));
				return reply;
			}
			case "FolderDocumentControl.RegisterAllItemsAsRead":
			{
				Node folder = data.folders.get(StubAccounts.required(request, "FolderId"));
				if (folder == null)
					throw new Failure(404, "FolderNotFound", "No folder " + request.get("FolderId"));
				Set<String> reads = data.readsOf(data.reader(request));
				for (Node document : documentsIn(folder, 999))
					reads.add(document.attr("Id"));
				return reply;
			}
			case "FolderDocumentControl.GetDocumentPropertyInfo":
			{
				// The form property DocumentPropertyCode (of FolderDocumentId when given); the request class sets
				// neither yet, which gives an empty DocumentPropertyInfo
				Node info = reply.add("DocumentPropertyInfo");
				String code = request.value("DocumentPropertyCode");
				String documentId = request.value("FolderDocumentId");
				for (Node document : code == null ? List.<Node>of() : data.documents.values())
					for (Node property : document.all("Property"))
						if (info.children.isEmpty() && code.equals(property.attr("Code")) && (documentId == null || StubData.sameId(documentId, document.attr("Id"))))
							info.add("DocumentPropertyCode", code).add("DocumentPropertyName", property.attr("Name", code))
								.add("DocumentPropertyType", StubData.code("DocumentPropertyType", property.attr("Type"))).add("DocumentPropertyValue", property.attr("Value"));
				if (code != null && info.children.isEmpty())
					throw new Failure(404, "PropertyNotFound", "No document property " + code);
				return reply;
			}
			case "FolderDocumentControl.QueryDocumentTagCategories":
			{
				String type = request.value("FilterDocumentTypeCode");
				Node list = reply.add("DocumentTagCategories");
				for (Node category : data.tagCategories)
				{
					if (type != null && !type.equals(category.attr("DocumentTypeCode")))
						continue;
					Node item = list.add("DocumentTagCategory").add("DocumentTagCategoryId", category.attr("Id"))
						.add("DocumentTagCategoryName", category.attr("Name"));
					Node tags = item.add("DocumentTags");
					for (Node tag : category.all("Tag"))
						tags.add("DocumentTag").add("DocumentTagId", tag.attr("Id")).add("DocumentTagName", tag.attr("Name"));
				}
				return reply;
			}
			case "FolderControl.QueryItems":
			{
				Node folder = shareItem(data, request.get("FolderDocumentObjectId"), request.get("ItemPath"));
				if (!folder.name.equals("Folder") && !folder.name.equals("Share"))
					throw new Failure(400, "NotAFolder", request.get("ItemPath") + " is a file");
				List<Node> items = new ArrayList<>(folder.all("Folder"));
				items.sort(Comparator.comparing(item -> item.attr("Name").toLowerCase(Locale.ROOT)));
				List<Node> files = new ArrayList<>(folder.all("File"));
				files.sort(Comparator.comparing(item -> item.attr("Name").toLowerCase(Locale.ROOT)));
				items.addAll(files);
				reply.add("AvailableRowCount", items.size());
				Node list = reply.add("Items");
				for (Node item : page(items, request))
				{
					boolean file = item.name.equals("File");
					String name = item.attr("Name");
					list.add("Item").add("ItemCreateTime", item.attr("Created")).add("ItemExtension", file && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null)
						.add("ItemName", name).add("ItemSize", file ? fileBytes(data, item).length : null)
						.add("ItemType", StubData.code("ItemType", file ? "FILE" : "FOLDER")).add("ItemUpdateTime", item.attr("Updated"));
				}
				return reply;
			}
			case "FolderControl.ReadItemData":
			{
				Node file = shareItem(data, request.get("FolderDocumentObjectId"), request.get("ItemPath"));
				if (!file.name.equals("File"))
					throw new Failure(400, "NotAFile", request.get("ItemPath") + " is not a file");
				byte[] bytes = fileBytes(data, file);
				StringBuilder hex = new StringBuilder();
				for (byte b : bytes)
					hex.append(String.format("%02X", b));
				return reply.add("ItemName", file.attr("Name")).add("ItemSize", bytes.length).add("ItemUpdateTime", file.attr("Updated")).add("ItemData", hex);
			}
			default:
				return null;
		}
	}

	private static void folder(StubData data, Node list, Node folder, int depth, Set<String> reads)
	{
		List<Node> own = folder.all("Document");
		List<Node> all = documentsIn(folder, 999);
		Node item = list.add("Folder").add("FolderDocumentAggregatedCount", all.size())
			.add("FolderDocumentAggregatedReadCount", reads == null ? null : countRead(all, reads))
			.add("FolderDocumentCount", own.size()).add("FolderDocumentReadCount", reads == null ? null : countRead(own, reads))
			.add("FolderDocumentSortDirection", StubData.code("FolderDocumentSortDirection", folder.attr("SortDirection", "ASCENDING")))
			.add("FolderDocumentSortOrder", StubData.code("FolderDocumentSortOrder", folder.attr("SortOrder", "DOCUMENTVERSIONPUBLISHTIME")))
			.add("FolderHasSubFolders", !folder.all("Folder").isEmpty());
		String header = folder.attr("HeaderDocumentId");
		if (header != null && data.documents.containsKey(header))
			item.add("FolderHeaderDocumentId", header).add("FolderHeaderDocumentVersionNumber", data.documents.get(header).attr("Version", "1"));
		item.add("FolderId", folder.attr("Id")).add("FolderName", folder.attr("Name")).add("FolderTypeCode", folder.attr("Type"));
		for (String flag : FOLDER_TYPE_FLAGS)
			item.add("FolderType" + flag, folder.attr(flag, flag.equals("DocumentsAllowed") ? "true" : "false"));
		item.add("FolderTypeListImageFormat", StubData.code("FolderTypeListImageFormat", folder.attr("ListImageFormat", "NONE")));
		Node children = item.add("Folders");
		if (depth > 0)
			for (Node child : folder.all("Folder"))
				folder(data, children, child, depth - 1, reads);
	}

	private static long countRead(List<Node> documents, Set<String> reads)
	{
		return documents.stream().filter(document -> reads.contains(document.attr("Id"))).count();
	}

	/** The documents of the folder and of its subfolders down to depth levels. */
	static List<Node> documentsIn(Node folder, int depth)
	{
		List<Node> result = new ArrayList<>(folder.all("Document"));
		if (depth > 0)
			for (Node child : folder.all("Folder"))
				result.addAll(documentsIn(child, depth - 1));
		return result;
	}

	private static Node queryDocuments(StubData data, Node request, Node reply)
	{
		String depthText = request.value("FilterFolderRecursionDepth");
		int depth = depthText == null ? 0 : Integer.parseInt(depthText);
		Set<Node> candidates = new LinkedHashSet<>();
		for (Node filter : request.items("FilterFolders"))
			if (data.folders.containsKey(filter.get("FolderId")))
				candidates.addAll(documentsIn(data.folders.get(filter.get("FolderId")), depth));
		if (request.items("FilterFolders").isEmpty())
			candidates.addAll(data.documents.values());

		String type = request.value("FilterDocumentTypeCode");
		String text = request.value("FilterValue");
		List<String> languages = new ArrayList<>();
		for (Node language : request.items("FilterDocumentLanguages"))
			languages.add(language.get("DocumentLanguage"));
		Map<String, List<String>> tagsByCategory = new HashMap<>();
		for (Node tag : request.items("FilterDocumentTags"))
			tagsByCategory.computeIfAbsent(categoryOf(data, tag.get("DocumentTagId")), key -> new ArrayList<>()).add(tag.get("DocumentTagId"));
		String neutral = StubData.code("DocumentLanguage", "NEUTRAL");

		List<Node> found = new ArrayList<>();
		for (Node document : candidates)
		{
			if (type != null && !type.equals(document.attr("Type")))
				continue;
			String language = StubData.code("DocumentLanguage", document.attr("Language", "NEUTRAL"));
			if (!languages.isEmpty() && !language.equals(neutral) && !languages.contains(language))
				continue;
			if (text != null && !(document.attr("Name") + " " + document.attr("Code") + " " + document.attr("Text", ""))
				.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))
				continue;
			List<String> tags = StubData.split(document.attr("Tags"));
			boolean tagged = true;
			for (List<String> categoryTags : tagsByCategory.values())
				tagged &= categoryTags.stream().anyMatch(tags::contains);
			if (tagged)
				found.add(document);
		}

		boolean byName = StubData.code("FolderDocumentSortOrder", "DOCUMENTNAME").equals(request.get("FolderDocumentSortOrder"));
		Comparator<Node> order = byName ? Comparator.comparing(document -> document.attr("Name").toLowerCase(Locale.ROOT))
			: Comparator.comparing(document -> document.attr("Published", ""));
		if (StubData.code("FolderDocumentSortDirection", "DESCENDING").equals(request.get("FolderDocumentSortDirection")))
			order = order.reversed();
		found.sort(order);

		Set<String> reads = data.readsOf(data.reader(request));
		reply.add("AvailableRowCount", found.size());
		Node list = reply.add("FolderDocuments");
		for (Node document : page(found, request))
		{
			String id = document.attr("Id");
			list.add("FolderDocument").add("DocumentCode", document.attr("Code"))
				.add("DocumentLanguage", StubData.code("DocumentLanguage", document.attr("Language", "NEUTRAL"))).add("DocumentName", document.attr("Name"))
				.add("DocumentTypeCode", document.attr("Type")).add("DocumentTypeCompletionMode", StubData.code("DocumentTypeCompletionMode", "NONE"))
				.add("DocumentTypeDirection", StubData.code("DocumentTypeDirection", document.attr("Direction", "OUTPUT")))
				.add("DocumentTypeLabelBackgroundColor", document.attr("LabelColor")).add("DocumentTypeLabelCode", document.attr("LabelCode"))
				.add("DocumentTypeViewMode", StubData.code("DocumentTypeViewMode", "STANDARD")).add("DocumentVersionNumber", document.attr("Version", "1"))
				.add("DocumentVersionPublishTime", document.attr("Published")).add("FolderDocumentId", id)
				.add("FolderDocumentIsRead", reads.contains(id)).add("FolderId", data.documentFolders.get(id));
		}
		if ("true".equals(request.get("IncludeResultSetProperties")))
		{
			Node properties = reply.add("ResultSetProperties");
			Set<String> types = new LinkedHashSet<>();
			for (Node document : found)
				types.add(document.attr("Type"));
			for (String documentType : types)
				properties.add("SearchProperty").add("SearchProperty", "DocumentTypeCode:" + documentType);
		}
		return reply;
	}

	private static String categoryOf(StubData data, String tagId)
	{
		for (Node category : data.tagCategories)
			for (Node tag : category.all("Tag"))
				if (tag.attr("Id").equals(tagId))
					return category.attr("Id");
		return tagId;
	}

	/** The page of items that SkipRowCount and MaxRowCount select. */
	static <T> List<T> page(List<T> items, Node request)
	{
		String skip = request.value("SkipRowCount");
		String max = request.value("MaxRowCount");
		int from = Math.min(items.size(), skip == null ? 0 : Integer.parseInt(skip));
		int to = max == null || Long.parseLong(max) < 0 ? items.size() : (int)Math.min(items.size(), from + Long.parseLong(max));
		return items.subList(from, to);
	}

	// Shared files

	private static Node shareItem(StubData data, String shareId, String itemPath)
	{
		Node item = null;
		for (Map.Entry<String, Node> share : data.shares.entrySet())
			if (shareId == null || shareId.isEmpty() ? item == null : StubData.sameId(share.getKey(), shareId))
				item = share.getValue();
		if (item == null)
			throw new Failure(404, "ShareNotFound", "No shared folder " + shareId);
		for (String name : (itemPath == null ? "" : itemPath).split("\\\\"))
		{
			if (name.isEmpty())
				continue;
			Node next = null;
			for (Node child : item.children)
				if (name.equals(child.attr("Name")))
					next = child;
			if (next == null)
				throw new Failure(404, "ItemNotFound", "No item " + itemPath);
			item = next;
		}
		return item;
	}

	private static byte[] fileBytes(StubData data, Node file)
	{
		try
		{
			return file.attr("Media") != null ? data.readMedia(file.attr("Media")) : file.text.getBytes(StandardCharsets.UTF_8);
		}
		catch (Exception x)
		{
			throw new Failure(500, "FileUnreadable", x.toString());
		}
	}

	/** The bytes of a shared file, for the Documents GET by ItemPath. */
	static byte[] fileData(StubData data, String shareId, String itemPath)
	{
		Node file = shareItem(data, shareId, itemPath);
		if (!file.name.equals("File"))
			throw new Failure(400, "NotAFile", itemPath + " is not a file");
		return fileBytes(data, file);
	}

	// Document content (README, "Document content")

	static Node documentContent(StubData data, String folderDocumentId, String deviceCode)
	{
		Node document = null;
		for (Map.Entry<String, Node> entry : data.documents.entrySet())
			if (StubData.sameId(entry.getKey(), folderDocumentId))
				document = entry.getValue();
		if (document == null)
			throw new Failure(404, "DocumentNotFound", "No document " + folderDocumentId);
		String id = document.attr("Id");
		StubData.User user = data.userOfDevice(deviceCode);
		Node content = new Node("Document").add("FolderDocumentId", id).add("FolderId", data.documentFolders.get(id))
			.add("DocumentCode", document.attr("Code")).add("DocumentName", document.attr("Name")).add("DocumentTypeCode", document.attr("Type"))
			.add("DocumentTypeDirection", StubData.code("DocumentTypeDirection", document.attr("Direction", "OUTPUT")))
			.add("DocumentLanguage", StubData.code("DocumentLanguage", document.attr("Language", "NEUTRAL")))
			.add("DocumentVersionNumber", document.attr("Version", "1")).add("DocumentVersionPublishTime", document.attr("Published"))
			.add("IsDocumentRead", data.readsOf(user != null ? user.code : "device:" + deviceCode).contains(id));

		Node properties = content.add("DocumentProperties");
		for (Node property : document.all("Property"))
		{
			Node item = properties.add("DocumentProperty").add("DocumentPropertyCode", property.attr("Code"))
				.add("DocumentPropertyName", property.attr("Name", property.attr("Code")))
				.add("DocumentPropertyType", StubData.code("DocumentPropertyType", property.attr("Type")))
				.add("DocumentPropertyDisplayMode", StubData.code("DocumentPropertyDisplayMode", property.attr("Display", "INPUTOUTPUT")))
				.add("DocumentPropertyCompletionMode", StubData.code("DocumentPropertyCompletionMode", property.attr("Completion", "OPTIONAL")))
				.add("DocumentPropertyValue", property.attr("Value"));
			for (Map.Entry<String, String> attribute : property.attributes.entrySet())
				if (!List.of("Code", "Name", "Type", "Display", "Completion", "Value").contains(attribute.getKey()))
					item.add("DocumentProperty" + attribute.getKey(), attribute.getValue());
			if (!property.all("ListValue").isEmpty())
			{
				Node values = item.add("DocumentPropertyListValues");
				for (Node value : property.all("ListValue"))
					values.add("DocumentPropertyListValue").add("DocumentPropertyListValueId", value.attr("Id"))
						.add("DocumentPropertyListValueName", value.attr("Name"));
			}
		}

		Node configurations = content.add("DocumentConfigurations");
		for (Node configuration : document.all("Configuration"))
			configurations.add("DocumentConfiguration").add("ConfigurationActionCode", configuration.attr("ActionCode"))
				.add("ConfigurationFieldCode", configuration.attr("FieldCode"));

		List<Node> topics = document.all("Topic");
		if (topics.isEmpty())
		{
			// A document of the data file without topics is one page: its name as header and its Text
			Node topic = new Node("Topic");
			topic.attributes.put("Id", "T-" + document.attr("Code"));
			topic.attributes.put("Name", document.attr("Name"));
			topic.add("Element").attributes.put("Type", "HEADER");
			topic.children.get(0).attributes.put("Text", document.attr("Name"));
			topic.add("Element").attributes.put("Type", "TEXT");
			topic.children.get(1).attributes.put("Text", document.attr("Text", ""));
			topics = List.of(topic);
		}
		Node topicList = content.add("DocumentTopics");
		for (Node topic : topics)
		{
			Node item = topicList.add("DocumentTopic").add("DocumentTopicId", topic.attr("Id")).add("DocumentTopicName", topic.attr("Name"))
				.add("DocumentTopicBackGroundImageId", topic.attr("BackGroundImageId"));
			Node elements = item.add("DocumentElements");
			for (Node element : topic.all("Element"))
			{
				Node elementItem = elements.add("DocumentElement").add("DocumentElementType", StubData.code("DocumentElementType", element.attr("Type")));
				Node bag = elementItem.add("DocumentProperties");
				for (Map.Entry<String, String> attribute : element.attributes.entrySet())
					if (!attribute.getKey().equals("Type"))
						bag.add("DocumentProperty").add("DocumentPropertyCode", attribute.getKey()).add("DocumentPropertyValue", attribute.getValue());
			}
		}
		return content;
	}
}
