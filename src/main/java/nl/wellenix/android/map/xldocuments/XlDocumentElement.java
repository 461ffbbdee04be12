package nl.wellenix.android.map.xldocuments;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a document topic (text, image, input property, button, ...) with its settings as
 * code/value properties, e.g. "ElementId" or "PropertyCode".
 */
public class XlDocumentElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private XlDocumentElementType _documentElementType;
	private ArrayList<XlDocumentProperty> _documentProperties;

	public XlDocumentElement(XlDocumentElementType documentElementType, ArrayList<XlDocumentProperty> documentProperties) {
		_documentElementType = documentElementType;
		_documentProperties = documentProperties;
	}

	public XlDocumentElementType getdocumentElementType() {
		return _documentElementType;
	}

	public ArrayList<XlDocumentProperty> getdocumentProperties() {
		return _documentProperties;
	}
}
