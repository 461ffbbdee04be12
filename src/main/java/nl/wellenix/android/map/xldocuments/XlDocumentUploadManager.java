package nl.wellenix.android.map.xldocuments;

import android.content.Context;
import android.view.View;

import java.util.List;

import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;

/**
 * Reads the values of a document form's inputs as they are sent to the server.
 */
public class XlDocumentUploadManager {

	/**
	 * The value of an input under its property code, read in the device's formats; "" when the
	 * input is empty or cannot be read.
	 */
	public static XlDocumentPropertyValue getDocumentPropertyValue(InputDocumentValue inputDocumentValue) {
		String code = inputDocumentValue.getDocumentProperty() != null ? inputDocumentValue.getDocumentProperty().getdocumentPropertyCode() : "";
		if (inputDocumentValue.getInputItem() instanceof XlDrawingView && ((XlDrawingView) inputDocumentValue.getInputItem()).getBitmap() == null) {
			// Nothing drawn yet
			return new XlDocumentPropertyValue(code, "");
		}
		return new XlDocumentPropertyValue(code, inputDocumentValue.getValue(getContext(inputDocumentValue)));
	}

	private static Context getContext(InputDocumentValue inputDocumentValue) {
		Object inputItem = inputDocumentValue.getInputItem();
		if (inputItem instanceof List && !((List<?>) inputItem).isEmpty()) {
			inputItem = ((List<?>) inputItem).get(0);
		}
		if (inputItem instanceof View) {
			return ((View) inputItem).getContext();
		}
		return inputDocumentValue.getElementView() != null ? inputDocumentValue.getElementView().getContext() : null;
	}
}
