/*
 * Maps the wire numbers for a document sort order to enum constants and back. fromString matches
 * the given text against each constant's number written in decimal. The declaration order matches
 * the numbers, so ordinal() equals getValue().
 */
package nl.wellenix.TravelAlert;

/**
 * DOCUMENTNAME is 0 and DOCUMENTVERSIONPUBLISHTIME 1. Unrecognised text gives null from fromString.
 */
public enum FolderDocumentSortOrder
{
	DOCUMENTNAME               (0),
	DOCUMENTVERSIONPUBLISHTIME (1);

	private long m_Value;

	private FolderDocumentSortOrder(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Exact text match: "0" gives DOCUMENTNAME, "1" gives DOCUMENTVERSIONPUBLISHTIME, any other
	 * text gives null, and null throws NullPointerException.
	 */
	public static FolderDocumentSortOrder fromString(String value)
	{
		if ( value.equals(FolderDocumentSortOrder.DOCUMENTNAME.getValue().toString()) )
			return FolderDocumentSortOrder.DOCUMENTNAME;
		else if ( value.equals(FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME.getValue().toString()) )
			return FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME;
		else
			return null;
	}
}
