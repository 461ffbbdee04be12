package nl.wellenix.android.map.xldocuments;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import nl.wellenix.TravelAlert.DocumentElementType;
import nl.wellenix.TravelAlert.DocumentPropertyCompletionMode;
import nl.wellenix.TravelAlert.DocumentPropertyDisplayMode;
import nl.wellenix.TravelAlert.DocumentPropertyType;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.XlHelper;

/**
 * Loads the content of folder documents (topics, elements, properties) from the server's Documents
 * GET endpoint in the format the README describes, and keeps each on disk so that getDocument
 * answers offline.
 */
public class XlDocumentManager {

	private static final String FOLDER_NAME_DOCUMENTS_STORE = "XlDocuments";

	private MapLibraryService _mapLibraryService;
	private String _organisationCode;
	private onXlDocumentManagerUpdateListener _updateListener;

	public XlDocumentManager(MapLibraryService mapLibraryService, String organisationCode) {
		_mapLibraryService = mapLibraryService;
		_organisationCode = organisationCode;
	}

	/**
	 * Keeps a single listener; an object that does not implement onXlDocumentManagerUpdateListener is
	 * rejected with a ClassCastException that names it.
	 */
	public void registerLoadDocumentsListener(Object listener) {
		try {
			_updateListener = (onXlDocumentManagerUpdateListener) listener;
		} catch (ClassCastException e) {
			throw new ClassCastException(listener.toString() + " must implement onXlDocumentManagerUpdateListener");
		}
	}

	/**
	 * The stored content of a folder document, or null when it was never loaded.
	 */
	public XlDocument getDocument(String folderDocumentId) {
		Context context = getContext();
		if (context == null || folderDocumentId == null) {
			return null;
		}
		return (XlDocument) XlHelper.readFromFolder(FOLDER_NAME_DOCUMENTS_STORE, folderDocumentId, context);
	}

	/**
	 * Marks the stored content of a folder document as read.
	 */
	public void setDocumentIsRead(String folderDocumentId) {
		XlDocument document = getDocument(folderDocumentId);
		if (document != null && !document.getIsDocumentRead()) {
			document.setIsDocumentRead(true);
			XlHelper.writeToFolder(FOLDER_NAME_DOCUMENTS_STORE, folderDocumentId, document, getContext());
		}
	}

	/**
	 * Loads the content of the given folder documents in the background and stores it, then calls
	 * loadDocumentsReady on the main thread. Without refresh a document already stored is not loaded
	 * again. Offline, or when a load fails, success is false and the stored content stays as it was.
	 * @param documentLanguage not used by the content request: the ids name the documents
	 */
	public void LoadDocuments(final ArrayList<String> folderDocumentIds, String documentLanguage, final boolean refresh) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Context context = getContext();
				if (context == null || !XlHelper.isOnline(context)) {
					return false;
				}

