/*
 * Holds one input widget of a document form, which may be a check box, text view, edit field, seek
 * bar, image or drawing view, or a list of check boxes, together with the document property and
 * element it belongs to. getValue reads the widget back as a string whose format depends on the
 * property type. setDocumentPropertyStateDependentDisplayMode shows, hides or locks that widget.
 * The document property and input item must both be set before either method does anything, and
 * the casts inside assume the widget type matches the property type. Elements that begin an input
 * list also carry child values, found by position or by property code.
 */
package nl.wellenix.android.map.xldocuments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import nl.wellenix.TravelAlert.DocumentPropertyDisplayMode;
import nl.wellenix.TravelAlert.DocumentPropertyType;
import nl.wellenix.XlSupport.Generic.XlConversion;

@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
public class InputDocumentValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object _inputItem; // The input view (or list of check boxes) holding the value
	private boolean _mandatory;
	// The length, string and selection limits are only stored and returned here; nothing in this
	// class checks a value against them.
	private int _maxLength;
	private int _minLength;
	private int _stringConstraint;
	private int _maxSelectCount;
	private int _minSelectCount;
	private View _elementView;
	private XlDocumentProperty _documentProperty;
	private XlDocumentElement _documentElement;
	private int _viewPagerPosition;
	private boolean imageAsCircle = false;

	// Child values of an input-list element; never null, because the setter replaces null with an
	// empty list.
	private ArrayList<InputDocumentValue> inputDocumentValues = new ArrayList<>();

	// Returned live by its getter, so callers fill and read it directly.
	private HashMap<String, CompoundButton.OnCheckedChangeListener> _onCheckedChangeListeners = new HashMap<>();

	/**
	 * Checks if the associated element view is not hidden in the views hierarchy
	 *
	 * @return - True if the element view is visible and has no parent that is set to View.GONE
	 */
	public boolean isVisible() {
		// The view itself must be exactly VISIBLE, so INVISIBLE fails, while ancestors fail only
		// when GONE. A view with no parent counts as visible if it is visible itself.
		return _elementView != null && _elementView.getVisibility() == View.VISIBLE &&
				(_elementView.getParent() == null || hasVisibleParents(_elementView.getParent()));
	}

	/**
	 * Checks recursively if the parent views of this element are visible
	 *
	 * @param parent - The parent view
	 * @return - True: all parents of the current view are visible either explicitly
	 * or because they do not have a parent themselves. False: It finds a parent element
	 * that is set to View.GONE
	 */
	private boolean hasVisibleParents(ViewParent parent) {
		// A parent that is not a ViewGroup, such as the view root, ends the walk with a visible
		// result.
		if (parent instanceof ViewGroup) {
			if (((ViewGroup) parent).getVisibility() == View.GONE) {
				return false;
			} else if (((ViewGroup) parent).getParent() != null) {
				return hasVisibleParents(((ViewGroup) parent).getParent());
			}
		}
		return true;
	}

	/**
	 * Checks if the document property is hidden and should not be accounted for
	 */
	public boolean isHiddenProperty() {
		// A missing property counts as not hidden.
		return _documentProperty != null && _documentProperty.getDocumentPropertyDisplayMode() == (DocumentPropertyDisplayMode.HIDDEN);
	}

	public InputDocumentValue() {

	}

	public Object getInputItem() {
		return _inputItem;
	}

	public void setInputItem(Object inputItem) {
		_inputItem = inputItem;
	}

	public boolean isMandatory() {
		return _mandatory;
	}

	public void setMandatory(boolean mandatory) {
		_mandatory = mandatory;
	}

	public int getMaxSelectCount() {
		return _maxSelectCount;
	}

	public void setMaxSelectCount(int maxSelectCount) {
		_maxSelectCount = maxSelectCount;
	}

	public int getMinSelectCount() {
		return _minSelectCount;
	}

	public void setMinSelectCount(int minSelectCount) {
		_minSelectCount = minSelectCount;
	}

	public XlDocumentProperty getDocumentProperty() {
		return _documentProperty;
	}

	public void setDocumentProperty(XlDocumentProperty documentProperty) {
		_documentProperty = documentProperty;
	}

	public int getViewPagerPosition() {
		return _viewPagerPosition;
	}

	public void setViewPagerPosition(int viewPagerPosition) {
		_viewPagerPosition = viewPagerPosition;
	}

	public int getMaxLength() {
		return _maxLength;
	}

	public void setMaxLength(int maxLength) {
		_maxLength = maxLength;
	}

	public int getMinLength() {
		return _minLength;
	}

	public void setMinLength(int minLength) {
		_minLength = minLength;
	}

	public int getStringConstraint() {
		return _stringConstraint;
	}

	public void setStringConstraint(int stringConstraint) {
		_stringConstraint = stringConstraint;
	}

	public XlDocumentElement getDocumentElement() {
		return _documentElement;
	}

	public void setDocumentElement(XlDocumentElement documentElement) {
		_documentElement = documentElement;
	}

	public View getElementView() {
		return _elementView;
	}

	public void setElementView(View elementView) {
		_elementView = elementView;
	}

	public boolean isImageAsCircle() {
		return imageAsCircle;
	}

	public void setImageAsCircle(boolean imageAsCircle) {
		this.imageAsCircle = imageAsCircle;
	}

	public boolean isStateDependent() {
		if (_documentProperty == null) {
			return false;
		} else {
			return _documentProperty
					.getDocumentPropertyDisplayMode() == DocumentPropertyDisplayMode.STATEDEPENDENT;
		}
	}

	// For each type the widget is cast and set as follows: HIDDEN sets GONE and leaves enabled
	// untouched, INPUTOUTPUT shows and enables it, OUTPUT shows but disables it. Any other mode
	// leaves the widget unchanged. A null property or a widget of the wrong type throws inside the
	// try, and the exception is only printed.
	public void setDocumentPropertyStateDependentDisplayMode(
			DocumentPropertyDisplayMode mode) {
		try {
			switch (_documentProperty.getDocumentPropertyType()) {
				case BOOL:
					CheckBox cb = (CheckBox) _inputItem;
					switch (mode) {
						case HIDDEN:
							cb.setVisibility(android.view.View.GONE);
							break;
						case INPUTOUTPUT:
							cb.setVisibility(android.view.View.VISIBLE);
							cb.setEnabled(true);
							break;
						case OUTPUT:
							cb.setVisibility(android.view.View.VISIBLE);
							cb.setEnabled(false);
							break;
					}
					break;
				case DATE:
				case DATETIME:
				case TIME:
					TextView tv_dt = (TextView) _inputItem;
					switch (mode) {
						case HIDDEN:
							tv_dt.setVisibility(android.view.View.GONE);
							break;
						case INPUTOUTPUT:
							tv_dt.setVisibility(android.view.View.VISIBLE);
							tv_dt.setEnabled(true);
							break;
						case OUTPUT:
							tv_dt.setVisibility(android.view.View.VISIBLE);
							tv_dt.setEnabled(false);
							break;
					}
					break;
				case IMAGE:
					// The drawing view is tested before the plain ImageView; any other widget type
					// is left alone.
					if (_inputItem instanceof XlDrawingView) {
						XlDrawingView img_dv = (XlDrawingView) _inputItem;
						switch (mode) {
							case HIDDEN:
								img_dv.setVisibility(android.view.View.GONE);
								break;
							case INPUTOUTPUT:
								img_dv.setVisibility(android.view.View.VISIBLE);
								img_dv.setEnabled(true);
								break;
							case OUTPUT:
								img_dv.setVisibility(android.view.View.VISIBLE);
								img_dv.setEnabled(false);
								break;
						}
					} else if (_inputItem instanceof ImageView) {
						ImageView img_img = (ImageView) _inputItem;
						switch (mode) {
							case HIDDEN:
								img_img.setVisibility(android.view.View.GONE);
								break;
							case INPUTOUTPUT:
								img_img.setVisibility(android.view.View.VISIBLE);
								img_img.setEnabled(true);
								break;
							case OUTPUT:
								img_img.setVisibility(android.view.View.VISIBLE);
								img_img.setEnabled(false);
								break;
						}
					}
					break;
				case MULTIPLESELECT:
					if (_inputItem instanceof TextView) {
						TextView tv_mps = (TextView) _inputItem;
						switch (mode) {
							case HIDDEN:
								tv_mps.setVisibility(android.view.View.GONE);
								break;
							case INPUTOUTPUT:
								tv_mps.setVisibility(android.view.View.VISIBLE);
								tv_mps.setEnabled(true);
								break;
							case OUTPUT:
								tv_mps.setVisibility(android.view.View.VISIBLE);
								tv_mps.setEnabled(false);
								break;
						}
					} else {
						// Any input that is not a TextView is cast to a list of check boxes, and
						// every box gets the same mode.
						@SuppressWarnings("unchecked")
						ArrayList<CheckBox> cbs = (ArrayList<CheckBox>) _inputItem;
						for (CheckBox cb1 : cbs) {
							switch (mode) {
								case HIDDEN:
									cb1.setVisibility(android.view.View.GONE);
									break;
								case INPUTOUTPUT:
									cb1.setVisibility(android.view.View.VISIBLE);
									cb1.setEnabled(true);
									break;
								case OUTPUT:
									cb1.setVisibility(android.view.View.VISIBLE);
									cb1.setEnabled(false);
									break;
							}
						}
					}
					break;
				case RANGE:
					SeekBar sb = (SeekBar) _inputItem;
					switch (mode) {
						case HIDDEN:
							sb.setVisibility(android.view.View.GONE);
							break;
						case INPUTOUTPUT:
							sb.setVisibility(android.view.View.VISIBLE);
							sb.setEnabled(true);
							break;
						case OUTPUT:
							sb.setVisibility(android.view.View.VISIBLE);
							sb.setEnabled(false);
							break;
					}
					break;
				case STRING:
				case TEXT:
				case INTEGER:
				case FLOAT:
					// A widget of these types that is not an EditText is left unchanged; FILE and
					// VIDEO widgets are never changed.
					if (_inputItem instanceof EditText) {
						EditText et_fltintstrtxt = (EditText) _inputItem;
						switch (mode) {
							case HIDDEN:
								et_fltintstrtxt.setVisibility(android.view.View.GONE);
								break;
							case INPUTOUTPUT:
								et_fltintstrtxt.setVisibility(android.view.View.VISIBLE);
								et_fltintstrtxt.setEnabled(true);
								break;
							case OUTPUT:
								et_fltintstrtxt.setVisibility(android.view.View.VISIBLE);
								et_fltintstrtxt.setEnabled(false);
								break;
						}
					}
					break;
				case FILE:
					break;
				case VIDEO:
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Returns an empty string when the widget or property is null or when reading fails.
	public String getValue(Context context) {
		String result = "";
		if (_inputItem != null && _documentProperty != null) {
			try {
				switch (_documentProperty
						.getDocumentPropertyType()) {
					case BOOL:
						// Yields the text "true" or "false".
						return  String.valueOf(((CheckBox) _inputItem)
								.isChecked());
					case DATE:
					case DATETIME:
					case TIME:
						try {
							TextView t = (TextView) _inputItem;
							if (!t.getText().toString().isEmpty()) {
								// The sdf_dest formatter parses the displayed text and sdf_source
								// writes it back in storage form, so the names run opposite to the
								// data flow. For TIME, displayed text "14:30" parses with HH:mm
								// and comes out ending in "14:30:00:000". Its date part is the
								// formatter's default day, because only the time was parsed. DATE
								// parses with the device's locale date format when a context is
								// given, otherwise with "dd MMMM yyyy", and stores as
								// "yyyy/MM/dd". A parse failure is printed and leaves the empty
								// result.
								SimpleDateFormat sdf_source = new SimpleDateFormat(
										"yyyy/MM/dd HH:mm:ss:SSS");
								DateFormat sdf_dest = new SimpleDateFormat(
										"dd MMMM yyyy");
								if (_documentProperty
										.getDocumentPropertyType()
										.equals(DocumentPropertyType.DATE)) {
									sdf_source = new SimpleDateFormat(
											"yyyy/MM/dd");
									if (context != null) {
										sdf_dest = android.text.format.DateFormat.getDateFormat(context);
									}

								} else {
									if (_documentProperty
											.getDocumentPropertyType()
											.equals(DocumentPropertyType.TIME)) {
										sdf_dest = new SimpleDateFormat("HH:mm");
									} else {
										sdf_dest = new SimpleDateFormat(
												"dd MMMM yyyy HH:mm");
									}
								}
								result =  sdf_source.format(sdf_dest.parse(t
										.getText().toString()));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					case IMAGE:

						try {
							// The image is PNG-compressed from a drawing view or JPEG at quality
							// 80 from an ImageView, then hex-encoded. An ImageView without a
							// BitmapDrawable, or a null bitmap, throws, and the catch turns that
							// into an empty string.
							if (_inputItem instanceof XlDrawingView) {
								XlDrawingView img_dv = (XlDrawingView) _inputItem;
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								Bitmap bmp = img_dv.getBitmap();
								bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
								result = XlConversion.byteArrayToHex(
										baos.toByteArray());
								baos.flush();
								baos.close();
								break;
							} else if (_inputItem instanceof ImageView) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								ImageView img_img = (ImageView) _inputItem;
								Bitmap bmp = ((BitmapDrawable) img_img
										.getDrawable()).getBitmap();
								bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
								result = XlConversion.byteArrayToHex(
										baos.toByteArray());
								baos.flush();
								baos.close();
								break;
							} else {
								result = "";
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							result = "";
							break;
						}
					case MULTIPLESELECT:
						// A TextView keeps the selection as a String in its tag, and a missing tag
						// yields "". For a check box list, the ids of the checked boxes are joined
						// with commas, e.g. ids 3 and 7 give "3,7", and none checked gives "".
						if (_inputItem instanceof TextView) {
							TextView t = (TextView) _inputItem;
							if (t.getTag() != null) {
								result = (String) t.getTag();
							}
							break;
						} else {
							@SuppressWarnings("unchecked")
							ArrayList<CheckBox> cbs = (ArrayList<CheckBox>) _inputItem;
							String cbString = "";
							for (CheckBox cb : cbs) {
								if (cb.isChecked()) {
									cbString += cb.getId() + ",";
								}
							}
							if (!cbString.isEmpty()) {
								cbString = cbString.substring(0,
										cbString.length() - 1);
							}
							result = cbString;
							break;
						}
					case RANGE:
						SeekBar sb = (SeekBar) _inputItem;
						{
							// Progress 0 yields "", so a zero setting reads the same as no value.
							if (sb.getProgress() > 0) {
								result = String.valueOf(sb.getProgress());
							} else {
								result = "";
							}
							break;
						}
					case STRING:
					case TEXT:
					case INTEGER:
					case FLOAT:
						// The text is trimmed, and for FLOAT commas become dots, so "3,5" is
						// returned as "3.5". A widget that is not an EditText yields "".
						if (_inputItem instanceof EditText) {
							{
								String t = ((EditText) _inputItem)
										.getText().toString().trim();
								if (!t.isEmpty()) {
									if (_documentProperty
											.getDocumentPropertyType()
											.equals(DocumentPropertyType.FLOAT)) {
										t = t.replace(",", ".");
									}
									result = t;
								} else {
									result = "";
								}
							}
						}
						break;
					case FILE:
						// FILE and VIDEO values are whatever toString of the stored item returns.
						result = _inputItem.toString();
						break;
					case VIDEO:
						result = _inputItem.toString();
						break;
					default:
						result = "";
						break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;

	}

	public boolean isInputList() {
		// True only for an element of the begin-input-list type; needs the document element to be
		// set.
		return _documentElement.getdocumentElementType().equals(
				XlDocumentElementType.XlDocumentElementType_BeginInputList);
	}

	public InputDocumentValue getInputListItemInputDocumentValue(int pos) {
		InputDocumentValue result = null;
		// A position at or beyond the list size returns null; a negative position still reaches
		// get and throws.
		if (inputDocumentValues.size() > pos) {
			result = inputDocumentValues.get(pos);
		}
		return result;
	}

	public InputDocumentValue getInputDocumentValue(String property) {
		InputDocumentValue result = null;
		// Returns the first child whose property code matches; every child must have a document
		// property set, or the lookup throws.
		for (InputDocumentValue idv : inputDocumentValues) {
			if (idv.getDocumentProperty().getdocumentPropertyCode()
					.equals(property)) {
				result = idv;
				break;
			}
		}
		return result;
	}

	public ArrayList<InputDocumentValue> getInputDocumentValues() {
		return inputDocumentValues;
	}

	public void setInputDocumentValues(
			ArrayList<InputDocumentValue> inputDocumentValues) {
		if (inputDocumentValues == null) {
			this.inputDocumentValues = new ArrayList<>();
		} else {
			// The given list is kept as is, so later changes by the caller show up here.
			this.inputDocumentValues = inputDocumentValues;
		}
	}

	public HashMap<String, CompoundButton.OnCheckedChangeListener> getOnCheckedChangeListeners() {
		return _onCheckedChangeListeners;
	}
}
