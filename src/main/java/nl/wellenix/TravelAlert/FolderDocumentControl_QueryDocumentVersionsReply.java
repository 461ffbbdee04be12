/*
 * Parses the QueryDocumentVersions reply from an XmlPullParser into a list of per-document entries
 * and exposes their values through typed getters. The constructor parses at once, so a parse
 * failure makes the constructor itself throw. unpack() walks the reply's children and creates a
 * FolderDocumentVersion for each child of FolderDocumentVersions; each entry then reads its own
 * fields. Values stay as raw strings until a getter converts them, so a bad number or date shows
 * up only when that getter is called, not while the reply is parsed.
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

/**
 * Reply to QueryDocumentVersions: per folder document its version number and publish time.
 */
public class FolderDocumentControl_QueryDocumentVersionsReply implements Serializable
{
   /**
    * Live list: the getter returns this same object, and reset() or a later unpack() empties it in
    * place.
    */
   private ArrayList<FolderDocumentVersion>          m_FolderDocumentVersions   = new ArrayList<FolderDocumentVersion>();

   public FolderDocumentControl_QueryDocumentVersionsReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_FolderDocumentVersions.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first means a second unpack() on the same reply replaces the entries instead
         // of appending to them.
         reset();
         // Stops at the first END_TAG the parser returns at this level, so every branch must
         // consume its child up to that child's own end tag; otherwise the child's close would end
         // this loop early.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("FolderDocumentVersions"))
               {
                  // Any start tag inside FolderDocumentVersions becomes an entry, whatever its
                  // name; this loop ends on the wrapper's end tag and the outer loop then carries
                  // on.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        FolderDocumentVersion value = new FolderDocumentVersion();
                        value.unpack(Parser);
                        m_FolderDocumentVersions.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public ArrayList<FolderDocumentVersion> getFolderDocumentVersions()
   {
      return m_FolderDocumentVersions;
   }

   public class FolderDocumentVersion implements Serializable
   {
      private String                                    m_DocumentVersionNumber        = null;
      private String                                    m_DocumentVersionPublishTime   = null;
      private String                                    m_FolderDocumentId             = null;

      public void reset()
      {
         m_DocumentVersionNumber = null;
         m_DocumentVersionPublishTime = null;
         m_FolderDocumentId = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            // Same stop-at-first-END_TAG rule as the reply loop; if a child name repeats, the
            // later value overwrites the earlier one.
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("DocumentVersionNumber"))
                     m_DocumentVersionNumber = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentVersionPublishTime"))
                     m_DocumentVersionPublishTime = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentId"))
                     m_FolderDocumentId = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public boolean isNullDocumentVersionNumber()
      {
         return m_DocumentVersionNumber == null;
      }

      public Long getDocumentVersionNumber() throws XlException
      {
         if (m_DocumentVersionNumber == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionNumber");
         // new Long accepts only decimal text, so "42" gives 42; anything else throws an unchecked
         // NumberFormatException that is not turned into an XlException.
         return new Long(m_DocumentVersionNumber);
      }

      public boolean isNullDocumentVersionPublishTime()
      {
         return m_DocumentVersionPublishTime == null;
      }

      @SuppressWarnings("deprecation")
      public Date getDocumentVersionPublishTime() throws XlException
      {
         if (m_DocumentVersionPublishTime == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionPublishTime");
         Date value = null;
         try
         {
            // The pattern expects slashes between the date parts, a space, then hours, minutes,
            // seconds and milliseconds separated by colons, with no dot before the milliseconds. A
            // new formatter is built for each call, so no SimpleDateFormat instance is shared
            // between threads, and parsing uses the JVM's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
            // parse(String) reads from the start of the text and ignores anything left over after
            // a match.
            value = format.parse(m_DocumentVersionPublishTime);
         }
         catch (Exception x)
         {
            // The parse error itself is dropped here; only the raw text travels with the
            // exception.
            throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_DocumentVersionPublishTime);
         }
         return value;
      }

      public String getFolderDocumentId() throws XlException
      {
         if (m_FolderDocumentId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentId");
         return m_FolderDocumentId;
      }
   }
}
