package nl.wellenix.android.map.xldocuments;

/**
 * The settings of a GRAPH element: the graph the server draws as an image, the size asked for
 * (0: the server's choice) and the texts shown while it loads and when it cannot be had.
 */
public class XlDocumentElementGraphConfig {

	private String _graphId = "";
	private int _graphWidth;
	private int _graphHeight;
	private String _graphLoadingText = "";
	private String _graphLoadingFailedText = "";

	public XlDocumentElementGraphConfig(XlDocumentElement documentElement) {
		for (XlDocumentProperty setting : documentElement.getdocumentProperties()) {
			String value = setting.getdocumentPropertyValue();
			switch (setting.getdocumentPropertyCode()) {
				case "GraphId":
					_graphId = value;
					break;
				case "GraphWidth":
					_graphWidth = toInt(value);
					break;
				case "GraphHeight":
					_graphHeight = toInt(value);
					break;
				case "GraphLoadingText":
					_graphLoadingText = value;
					break;
				case "GraphLoadingFailedText":
					_graphLoadingFailedText = value;
					break;
			}
		}
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getGraphId() {
		return _graphId;
	}

	public int getGraphWidth() {
		return _graphWidth;
	}

	public int getGraphHeight() {
		return _graphHeight;
	}

	public String getGraphLoadingText() {
		return _graphLoadingText;
	}

	public String getGraphLoadingFailedText() {
		return _graphLoadingFailedText;
	}
}
