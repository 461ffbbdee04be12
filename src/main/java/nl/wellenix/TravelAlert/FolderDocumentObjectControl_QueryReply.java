/*
 * Holds the decoded reply of a folder document object query: an available row count plus a list of
 * folder document objects, each with property values, functions and property overrules, all read
 * from XML through an XmlPullParser. The constructor calls unpack, which clears the state and then
 * walks the child elements, matching each by name. A list element starts a nested loop that
 * creates an inner-class instance for each child start tag and passes the same parser to that
 * instance's unpack. Each unpack reads events until its own loop meets an end tag, so the nested
 * calls must leave the parser where the caller's loop expects it. Scalar values are kept as
 * strings and converted to Long, Boolean, Date or enum types only when a getter is called; a
 * getter throws if its value is absent.
 */
package nl.wellenix.TravelAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply root; its inner classes are non-static, so each item created during unpacking is tied to
 * this reply instance, and serializing an item also serializes the reply.
 */
public class FolderDocumentObjectControl_QueryReply implements java.io.Serializable {
    /**
     * Kept as the raw element text; null means the element was absent or has been reset, and the
     * conversion to Long happens only in the getter.
     */
    private String m_AvailableRowCount = null;
    /**
     * Filled in document order by unpack; reset and unpack clear this same list object rather than
     * replacing it.
     */
    private ArrayList<FolderDocumentObject> m_FolderDocumentObjects = new ArrayList<FolderDocumentObject>();

    /**
     * The parser must be on this reply's own start tag, because unpack's first next() call is
     * meant to move onto the first child.
     */
    public FolderDocumentObjectControl_QueryReply( XmlPullParser parser) throws nl.wellenix.XlSupport.Generic.XlException {
        unpack( parser);
    }

    /**
     * Clearing in place means any list reference obtained earlier from getFolderDocumentObjects is
     * emptied too.
     */
    public void reset() {
        m_AvailableRowCount = null;
        m_FolderDocumentObjects.clear();
    }

