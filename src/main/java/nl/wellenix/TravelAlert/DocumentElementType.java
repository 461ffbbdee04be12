/*
 * Gives each kind of document element a fixed numeric code and converts the decimal text of such a
 * code back into its constant. The codes run from 0 to 37 with no gaps or repeats. Constants are
 * declared alphabetically, so ordinal() and compareTo do not follow the codes: AUDIO has ordinal 0
 * but code 6. Every BEGIN code is paired with an END code one higher, e.g. BEGINLIST 13 and
 * ENDLIST 14, or BEGINPLUGIN 32 and ENDPLUGIN 33.
 */
package nl.wellenix.TravelAlert;

public enum DocumentElementType
{
	AUDIO				(6),
	BEGINBLOCK			(18),
	BEGINCOLLAPSABLE	(34),
	BEGINCOLUMNS		(15),
	BEGINGRID			(25),
	BEGININPUTLIST		(23),
	BEGINLIST			(13),
	BEGINPLUGIN			(32),
	BEGINURL			(30),
	BUTTON				(20),
	CAPTCHA				(37),
	COLUMNBREAK			(17),
	ENDBLOCK			(19),
	ENDCOLLAPSABLE		(35),
	ENDCOLUMNS			(16),
	ENDGRID				(26),
	ENDINPUTLIST		(24),
	ENDLIST				(14),
	ENDPLUGIN			(33),
	ENDURL				(31),
	FILELINK			(11),
	FILELIST			(36),
	GRAPH				(22),
	GRIDCELLBREAK		(27),
	HEADER				(0),
	HTML				(21),
	IMAGE				(2),
	INCLUDEDOCUMENT		(28),
	INPUTPROPERTY		(10),
	INSERTPROPERTY		(9),
	LINE				(4),
	MAP					(29),
	OUTPUTPROPERTY		(8),
	SPACER				(3),
	TEXT				(1),
	URL					(5),
	VIDEO				(12),
	YOUTUBEVIDEO		(7);

	/**
	 * The code, not the name or ordinal, is what fromString matches, so changing one changes which
	 * text maps to that constant.
	 */
	private long m_Value;

	private DocumentElementType(long value)
	{
		m_Value = value;
	}

