package nl.wellenix.android.map.xldocuments;

import nl.wellenix.TravelAlert.DocumentElementType;

/**
 * The kind of a document element, one for each DocumentElementType of the protocol, in code order.
 */
public enum XlDocumentElementType {
	/**
	 * Java serializes enum constants by name, and stored XlDocument objects hold these through
	 * their elements. Renaming a constant therefore makes stored copies fail to read back;
	 * reordering does not.
	 */
	XlDocumentElementType_Header(DocumentElementType.HEADER),
	XlDocumentElementType_Text(DocumentElementType.TEXT),
	XlDocumentElementType_Image(DocumentElementType.IMAGE),
	XlDocumentElementType_Spacer(DocumentElementType.SPACER),
	XlDocumentElementType_Line(DocumentElementType.LINE),
	XlDocumentElementType_Url(DocumentElementType.URL),
	XlDocumentElementType_Audio(DocumentElementType.AUDIO),
	XlDocumentElementType_YouTubeVideo(DocumentElementType.YOUTUBEVIDEO),
	XlDocumentElementType_OutputProperty(DocumentElementType.OUTPUTPROPERTY),
	XlDocumentElementType_InsertProperty(DocumentElementType.INSERTPROPERTY),
	XlDocumentElementType_InputProperty(DocumentElementType.INPUTPROPERTY),
	XlDocumentElementType_FileLink(DocumentElementType.FILELINK),
	XlDocumentElementType_Video(DocumentElementType.VIDEO),
	XlDocumentElementType_BeginList(DocumentElementType.BEGINLIST),
	XlDocumentElementType_EndList(DocumentElementType.ENDLIST),
	XlDocumentElementType_BeginColumns(DocumentElementType.BEGINCOLUMNS),
	XlDocumentElementType_EndColumns(DocumentElementType.ENDCOLUMNS),
	XlDocumentElementType_ColumnBreak(DocumentElementType.COLUMNBREAK),
	XlDocumentElementType_BeginBlock(DocumentElementType.BEGINBLOCK),
	XlDocumentElementType_EndBlock(DocumentElementType.ENDBLOCK),
	XlDocumentElementType_Button(DocumentElementType.BUTTON),
	XlDocumentElementType_Html(DocumentElementType.HTML),
	XlDocumentElementType_Graph(DocumentElementType.GRAPH),
	XlDocumentElementType_BeginInputList(DocumentElementType.BEGININPUTLIST),
	XlDocumentElementType_EndInputList(DocumentElementType.ENDINPUTLIST),
	XlDocumentElementType_BeginGrid(DocumentElementType.BEGINGRID),
	XlDocumentElementType_EndGrid(DocumentElementType.ENDGRID),
	XlDocumentElementType_GridCellBreak(DocumentElementType.GRIDCELLBREAK),
	XlDocumentElementType_IncludeDocument(DocumentElementType.INCLUDEDOCUMENT),
	XlDocumentElementType_Map(DocumentElementType.MAP),
	XlDocumentElementType_BeginUrl(DocumentElementType.BEGINURL),
	XlDocumentElementType_EndUrl(DocumentElementType.ENDURL),
	XlDocumentElementType_BeginPlugin(DocumentElementType.BEGINPLUGIN),
	XlDocumentElementType_EndPlugin(DocumentElementType.ENDPLUGIN),
	XlDocumentElementType_BeginCollapsable(DocumentElementType.BEGINCOLLAPSABLE),
	XlDocumentElementType_EndCollapsable(DocumentElementType.ENDCOLLAPSABLE),
	XlDocumentElementType_FileList(DocumentElementType.FILELIST),
	XlDocumentElementType_Captcha(DocumentElementType.CAPTCHA);

	private final DocumentElementType _documentElementType;

	XlDocumentElementType(DocumentElementType documentElementType) {
		_documentElementType = documentElementType;
	}

	/** The element type of a protocol code, or null when the code is unknown. */
	public static XlDocumentElementType fromDocumentElementType(DocumentElementType documentElementType) {
		// Scans every constant on each call and returns the first whose paired protocol value is
		// identical; for example, DocumentElementType.GRAPH yields XlDocumentElementType_Graph.
		for (XlDocumentElementType type : values()) {
			if (type._documentElementType == documentElementType) {
				return type;
			}
		}
		// A code with no constant here gives null rather than an exception, so code that reads an
		// element's type must allow for null.
		return null;
	}
}