    /**
     * Reads child elements until the first end tag seen at this level, which is the reply's
     * closing tag, or until the document ends; when it returns, the parser is on that end tag.
     */
    public void unpack( XmlPullParser parser) throws nl.wellenix.XlSupport.Generic.XlException {
        try {
            // Clears the previous contents so that repeated unpack calls do not append to old
            // items; if a later step fails, the fields read up to that point stay set.
            reset();

            int eventType = parser.next();
            // Text and whitespace between elements also arrive as events; they pass through this
            // loop without effect because only START_TAG is handled.
            while( (eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG) ) {
                
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    if (name.equals( "AvailableRowCount") ) {
                        // Each branch must return with the parser on the end of the child element;
                        // if it returned inside the child, the child's end tag would end this loop
                        // early.
                        m_AvailableRowCount = XlSerializationSupport.unpackAttribute( parser);
                    } else
                    if (name.equals( "FolderDocumentObjects") ) {
                        // Handles the list wrapper: its own loop collects the items and stops at
                        // the wrapper's end tag, so the outer next() below moves past the wrapper.
                        int subEventType = parser.next();
                        while( (subEventType != XmlPullParser.END_DOCUMENT) && (subEventType != XmlPullParser.END_TAG) ) {
                            
                            if (subEventType == XmlPullParser.START_TAG) {
                                // The item's tag name is not checked, so any start tag directly
                                // inside the wrapper becomes a FolderDocumentObject.
                                FolderDocumentObject addElem = new FolderDocumentObject();
                                // The parser is on the item's start tag, as unpack expects; unpack
                                // returns on the item's end tag, so the next() below moves on to
                                // the following sibling.
                                addElem.unpack( parser);
                                m_FolderDocumentObjects.add( addElem);
                            }
                            subEventType = parser.next();
                        }
                    } else
                        XlSerializationSupport.cleanupNode( parser);
                }
                
                eventType = parser.next();
            }
        } catch( Exception e) {
            // Any Exception raised while reading, including one from a nested item's unpack, is
            // rethrown as an XlException tagged UnpackingFailed with the original as its cause.
            throw new nl.wellenix.XlSupport.Generic.XlException( e, nl.wellenix.XlSupport.Messaging.XlMessagingExceptions.UnpackingFailed);
        }
    }

    /**
     * Use this to test for presence before calling the getter, which throws when the value is
     * absent.
     */
    public boolean isNullAvailableRowCount() {
        return( m_AvailableRowCount == null);
    }

    /**
     * Converts the stored text on every call; text that is not a decimal integer makes the Long
     * constructor throw NumberFormatException, which is not wrapped in XlException.
     */
    public Long getAvailableRowCount() throws XlException {
        if( m_AvailableRowCount == null)
            throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "AvailableRowCount");

        return new Long( m_AvailableRowCount);
    }
    
    /**
     * Stores the decimal text of the value; a null argument raises NullPointerException, so call
     * resetAvailableRowCount to clear the value instead.
     */
    public void setAvailableRowCount( Long value) {
        m_AvailableRowCount = value.toString();
    }
    
    public void resetAvailableRowCount() {
        m_AvailableRowCount = null;
    }

    /**
     * Returns the live list, not a copy: changes made by callers change this reply, and the next
     * unpack clears it.
     */
    public ArrayList<FolderDocumentObject> getFolderDocumentObjects() {
        return m_FolderDocumentObjects;
    }


    /**
     * One function entry of a folder document object, made of a function id and a display mode
     * kept as text.
     */
    public class FolderDocumentObjectFunction implements java.io.Serializable {
        private String m_DocumentClassFunctionId = null;
        private String m_FolderDocumentObjectFunctionDisplayMode = null;

        public void reset() {
            m_DocumentClassFunctionId = null;
            m_FolderDocumentObjectFunctionDisplayMode = null;
        }

        /**
         * Same pattern as the reply's unpack: the parser starts on this element's start tag, and
         * the method returns on its end tag after storing the two known children.
         */
        public void unpack( XmlPullParser parser) throws nl.wellenix.XlSupport.Generic.XlException {
            try {
                reset();

                int eventType = parser.next();
                while( (eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG) ) {
                    
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();

                        if (name.equals( "DocumentClassFunctionId") ) {
                            m_DocumentClassFunctionId = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentObjectFunctionDisplayMode") ) {
                            m_FolderDocumentObjectFunctionDisplayMode = XlSerializationSupport.unpackAttribute( parser);
                        } else
                            XlSerializationSupport.cleanupNode( parser);
                    }
                    
                    eventType = parser.next();
                }
            } catch( Exception e) {
                throw new nl.wellenix.XlSupport.Generic.XlException( e, nl.wellenix.XlSupport.Messaging.XlMessagingExceptions.UnpackingFailed);
            }
        }

        public boolean isNullDocumentClassFunctionId() {
            return( m_DocumentClassFunctionId == null);
        }

        public String getDocumentClassFunctionId() throws XlException {
            if( m_DocumentClassFunctionId == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "DocumentClassFunctionId");

            return m_DocumentClassFunctionId;
        }
        
        public void setDocumentClassFunctionId( String value) {
            m_DocumentClassFunctionId = value;
        }
        
        public void resetDocumentClassFunctionId() {
            m_DocumentClassFunctionId = null;
        }

        public boolean isNullFolderDocumentObjectFunctionDisplayMode() {
            return( m_FolderDocumentObjectFunctionDisplayMode == null);
        }

        /**
         * The text is turned back into the enum through fromString on each call; how unknown text
         * is handled depends on fromString.
         */
        public FolderDocumentObjectFunctionDisplayMode getFolderDocumentObjectFunctionDisplayMode() throws XlException {
            if( m_FolderDocumentObjectFunctionDisplayMode == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "FolderDocumentObjectFunctionDisplayMode");

            return FolderDocumentObjectFunctionDisplayMode.fromString( m_FolderDocumentObjectFunctionDisplayMode);
        }
        
        public void setFolderDocumentObjectFunctionDisplayMode( FolderDocumentObjectFunctionDisplayMode value) {
            // Stores the text form of the enum's getValue(), the form fromString is given back in
            // the getter; a null argument raises NullPointerException.
            m_FolderDocumentObjectFunctionDisplayMode = value.getValue().toString();
        }
        
        public void resetFolderDocumentObjectFunctionDisplayMode() {
            m_FolderDocumentObjectFunctionDisplayMode = null;
        }

    }

    /**
     * Per-property override of display mode and foreground colour, keyed by a document property
     * code.
     */
    public class FolderDocumentObjectPropertyOverrule implements java.io.Serializable {
        private String m_DocumentPropertyCode = null;
        private String m_FolderDocumentObjectPropertyDisplayMode = null;
        private String m_FolderDocumentObjectPropertyForegroundColor = null;

        public void reset() {
            m_DocumentPropertyCode = null;
            m_FolderDocumentObjectPropertyDisplayMode = null;
            m_FolderDocumentObjectPropertyForegroundColor = null;
        }

        /**
         * Reads the three known children until this element's end tag; children with other names
         * go to cleanupNode.
         */
        public void unpack( XmlPullParser parser) throws nl.wellenix.XlSupport.Generic.XlException {
            try {
                reset();

                int eventType = parser.next();
                while( (eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG) ) {
                    
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();

                        if (name.equals( "DocumentPropertyCode") ) {
                            m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentObjectPropertyDisplayMode") ) {
                            m_FolderDocumentObjectPropertyDisplayMode = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentObjectPropertyForegroundColor") ) {
                            m_FolderDocumentObjectPropertyForegroundColor = XlSerializationSupport.unpackAttribute( parser);
                        } else
                            XlSerializationSupport.cleanupNode( parser);
                    }
                    
                    eventType = parser.next();
                }
            } catch( Exception e) {
                throw new nl.wellenix.XlSupport.Generic.XlException( e, nl.wellenix.XlSupport.Messaging.XlMessagingExceptions.UnpackingFailed);
            }
        }

        public boolean isNullDocumentPropertyCode() {
            return( m_DocumentPropertyCode == null);
        }

        public String getDocumentPropertyCode() throws XlException {
            if( m_DocumentPropertyCode == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");

            return m_DocumentPropertyCode;
        }
        
        public void setDocumentPropertyCode( String value) {
            m_DocumentPropertyCode = value;
        }
        
        public void resetDocumentPropertyCode() {
            m_DocumentPropertyCode = null;
        }

        public boolean isNullFolderDocumentObjectPropertyDisplayMode() {
            return( m_FolderDocumentObjectPropertyDisplayMode == null);
        }

        /**
         * Converts through fromString on every call, just as the function display mode getter
         * does.
         */
        public FolderDocumentObjectPropertyDisplayMode getFolderDocumentObjectPropertyDisplayMode() throws XlException {
            if( m_FolderDocumentObjectPropertyDisplayMode == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertyDisplayMode");

            return FolderDocumentObjectPropertyDisplayMode.fromString( m_FolderDocumentObjectPropertyDisplayMode);
        }
        
        public void setFolderDocumentObjectPropertyDisplayMode( FolderDocumentObjectPropertyDisplayMode value) {
            // Keeps the text of getValue() so that fromString can read it back; pass no null here
            // and use the reset method instead.
            m_FolderDocumentObjectPropertyDisplayMode = value.getValue().toString();
        }
        
        public void resetFolderDocumentObjectPropertyDisplayMode() {
            m_FolderDocumentObjectPropertyDisplayMode = null;
        }

        public boolean isNullFolderDocumentObjectPropertyForegroundColor() {
            return( m_FolderDocumentObjectPropertyForegroundColor == null);
        }

        /**
         * The colour is stored as text and parsed as a decimal Long; text that is not a number
         * raises NumberFormatException from the Long constructor.
         */
        public Long getFolderDocumentObjectPropertyForegroundColor() throws XlException {
            if( m_FolderDocumentObjectPropertyForegroundColor == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertyForegroundColor");

            return new Long( m_FolderDocumentObjectPropertyForegroundColor);
        }
        
        public void setFolderDocumentObjectPropertyForegroundColor( Long value) {
            // Stores the decimal text of the value; a null argument raises NullPointerException.
            m_FolderDocumentObjectPropertyForegroundColor = value.toString();
        }
        
        public void resetFolderDocumentObjectPropertyForegroundColor() {
            m_FolderDocumentObjectPropertyForegroundColor = null;
        }

    }

    /**
     * A code and value pair that can hold nested pairs of its own type, so the property values
     * form a tree of any depth.
     */
    public class DocumentPropertyValue implements java.io.Serializable {
        private String m_DocumentPropertyCode = null;
        private String m_DocumentPropertyValue = null;
        private ArrayList<DocumentPropertyValue> m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();

        public void reset() {
            m_DocumentPropertyCode = null;
            m_DocumentPropertyValue = null;
            m_DocumentPropertyValues.clear();
        }

        /**
         * Reads code, value and an optional nested list until this element's end tag; nested items
         * are read by recursive calls on the same parser.
         */
        public void unpack( XmlPullParser parser) throws nl.wellenix.XlSupport.Generic.XlException {
            try {
                reset();

                int eventType = parser.next();
                while( (eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG) ) {
                    
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();

                        if (name.equals( "DocumentPropertyCode") ) {
                            m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "DocumentPropertyValue") ) {
                            m_DocumentPropertyValue = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "DocumentPropertyValues") ) {
                            // Each start tag inside the wrapper becomes a child
                            // DocumentPropertyValue whose unpack may recurse again; the loop ends
                            // at the wrapper's end tag.
                            int subEventType = parser.next();
                            while( (subEventType != XmlPullParser.END_DOCUMENT) && (subEventType != XmlPullParser.END_TAG) ) {
                                
                                if (subEventType == XmlPullParser.START_TAG) {
                                    // Created inside an inner-class instance, so the child is tied
                                    // to the same reply as its parent.
                                    DocumentPropertyValue addElem = new DocumentPropertyValue();
                                    addElem.unpack( parser);
                                    m_DocumentPropertyValues.add( addElem);
                                }
                                subEventType = parser.next();
                            }
                        } else
                            XlSerializationSupport.cleanupNode( parser);
                    }
                    
                    eventType = parser.next();
                }
            } catch( Exception e) {
                throw new nl.wellenix.XlSupport.Generic.XlException( e, nl.wellenix.XlSupport.Messaging.XlMessagingExceptions.UnpackingFailed);
            }
        }

        public boolean isNullDocumentPropertyCode() {
            return( m_DocumentPropertyCode == null);
        }

        public String getDocumentPropertyCode() throws XlException {
            if( m_DocumentPropertyCode == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");

            return m_DocumentPropertyCode;
        }
        
        public void setDocumentPropertyCode( String value) {
            m_DocumentPropertyCode = value;
        }
        
        public void resetDocumentPropertyCode() {
            m_DocumentPropertyCode = null;
        }

        public boolean isNullDocumentPropertyValue() {
            return( m_DocumentPropertyValue == null);
        }

        public String getDocumentPropertyValue() throws XlException {
            if( m_DocumentPropertyValue == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "DocumentPropertyValue");

            return m_DocumentPropertyValue;
        }
        
        public void setDocumentPropertyValue( String value) {
            m_DocumentPropertyValue = value;
        }
        
        public void resetDocumentPropertyValue() {
            m_DocumentPropertyValue = null;
        }

        /**
         * Returns the live child list, which the next unpack or reset of this node clears.
         */
        public ArrayList<DocumentPropertyValue> getDocumentPropertyValues() {
            return m_DocumentPropertyValues;
        }


    }

    /**
     * One object in the reply, with scalar attributes kept as text plus three lists: property
     * values, functions and property overrules.
     */
    public class FolderDocumentObject implements java.io.Serializable {
        private ArrayList<DocumentPropertyValue> m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();
        private String m_DocumentVersionId = null;
        private String m_FolderDocumentId = null;
        private String m_FolderDocumentObjectCreateTime = null;
        private ArrayList<FolderDocumentObjectFunction> m_FolderDocumentObjectFunctions = new ArrayList<FolderDocumentObjectFunction>();
        private String m_FolderDocumentObjectId = null;
        private ArrayList<FolderDocumentObjectPropertyOverrule> m_FolderDocumentObjectProperties = new ArrayList<FolderDocumentObjectPropertyOverrule>();
        private String m_HasChildNodes = null;
        private String m_HasFiles = null;
        private String m_HasSubLists = null;
        private String m_IsReadOnly = null;

        /**
         * Lists are cleared in place, so references obtained earlier through the list getters see
         * them emptied.
         */
        public void reset() {
            m_DocumentPropertyValues.clear();
            m_DocumentVersionId = null;
            m_FolderDocumentId = null;
            m_FolderDocumentObjectCreateTime = null;
            m_FolderDocumentObjectFunctions.clear();
            m_FolderDocumentObjectId = null;
            m_FolderDocumentObjectProperties.clear();
            m_HasChildNodes = null;
            m_HasFiles = null;
            m_HasSubLists = null;
            m_IsReadOnly = null;
        }

        /**
         * Dispatches eleven element names; the three list wrappers each run their own item loop,
         * and the remaining names are stored as raw text.
         */
        public void unpack( XmlPullParser parser) throws nl.wellenix.XlSupport.Generic.XlException {
            try {
                reset();

                int eventType = parser.next();
                while( (eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG) ) {
                    
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();

                        // Each start tag inside this wrapper is read as a DocumentPropertyValue,
                        // whatever its name.
                        if (name.equals( "DocumentPropertyValues") ) {
                            int subEventType = parser.next();
                            while( (subEventType != XmlPullParser.END_DOCUMENT) && (subEventType != XmlPullParser.END_TAG) ) {
                                
                                if (subEventType == XmlPullParser.START_TAG) {
                                    DocumentPropertyValue addElem = new DocumentPropertyValue();
                                    addElem.unpack( parser);
                                    m_DocumentPropertyValues.add( addElem);
                                }
                                subEventType = parser.next();
                            }
                        } else
                        if (name.equals( "DocumentVersionId") ) {
                            m_DocumentVersionId = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentId") ) {
                            m_FolderDocumentId = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentObjectCreateTime") ) {
                            m_FolderDocumentObjectCreateTime = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentObjectFunctions") ) {
                            // Each start tag inside this wrapper becomes a
                            // FolderDocumentObjectFunction and is unpacked from its own start tag
                            // to its end tag.
                            int subEventType = parser.next();
                            while( (subEventType != XmlPullParser.END_DOCUMENT) && (subEventType != XmlPullParser.END_TAG) ) {
                                
                                if (subEventType == XmlPullParser.START_TAG) {
                                    FolderDocumentObjectFunction addElem = new FolderDocumentObjectFunction();
                                    addElem.unpack( parser);
                                    m_FolderDocumentObjectFunctions.add( addElem);
                                }
                                subEventType = parser.next();
                            }
                        } else
                        if (name.equals( "FolderDocumentObjectId") ) {
                            m_FolderDocumentObjectId = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "FolderDocumentObjectProperties") ) {
                            // The wrapper holds overrule entries; they are stored in the list
                            // returned by getFolderDocumentObjectProperties.
                            int subEventType = parser.next();
                            while( (subEventType != XmlPullParser.END_DOCUMENT) && (subEventType != XmlPullParser.END_TAG) ) {
                                
                                if (subEventType == XmlPullParser.START_TAG) {
                                    FolderDocumentObjectPropertyOverrule addElem = new FolderDocumentObjectPropertyOverrule();
                                    addElem.unpack( parser);
                                    m_FolderDocumentObjectProperties.add( addElem);
                                }
                                subEventType = parser.next();
                            }
                        } else
                        if (name.equals( "HasChildNodes") ) {
                            m_HasChildNodes = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "HasFiles") ) {
                            m_HasFiles = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "HasSubLists") ) {
                            m_HasSubLists = XlSerializationSupport.unpackAttribute( parser);
                        } else
                        if (name.equals( "IsReadOnly") ) {
                            m_IsReadOnly = XlSerializationSupport.unpackAttribute( parser);
                        } else
                            XlSerializationSupport.cleanupNode( parser);
                    }
                    
                    eventType = parser.next();
                }
            } catch( Exception e) {
                throw new nl.wellenix.XlSupport.Generic.XlException( e, nl.wellenix.XlSupport.Messaging.XlMessagingExceptions.UnpackingFailed);
            }
        }

        /**
         * Live list of the values read under DocumentPropertyValues.
         */
        public ArrayList<DocumentPropertyValue> getDocumentPropertyValues() {
            return m_DocumentPropertyValues;
        }

        public boolean isNullDocumentVersionId() {
            return( m_DocumentVersionId == null);
        }

        public String getDocumentVersionId() throws XlException {
            if( m_DocumentVersionId == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "DocumentVersionId");

            return m_DocumentVersionId;
        }
        
        public void setDocumentVersionId( String value) {
            m_DocumentVersionId = value;
        }
        
        public void resetDocumentVersionId() {
            m_DocumentVersionId = null;
        }

        public boolean isNullFolderDocumentId() {
            return( m_FolderDocumentId == null);
        }

        public String getFolderDocumentId() throws XlException {
            if( m_FolderDocumentId == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "FolderDocumentId");

            return m_FolderDocumentId;
        }
        
        public void setFolderDocumentId( String value) {
            m_FolderDocumentId = value;
        }
        
        public void resetFolderDocumentId() {
            m_FolderDocumentId = null;
        }

        public boolean isNullFolderDocumentObjectCreateTime() {
            return( m_FolderDocumentObjectCreateTime == null);
        }

        /**
         * Parses the stored text in the default time zone of the JVM; a fresh SimpleDateFormat is
         * created per call, so no formatter is shared between threads.
         */
        public Date getFolderDocumentObjectCreateTime() throws nl.wellenix.XlSupport.Generic.XlException {
            if( m_FolderDocumentObjectCreateTime == null)
                throw new nl.wellenix.XlSupport.Generic.XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "FolderDocumentObjectCreateTime");

            try {
                // The pattern expects slash-separated date parts, a single space, and the time
                // with milliseconds after a third colon.
                return new SimpleDateFormat( "yyyy/MM/dd' 'HH:mm:ss:SSS").parse( m_FolderDocumentObjectCreateTime);
            } catch( Exception e) {
                // The parse failure is reported as InvalidDateTimeValue with the raw text as
                // detail; the parse exception itself is not attached.
                throw new nl.wellenix.XlSupport.Generic.XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.InvalidDateTimeValue, m_FolderDocumentObjectCreateTime);
            }
        }
        
        public void setFolderDocumentObjectCreateTime( Date value) {
            // Formats with the same pattern the getter parses, taking the milliseconds from the
            // Date; a null Date raises NullPointerException.
            m_FolderDocumentObjectCreateTime = new SimpleDateFormat( "yyyy/MM/dd' 'HH:mm:ss:SSS").format( value);
        }
        
        public void setFolderDocumentObjectCreateTime( Date value, int ms) {
            // Formats only to whole seconds and appends ms as at least three digits, so ms 7 gives
            // the suffix ":007" and the Date's own milliseconds are ignored.
            m_FolderDocumentObjectCreateTime = new SimpleDateFormat( "yyyy/MM/dd' 'HH:mm:ss").format( value) + String.format( ":%03d", ms);
        }
                
        public void resetFolderDocumentObjectCreateTime() {
            m_FolderDocumentObjectCreateTime = null;
        }

        /**
         * Live list of the functions read under FolderDocumentObjectFunctions.
         */
        public ArrayList<FolderDocumentObjectFunction> getFolderDocumentObjectFunctions() {
            return m_FolderDocumentObjectFunctions;
        }

        public boolean isNullFolderDocumentObjectId() {
            return( m_FolderDocumentObjectId == null);
        }

        public String getFolderDocumentObjectId() throws XlException {
            if( m_FolderDocumentObjectId == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "FolderDocumentObjectId");

            return m_FolderDocumentObjectId;
        }
        
        public void setFolderDocumentObjectId( String value) {
            m_FolderDocumentObjectId = value;
        }
        
        public void resetFolderDocumentObjectId() {
            m_FolderDocumentObjectId = null;
        }

        /**
         * Live list of the overrules read under FolderDocumentObjectProperties.
         */
        public ArrayList<FolderDocumentObjectPropertyOverrule> getFolderDocumentObjectProperties() {
            return m_FolderDocumentObjectProperties;
        }

        public boolean isNullHasChildNodes() {
            return( m_HasChildNodes == null);
        }

        /**
         * Throws if the value is absent, so check isNullHasChildNodes first when the element is
         * optional.
         */
        public Boolean getHasChildNodes() throws XlException {
            if( m_HasChildNodes == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "HasChildNodes");

            // The Boolean constructor yields true only for the text "true" in any letter case; any
            // other non-null text, such as "1" or "yes", gives false.
            return new Boolean( m_HasChildNodes);
        }
        
        public void setHasChildNodes( Boolean value) {
            // Stores "true" or "false", which the getter reads back to the same value; a null
            // argument raises NullPointerException.
            m_HasChildNodes = value.toString();
        }
        
        public void resetHasChildNodes() {
            m_HasChildNodes = null;
        }

        public boolean isNullHasFiles() {
            return( m_HasFiles == null);
        }

        public Boolean getHasFiles() throws XlException {
            if( m_HasFiles == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "HasFiles");

            // Same conversion as the other flags: only case-insensitive "true" is true.
            return new Boolean( m_HasFiles);
        }
        
        public void setHasFiles( Boolean value) {
            // Stores the flag as "true" or "false"; call resetHasFiles, not this method with null,
            // to clear it.
            m_HasFiles = value.toString();
        }
        
        public void resetHasFiles() {
            m_HasFiles = null;
        }

        public boolean isNullHasSubLists() {
            return( m_HasSubLists == null);
        }

        public Boolean getHasSubLists() throws XlException {
            if( m_HasSubLists == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "HasSubLists");

            // Any text other than case-insensitive "true" reads as false, so this cannot tell a
            // malformed value from a real false.
            return new Boolean( m_HasSubLists);
        }
        
        public void setHasSubLists( Boolean value) {
            m_HasSubLists = value.toString();
        }
        
        public void resetHasSubLists() {
            m_HasSubLists = null;
        }

        public boolean isNullIsReadOnly() {
            return( m_IsReadOnly == null);
        }

        public Boolean getIsReadOnly() throws XlException {
            if( m_IsReadOnly == null)
                throw new XlException( nl.wellenix.XlSupport.Generic.XlGenericExceptions.ElementIsNull, "IsReadOnly");

            // Like the other flags, false is returned for any non-null text other than "true"
            // ignoring case.
            return new Boolean( m_IsReadOnly);
        }
        
        public void setIsReadOnly( Boolean value) {
            // Stores "true" or "false"; a null argument raises NullPointerException instead of
            // clearing the flag.
            m_IsReadOnly = value.toString();
        }
        
        public void resetIsReadOnly() {
            m_IsReadOnly = null;
        }

    }

}
