/*
 * Reads an XML reply into Java objects. The reply holds a list of function entries, a read-only
 * flag and a list of timeline events. Each timeline event holds its own property values (which can
 * nest), function entries, colours, begin and end times, ids and text. Scalar values are kept as
 * the raw strings read from the XML and are only converted to Boolean, Long, Date or the
 * display-mode enum when a getter is called. Every unpack clears its object first, then pulls
 * tokens until its own end tag and hands each child list item to that item type's unpack. Every
 * failure reaches the caller as an XlException tagged UnpackingFailed.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

public class FolderDocumentObjectControl_QueryTimelineEventsReply implements Serializable {
	/**
	 * Holds one code/value pair plus any child pairs nested under it, so a property can form a
	 * tree. As a non-static inner class, an instance needs an enclosing reply object, which is why
	 * only the outer class's parsing code creates it directly.
	 */
	public class DocumentPropertyValue implements Serializable {
		private String m_DocumentPropertyCode = null;
		private String m_DocumentPropertyValue = null;
		/**
		 * Starts empty and is only cleared, never replaced, so the list returned by
		 * getDocumentPropertyValues stays valid across reset and unpack.
		 */
		private ArrayList<DocumentPropertyValue> m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();
		
		public void reset() {
			m_DocumentPropertyCode = null;
			m_DocumentPropertyValue = null;
			m_DocumentPropertyValues.clear();
		}

		/**
		 * The parser must sit on this element's start tag, because the first next() is expected to
		 * reach its children. The loop stops at the first END_TAG at this level, which is this
		 * element's own closing tag. It therefore needs every branch to return with the parser on
		 * the end of the child it handled. If a branch stopped earlier, that child's END_TAG would
		 * end this object early and leave its remaining siblings to the parent.
		 */
		public void unpack(XmlPullParser xpp) throws XlException {
			try {
				reset();
				int itagtype = xpp.next();
				while (itagtype != XmlPullParser.END_DOCUMENT && itagtype != XmlPullParser.END_TAG) {
					if (itagtype == XmlPullParser.START_TAG) {
						String sttag = xpp.getName();
						// Tag names are compared exactly and case-sensitively. A repeated tag
						// simply overwrites the earlier value, so the last occurrence wins.
						if (sttag.equals("DocumentPropertyCode")) {
							m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("DocumentPropertyValue")) {
							m_DocumentPropertyValue = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("DocumentPropertyValues")) {
							// The wrapper's own children are the list items, and each START_TAG
							// among them is unpacked as a DocumentPropertyValue whatever its name.
							// Text between items, such as whitespace, is skipped. The wrapper's
							// END_TAG ends this inner loop, and the outer next() then moves past
							// it. An empty wrapper gives an empty list; a repeated wrapper appends
							// to the same list.
							int itemtagtype = xpp.next();
							while (itemtagtype != XmlPullParser.END_DOCUMENT && itemtagtype != XmlPullParser.END_TAG) {
								if (itemtagtype == XmlPullParser.START_TAG) {
									DocumentPropertyValue documentpropertyvalue = new DocumentPropertyValue();
									documentpropertyvalue.unpack(xpp);
									m_DocumentPropertyValues.add(documentpropertyvalue);
								}
								itemtagtype = xpp.next();
							} 
						} else {
							// Tags with no matching branch go to cleanupNode, so the loop can
							// carry on with the following siblings instead of storing the unknown
							// content.
							XlSerializationSupport.cleanupNode(xpp);
						}
					}
					itagtype = xpp.next();
				}
			}
			catch (Exception e) {
				// Any exception, including an XlException from a nested unpack, is wrapped again
				// with UnpackingFailed. Callers therefore see one error kind for parse failures,
				// with the original cause kept inside.
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);				
			}
		}

		//	DocumentPropertyCode
		public boolean isNullDocumentPropertyCode() {
            return m_DocumentPropertyCode == null;
		}
		
		/**
		 * Getters throw ElementIsNull, naming the element, when it was absent or has been reset.
		 * Callers that expect it to be optional should check the matching isNull method first.
		 */
		public String getDocumentPropertyCode() throws XlException {
			if (m_DocumentPropertyCode == null) throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
            return m_DocumentPropertyCode;
        }

		public void setDocumentPropertyCode(String value) {
			m_DocumentPropertyCode = value;
		}
		
		public void resetDocumentPropertyCode() {
			m_DocumentPropertyCode = null;
		}

		//	DocumentPropertyValue
		public boolean isNullDocumentPropertyValue() {
            return m_DocumentPropertyValue == null;
		}
		
		public String getDocumentPropertyValue() throws XlException {
			if (m_DocumentPropertyValue == null) throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyValue");
            return m_DocumentPropertyValue;
        }

		public void setDocumentPropertyValue(String value) {
			m_DocumentPropertyValue = value;
		}
		
		public void resetDocumentPropertyValue() {
			m_DocumentPropertyValue = null;
		}

		//	DocumentPropertyValues
		public ArrayList<DocumentPropertyValue> getDocumentPropertyValues() {
            // Returns the live list rather than a copy, so callers can add or remove children
            // directly.
            return m_DocumentPropertyValues;
        }

		
	}
	/**
	 * Pairs a function id with its display mode, both kept as strings. Entries of this type appear
	 * both at reply level and inside each timeline event.
	 */
	public class FolderDocumentObjectFunction implements Serializable {
		private String m_DocumentClassFunctionId = null;
		private String m_FolderDocumentObjectFunctionDisplayMode = null;
		
		public void reset() {
			m_DocumentClassFunctionId = null;
			m_FolderDocumentObjectFunctionDisplayMode = null;
		}

		public void unpack(XmlPullParser xpp) throws XlException {
			try {
				reset();
				int itagtype = xpp.next();
				while (itagtype != XmlPullParser.END_DOCUMENT && itagtype != XmlPullParser.END_TAG) {
					if (itagtype == XmlPullParser.START_TAG) {
						String sttag = xpp.getName();
						if (sttag.equals("DocumentClassFunctionId")) {
							m_DocumentClassFunctionId = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("FolderDocumentObjectFunctionDisplayMode")) {
							m_FolderDocumentObjectFunctionDisplayMode = XlSerializationSupport.unpackAttribute(xpp);
						} else {
							XlSerializationSupport.cleanupNode(xpp);
						}
					}
					itagtype = xpp.next();
				}
			}
			catch (Exception e) {
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);				
			}
		}

		//	DocumentClassFunctionId
		public boolean isNullDocumentClassFunctionId() {
            return m_DocumentClassFunctionId == null;
		}
		
		public String getDocumentClassFunctionId() throws XlException {
			if (m_DocumentClassFunctionId == null) throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentClassFunctionId");
            return m_DocumentClassFunctionId;
        }

		public void setDocumentClassFunctionId(String value) {
			m_DocumentClassFunctionId = value;
		}
		
		public void resetDocumentClassFunctionId() {
			m_DocumentClassFunctionId = null;
		}

		//	FolderDocumentObjectFunctionDisplayMode
		public boolean isNullFolderDocumentObjectFunctionDisplayMode() {
            return m_FolderDocumentObjectFunctionDisplayMode == null;
		}
		
		public FolderDocumentObjectFunctionDisplayMode getFolderDocumentObjectFunctionDisplayMode() throws XlException {
			if (m_FolderDocumentObjectFunctionDisplayMode == null) throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectFunctionDisplayMode");
            // The stored text is converted through fromString on every call. Text that fromString
            // does not recognise therefore surfaces here, not while unpacking.
            return FolderDocumentObjectFunctionDisplayMode.fromString(m_FolderDocumentObjectFunctionDisplayMode);
        }

		public void setFolderDocumentObjectFunctionDisplayMode(FolderDocumentObjectFunctionDisplayMode value) {
			// Stores the text of the enum's value, so the value must be non-null. Reading it back
			// depends on fromString accepting the same text that getValue().toString() produces.
			m_FolderDocumentObjectFunctionDisplayMode = value.getValue().toString();
		}
		
		public void resetFolderDocumentObjectFunctionDisplayMode() {
			m_FolderDocumentObjectFunctionDisplayMode = null;
		}

		
	}
	/**
	 * Holds one event together with its property values and function entries. Of its scalar
	 * fields, IsReadOnly, the two colours and the two times are converted when read, and the
	 * others are returned as stored.
	 */
	public class TimelineEvent implements Serializable {
		private ArrayList<DocumentPropertyValue> m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();
		private ArrayList<FolderDocumentObjectFunction> m_FolderDocumentObjectFunctions = new ArrayList<FolderDocumentObjectFunction>();
		private String m_IsReadOnly = null;
		private String m_TimelineEventBackgroundColor = null;
		private String m_TimelineEventBeginTime = null;
		private String m_TimelineEventEndTime = null;
		private String m_TimelineEventForegroundColor = null;
		private String m_TimelineEventId = null;
		private String m_TimelineEventName = null;
		private String m_TimelineEventText = null;
		private String m_TimelineResourceId = null;
		
		public void reset() {
			m_DocumentPropertyValues.clear();
			m_FolderDocumentObjectFunctions.clear();
			m_IsReadOnly = null;
			m_TimelineEventBackgroundColor = null;
			m_TimelineEventBeginTime = null;
			m_TimelineEventEndTime = null;
			m_TimelineEventForegroundColor = null;
			m_TimelineEventId = null;
			m_TimelineEventName = null;
			m_TimelineEventText = null;
			m_TimelineResourceId = null;
		}

		public void unpack(XmlPullParser xpp) throws XlException {
			try {
				reset();
				int itagtype = xpp.next();
				while (itagtype != XmlPullParser.END_DOCUMENT && itagtype != XmlPullParser.END_TAG) {
					if (itagtype == XmlPullParser.START_TAG) {
						String sttag = xpp.getName();
						if (sttag.equals("DocumentPropertyValues")) {
							// Same item loop as in DocumentPropertyValue: every start tag inside
							// the wrapper becomes one item, whatever the item element is called.
							int itemtagtype = xpp.next();
							while (itemtagtype != XmlPullParser.END_DOCUMENT && itemtagtype != XmlPullParser.END_TAG) {
								if (itemtagtype == XmlPullParser.START_TAG) {
									DocumentPropertyValue documentpropertyvalue = new DocumentPropertyValue();
									documentpropertyvalue.unpack(xpp);
									m_DocumentPropertyValues.add(documentpropertyvalue);
								}
								itemtagtype = xpp.next();
							} 
						} else if (sttag.equals("FolderDocumentObjectFunctions")) {
							int itemtagtype = xpp.next();
							while (itemtagtype != XmlPullParser.END_DOCUMENT && itemtagtype != XmlPullParser.END_TAG) {
								if (itemtagtype == XmlPullParser.START_TAG) {
									FolderDocumentObjectFunction folderdocumentobjectfunction = new FolderDocumentObjectFunction();
									folderdocumentobjectfunction.unpack(xpp);
									m_FolderDocumentObjectFunctions.add(folderdocumentobjectfunction);
								}
								itemtagtype = xpp.next();
							} 
						} else if (sttag.equals("IsReadOnly")) {
							m_IsReadOnly = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventBackgroundColor")) {
							m_TimelineEventBackgroundColor = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventBeginTime")) {
							m_TimelineEventBeginTime = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventEndTime")) {
							m_TimelineEventEndTime = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventForegroundColor")) {
							m_TimelineEventForegroundColor = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventId")) {
							m_TimelineEventId = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventName")) {
							m_TimelineEventName = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineEventText")) {
							m_TimelineEventText = XlSerializationSupport.unpackAttribute(xpp);
						} else if (sttag.equals("TimelineResourceId")) {
							m_TimelineResourceId = XlSerializationSupport.unpackAttribute(xpp);
						} else {
							XlSerializationSupport.cleanupNode(xpp);
						}
					}
					itagtype = xpp.next();
				}
			}
			catch (Exception e) {
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);				
			}
		}

		//	DocumentPropertyValues
		public ArrayList<DocumentPropertyValue> getDocumentPropertyValues() {
            return m_DocumentPropertyValues;
        }

		
		//	FolderDocumentObjectFunctions
		public ArrayList<FolderDocumentObjectFunction> getFolderDocumentObjectFunctions() {
            return m_FolderDocumentObjectFunctions;
        }

		
		//	IsReadOnly
		public boolean isNullIsReadOnly() {
            return m_IsReadOnly == null;
		}
		
		public Boolean getIsReadOnly() throws XlException {
			if (m_IsReadOnly == null) throw new XlException(XlGenericExceptions.ElementIsNull, "IsReadOnly");
            // Boolean(String) gives true only for "true" in any letter case. For example, "TRUE"
            // reads as true, but "1" or "yes" read as false, with no error.
            return new Boolean(m_IsReadOnly);
        }

		public void setIsReadOnly(Boolean value) {
			m_IsReadOnly = value.toString();
		}
		
		public void resetIsReadOnly() {
			m_IsReadOnly = null;
		}

		//	TimelineEventBackgroundColor
		public boolean isNullTimelineEventBackgroundColor() {
            return m_TimelineEventBackgroundColor == null;
		}
		
		public Long getTimelineEventBackgroundColor() throws XlException {
			if (m_TimelineEventBackgroundColor == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventBackgroundColor");
            // Long(String) accepts only an optional sign and decimal digits, so "255" reads as
            // 255. Text such as "0xFF" throws NumberFormatException, which is not wrapped in
            // XlException.
            return new Long(m_TimelineEventBackgroundColor);
        }

		public void setTimelineEventBackgroundColor(Long value) {
			m_TimelineEventBackgroundColor = value.toString();
		}
		
		public void resetTimelineEventBackgroundColor() {
			m_TimelineEventBackgroundColor = null;
		}

		//	TimelineEventBeginTime
		public boolean isNullTimelineEventBeginTime() {
            return m_TimelineEventBeginTime == null;
		}
		
		public Date getTimelineEventBeginTime() throws XlException {
			if (m_TimelineEventBeginTime == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventBeginTime");
            try {
				// Each call builds its own formatter in the default time zone, so the same stored
				// text can mean a different instant on a machine with a different zone. The
				// pattern is year/month/day, a space, then hours:minutes:seconds:milliseconds,
				// separated by colons. The formatter is lenient, so out-of-range fields such as
				// minute 61 roll over instead of failing.
				return (new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS")).parse(m_TimelineEventBeginTime);
			} catch (Exception e) {
				// The message carries the raw stored text. Callers can show exactly what was
				// received, because the original parse exception is not kept.
				throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_TimelineEventBeginTime);
			}
        }

		public void setTimelineEventBeginTime(Date value) {
			// Writes the same pattern the getter parses, so a Date set here reads back with its
			// milliseconds intact when the default time zone has not changed.
			m_TimelineEventBeginTime = (new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS")).format(value);
		}

		/**
		 * The Date's own millisecond part is dropped by the shorter pattern and replaced by the
		 * millis argument.
		 */
		public void setTimelineEventBeginTime(Date value, int millis) {
			// The date is written to the second and millis follows as the millisecond field; for
			// example millis 7 gives ":007", which getTimelineEventBeginTime reads back.
			m_TimelineEventBeginTime = (new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss")).format(value) + String.format(":%03d", millis);
		}

		public void resetTimelineEventBeginTime() {
			m_TimelineEventBeginTime = null;
		}

		//	TimelineEventEndTime
		public boolean isNullTimelineEventEndTime() {
            return m_TimelineEventEndTime == null;
		}
		
		public Date getTimelineEventEndTime() throws XlException {
			if (m_TimelineEventEndTime == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventEndTime");
            try {
				// Parsed with the same pattern and lenient rules as the begin time. The code does
				// not check that the end comes after the begin.
				return (new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS")).parse(m_TimelineEventEndTime);
			} catch (Exception e) {
				throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_TimelineEventEndTime);
			}
        }

		public void setTimelineEventEndTime(Date value) {
			m_TimelineEventEndTime = (new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS")).format(value);
		}

		public void setTimelineEventEndTime(Date value, int millis) {
			// Same layout as the begin-time overload: millis is the millisecond field.
			m_TimelineEventEndTime = (new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss")).format(value) + String.format(":%03d", millis);
		}

		public void resetTimelineEventEndTime() {
			m_TimelineEventEndTime = null;
		}

		//	TimelineEventForegroundColor
		public boolean isNullTimelineEventForegroundColor() {
            return m_TimelineEventForegroundColor == null;
		}
		
		public Long getTimelineEventForegroundColor() throws XlException {
			if (m_TimelineEventForegroundColor == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventForegroundColor");
            return new Long(m_TimelineEventForegroundColor);
        }

		public void setTimelineEventForegroundColor(Long value) {
			m_TimelineEventForegroundColor = value.toString();
		}
		
		public void resetTimelineEventForegroundColor() {
			m_TimelineEventForegroundColor = null;
		}

		//	TimelineEventId
		public boolean isNullTimelineEventId() {
            return m_TimelineEventId == null;
		}
		
		public String getTimelineEventId() throws XlException {
			if (m_TimelineEventId == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventId");
            return m_TimelineEventId;
        }

		public void setTimelineEventId(String value) {
			m_TimelineEventId = value;
		}
		
		public void resetTimelineEventId() {
			m_TimelineEventId = null;
		}

		//	TimelineEventName
		public boolean isNullTimelineEventName() {
            return m_TimelineEventName == null;
		}
		
		public String getTimelineEventName() throws XlException {
			if (m_TimelineEventName == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventName");
            return m_TimelineEventName;
        }

		public void setTimelineEventName(String value) {
			m_TimelineEventName = value;
		}
		
		public void resetTimelineEventName() {
			m_TimelineEventName = null;
		}

		//	TimelineEventText
		public boolean isNullTimelineEventText() {
            return m_TimelineEventText == null;
		}
		
		public String getTimelineEventText() throws XlException {
			if (m_TimelineEventText == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineEventText");
            return m_TimelineEventText;
        }

		public void setTimelineEventText(String value) {
			m_TimelineEventText = value;
		}
		
		public void resetTimelineEventText() {
			m_TimelineEventText = null;
		}

		//	TimelineResourceId
		public boolean isNullTimelineResourceId() {
            return m_TimelineResourceId == null;
		}
		
		public String getTimelineResourceId() throws XlException {
			if (m_TimelineResourceId == null) throw new XlException(XlGenericExceptions.ElementIsNull, "TimelineResourceId");
            return m_TimelineResourceId;
        }

		public void setTimelineResourceId(String value) {
			m_TimelineResourceId = value;
		}
		
		public void resetTimelineResourceId() {
			m_TimelineResourceId = null;
		}

		
	}
		/**
		 * These reply-level fields are filled only by unpack. The two lists are cleared in place
		 * by reset, so references obtained through their getters stay current.
		 */
		private ArrayList<FolderDocumentObjectFunction> m_FolderDocumentObjectFunctions = new ArrayList<FolderDocumentObjectFunction>();
		private String m_IsReadOnly = null;
		private ArrayList<TimelineEvent> m_TimelineEvents = new ArrayList<TimelineEvent>();
		
	/**
	 * No other constructor is shown, so every reply object shown here is built by parsing. The
	 * parser must be on the reply's start tag, and it is left at the reply's end tag or at the end
	 * of the document.
	 */
	public FolderDocumentObjectControl_QueryTimelineEventsReply(XmlPullParser xpp) throws XlException {
		unpack(xpp);	
	}

	public void reset() {
		m_FolderDocumentObjectFunctions.clear();
		m_IsReadOnly = null;
		m_TimelineEvents.clear();
	}

	public void unpack(XmlPullParser xpp) throws XlException {
		try {
			// Clearing first means a second unpack on the same object replaces the earlier content
			// instead of appending to its lists.
			reset();
			int itagtype = xpp.next();
			while (itagtype != XmlPullParser.END_DOCUMENT && itagtype != XmlPullParser.END_TAG) {
				if (itagtype == XmlPullParser.START_TAG) {
					String sttag = xpp.getName();
					if (sttag.equals("FolderDocumentObjectFunctions")) {
						int itemtagtype = xpp.next();
						while (itemtagtype != XmlPullParser.END_DOCUMENT && itemtagtype != XmlPullParser.END_TAG) {
							if (itemtagtype == XmlPullParser.START_TAG) {
								FolderDocumentObjectFunction folderdocumentobjectfunction = new FolderDocumentObjectFunction();
								folderdocumentobjectfunction.unpack(xpp);
								m_FolderDocumentObjectFunctions.add(folderdocumentobjectfunction);
							}
							itemtagtype = xpp.next();
						} 
					} else if (sttag.equals("IsReadOnly")) {
						m_IsReadOnly = XlSerializationSupport.unpackAttribute(xpp);
					} else if (sttag.equals("TimelineEvents")) {
						// Each start tag directly inside TimelineEvents becomes one TimelineEvent,
						// read by that event's own unpack down to its end tag.
						int itemtagtype = xpp.next();
						while (itemtagtype != XmlPullParser.END_DOCUMENT && itemtagtype != XmlPullParser.END_TAG) {
							if (itemtagtype == XmlPullParser.START_TAG) {
								TimelineEvent timelineevent = new TimelineEvent();
								timelineevent.unpack(xpp);
								m_TimelineEvents.add(timelineevent);
							}
							itemtagtype = xpp.next();
						} 
					} else {
						XlSerializationSupport.cleanupNode(xpp);
					}
				}
				itagtype = xpp.next();
			}
		}
		catch (Exception e) {
			throw new XlException(e, XlMessagingExceptions.UnpackingFailed);				
		}
	}

	//	FolderDocumentObjectFunctions
	public ArrayList<FolderDocumentObjectFunction> getFolderDocumentObjectFunctions() {
        // Returns the live list; changes made by the caller are seen by this reply.
        return m_FolderDocumentObjectFunctions;
    }

	
	//	IsReadOnly
	public boolean isNullIsReadOnly() {
        return m_IsReadOnly == null;
	}
	
	public Boolean getIsReadOnly() throws XlException {
		if (m_IsReadOnly == null) throw new XlException(XlGenericExceptions.ElementIsNull, "IsReadOnly");
        // Converted with the same Boolean(String) rule as the timeline event flag: only "true", in
        // any letter case, yields true.
        return new Boolean(m_IsReadOnly);
    }

	public void setIsReadOnly(Boolean value) {
		m_IsReadOnly = value.toString();
	}
	
	public void resetIsReadOnly() {
		m_IsReadOnly = null;
	}

	//	TimelineEvents
	public ArrayList<TimelineEvent> getTimelineEvents() {
        return m_TimelineEvents;
    }

	
}