	/**
	 * Autoboxes the primitive into a Long, so callers can chain toString() as fromString does.
	 */
	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Compares the text with each constant's code in declaration order and returns the first
	 * match. Matching is exact string equality, so "7" gives YOUTUBEVIDEO while "07", " 7" or "38"
	 * give null. A null argument throws NullPointerException because equals is called on it. A new
	 * constant needs its own branch here, or its code is never recognised.
	 */
	public static DocumentElementType fromString(String value)
	{
		if ( value.equals(DocumentElementType.AUDIO.getValue().toString()) )
			return DocumentElementType.AUDIO;
		else if ( value.equals(DocumentElementType.BEGINBLOCK.getValue().toString()) )
			return DocumentElementType.BEGINBLOCK;
		else if ( value.equals(DocumentElementType.BEGINCOLLAPSABLE.getValue().toString()) )
			return DocumentElementType.BEGINCOLLAPSABLE;
		else if ( value.equals(DocumentElementType.BEGINCOLUMNS.getValue().toString()) )
			return DocumentElementType.BEGINCOLUMNS;
		else if ( value.equals(DocumentElementType.BEGINGRID.getValue().toString()) )
			return DocumentElementType.BEGINGRID;
		else if ( value.equals(DocumentElementType.BEGININPUTLIST.getValue().toString()) )
			return DocumentElementType.BEGININPUTLIST;
		else if ( value.equals(DocumentElementType.BEGINLIST.getValue().toString()) )
			return DocumentElementType.BEGINLIST;
		else if ( value.equals(DocumentElementType.BEGINPLUGIN.getValue().toString()) )
			return DocumentElementType.BEGINPLUGIN;
		else if ( value.equals(DocumentElementType.BEGINURL.getValue().toString()) )
			return DocumentElementType.BEGINURL;
		else if ( value.equals(DocumentElementType.BUTTON.getValue().toString()) )
			return DocumentElementType.BUTTON;
		else if ( value.equals(DocumentElementType.CAPTCHA.getValue().toString()) )
			return DocumentElementType.CAPTCHA;
		else if ( value.equals(DocumentElementType.COLUMNBREAK.getValue().toString()) )
			return DocumentElementType.COLUMNBREAK;
		else if ( value.equals(DocumentElementType.ENDBLOCK.getValue().toString()) )
			return DocumentElementType.ENDBLOCK;
		else if ( value.equals(DocumentElementType.ENDCOLLAPSABLE.getValue().toString()) )
			return DocumentElementType.ENDCOLLAPSABLE;
		else if ( value.equals(DocumentElementType.ENDCOLUMNS.getValue().toString()) )
			return DocumentElementType.ENDCOLUMNS;
		else if ( value.equals(DocumentElementType.ENDGRID.getValue().toString()) )
			return DocumentElementType.ENDGRID;
		else if ( value.equals(DocumentElementType.ENDINPUTLIST.getValue().toString()) )
			return DocumentElementType.ENDINPUTLIST;
		else if ( value.equals(DocumentElementType.ENDLIST.getValue().toString()) )
			return DocumentElementType.ENDLIST;
		else if ( value.equals(DocumentElementType.ENDPLUGIN.getValue().toString()) )
			return DocumentElementType.ENDPLUGIN;
		else if ( value.equals(DocumentElementType.ENDURL.getValue().toString()) )
			return DocumentElementType.ENDURL;
		else if ( value.equals(DocumentElementType.FILELINK.getValue().toString()) )
			return DocumentElementType.FILELINK;
		else if ( value.equals(DocumentElementType.FILELIST.getValue().toString()) )
			return DocumentElementType.FILELIST;
		else if ( value.equals(DocumentElementType.GRAPH.getValue().toString()) )
			return DocumentElementType.GRAPH;
		else if ( value.equals(DocumentElementType.GRIDCELLBREAK.getValue().toString()) )
			return DocumentElementType.GRIDCELLBREAK;
		else if ( value.equals(DocumentElementType.HEADER.getValue().toString()) )
			return DocumentElementType.HEADER;
		else if ( value.equals(DocumentElementType.HTML.getValue().toString()) )
			return DocumentElementType.HTML;
		else if ( value.equals(DocumentElementType.IMAGE.getValue().toString()) )
			return DocumentElementType.IMAGE;
		else if ( value.equals(DocumentElementType.INCLUDEDOCUMENT.getValue().toString()) )
			return DocumentElementType.INCLUDEDOCUMENT;
		else if ( value.equals(DocumentElementType.INPUTPROPERTY.getValue().toString()) )
			return DocumentElementType.INPUTPROPERTY;
		else if ( value.equals(DocumentElementType.INSERTPROPERTY.getValue().toString()) )
			return DocumentElementType.INSERTPROPERTY;
		else if ( value.equals(DocumentElementType.LINE.getValue().toString()) )
			return DocumentElementType.LINE;
		else if ( value.equals(DocumentElementType.MAP.getValue().toString()) )
			return DocumentElementType.MAP;
		else if ( value.equals(DocumentElementType.OUTPUTPROPERTY.getValue().toString()) )
			return DocumentElementType.OUTPUTPROPERTY;
		else if ( value.equals(DocumentElementType.SPACER.getValue().toString()) )
			return DocumentElementType.SPACER;
		else if ( value.equals(DocumentElementType.TEXT.getValue().toString()) )
			return DocumentElementType.TEXT;
		else if ( value.equals(DocumentElementType.URL.getValue().toString()) )
			return DocumentElementType.URL;
		else if ( value.equals(DocumentElementType.VIDEO.getValue().toString()) )
			return DocumentElementType.VIDEO;
		else if ( value.equals(DocumentElementType.YOUTUBEVIDEO.getValue().toString()) )
			return DocumentElementType.YOUTUBEVIDEO;
		else
			return null;
	}
}