				boolean success = true;
				for (String folderDocumentId : folderDocumentIds) {
					if (!refresh && XlHelper.fileExistsInFolder(FOLDER_NAME_DOCUMENTS_STORE, folderDocumentId, context)) {
						continue;
					}
					try {
						XlDocument document = readDocument(folderDocumentId);
						XlHelper.writeToFolder(FOLDER_NAME_DOCUMENTS_STORE, folderDocumentId, document, context);
					} catch (Exception e) {
						Log.d("XL-Exception", "Loading document " + folderDocumentId + " failed: " + e);
						success = false;
					}
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (_updateListener != null) {
					_updateListener.loadDocumentsReady(success, null, folderDocumentIds);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Context getContext() {
		return _mapLibraryService != null ? _mapLibraryService.getApplicationContext() : null;
	}

	private XlDocument readDocument(String folderDocumentId) throws Exception {
		String url = "http://" + _mapLibraryService.getConnection().getHostAddress()
				+ "/scripts/amwebconnector.dll/~services/Documents/?ApplicationCode=" + URLEncoder.encode(String.valueOf(_mapLibraryService.getApplicationCode()), "UTF-8")
				+ "&DeviceCode=" + URLEncoder.encode(String.valueOf(_mapLibraryService.getDeviceIdentifier()), "UTF-8")
				+ "&FolderDocumentId=" + URLEncoder.encode(folderDocumentId, "UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(15));
		connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream input = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			parser.nextTag();
			return toDocument(Node.read(parser));
		} finally {
			connection.disconnect();
		}
	}

	private static XlDocument toDocument(Node document) {
		ArrayList<XlDocumentProperty> properties = new ArrayList<>();
		for (Node property : document.list("DocumentProperties")) {
			XlDocumentProperty documentProperty = new XlDocumentProperty(property.text("DocumentPropertyCode"), property.text("DocumentPropertyName"),
					property.text("DocumentPropertyValue"),
					property.has("DocumentPropertyType") ? DocumentPropertyType.fromString(property.text("DocumentPropertyType")) : null,
					property.has("DocumentPropertyDisplayMode") ? DocumentPropertyDisplayMode.fromString(property.text("DocumentPropertyDisplayMode")) : null,
					property.has("DocumentPropertyCompletionMode") ? DocumentPropertyCompletionMode.fromString(property.text("DocumentPropertyCompletionMode")) : null);
			documentProperty.setDocumentPropertyLimits(property.number("DocumentPropertyMinLength"), property.number("DocumentPropertyMaxLength"),
					property.number("DocumentPropertyStringConstraint"), property.number("DocumentPropertyMinSelectCount"),
					property.number("DocumentPropertyMaxSelectCount"), property.number("DocumentPropertyMaxValue"));
			LinkedHashMap<String, String> listValues = new LinkedHashMap<>();
			for (Node listValue : property.list("DocumentPropertyListValues")) {
				listValues.put(listValue.text("DocumentPropertyListValueId"), listValue.text("DocumentPropertyListValueName"));
			}
			documentProperty.setDocumentPropertyChoices(property.text("DocumentPropertyRuleCode"), listValues);
			properties.add(documentProperty);
		}

		ArrayList<XlDocumentTopic> topics = new ArrayList<>();
		for (Node topic : document.list("DocumentTopics")) {
			ArrayList<XlDocumentElement> elements = new ArrayList<>();
			for (Node element : topic.list("DocumentElements")) {
				ArrayList<XlDocumentProperty> settings = new ArrayList<>();
				for (Node setting : element.list("DocumentProperties")) {
					settings.add(new XlDocumentProperty(setting.text("DocumentPropertyCode"), null, setting.text("DocumentPropertyValue"), null, null, null));
				}
				elements.add(new XlDocumentElement(
						XlDocumentElementType.fromDocumentElementType(DocumentElementType.fromString(element.text("DocumentElementType"))), settings));
			}
			topics.add(new XlDocumentTopic(topic.text("DocumentTopicId"), topic.text("DocumentTopicName"),
					topic.text("DocumentTopicBackGroundImageId"), elements));
		}

		LinkedHashMap<String, String> configurations = new LinkedHashMap<>();
		for (Node configuration : document.list("DocumentConfigurations")) {
			configurations.put(configuration.text("ConfigurationActionCode"), configuration.text("ConfigurationFieldCode"));
		}

		XlDocument xlDocument = new XlDocument(document.text("FolderDocumentId"), document.text("DocumentCode"), document.text("DocumentName"),
				document.text("DocumentTypeCode"), "true".equals(document.text("IsDocumentRead")), properties, topics);
		xlDocument.setDocumentConfigurations(configurations);
		return xlDocument;
	}

	/**
	 * An element of the content XML with its text and child elements.
	 */
	private static class Node {
		String name;
		String text = "";
		ArrayList<Node> children = new ArrayList<>();

		/** Reads the element the parser stands on (START_TAG) up to its END_TAG. */
		static Node read(XmlPullParser parser) throws Exception {
			Node node = new Node();
			node.name = parser.getName();
			StringBuilder text = new StringBuilder();
			for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					node.children.add(read(parser));
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new Exception("Unexpected end of document content");
				}
			}
			node.text = text.toString();
			return node;
		}

		Node child(String name) {
			for (Node child : children) {
				if (child.name.equals(name)) {
					return child;
				}
			}
			return null;
		}

		boolean has(String name) {
			return child(name) != null && !child(name).text.isEmpty();
		}

		/** The text of a child element, or "" when it is absent. */
		String text(String name) {
			Node child = child(name);
			return child != null ? child.text : "";
		}

		/** The integer text of a child element, 0 when it is absent or no integer. */
		int number(String name) {
			try {
				return Integer.parseInt(text(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The items of a list wrapper child, empty when it is absent. */
		ArrayList<Node> list(String name) {
			Node child = child(name);
			return child != null ? child.children : new ArrayList<Node>();
		}
	}
}
