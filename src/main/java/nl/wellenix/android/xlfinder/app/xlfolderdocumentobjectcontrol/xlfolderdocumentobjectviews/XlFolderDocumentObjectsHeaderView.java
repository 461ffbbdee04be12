/*
 * Builds and refreshes a header for one parent object from a header config. getView inflates the
 * layout, keeps the image, lines container and button, applies the divider and image shape, then
 * calls updateView; updateView sets the image and rebuilds all text lines and can run again after
 * folderDocumentObject changes. getText turns one config item into a line's text, and formatDate,
 * also used by the dynamic table adapter, parses the protocol's date text into a localised form.
 * updateView does nothing before getView has run, and showCreateDocumentButton needs getView first
 * because it uses the stored button.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;

/**
 * The header above a nested list: the parent object's image and the config's lines (title, texts) in sequence
 * order, made from the object's values; optionally a create-document button and a bottom divider.
 */
public class XlFolderDocumentObjectsHeaderView {

    public interface XlFolderDocumentObjectsHeaderViewListener {
        void onPressedCreateDocumentButton();
    }

    /**
     * Public and reread on every updateView call, so a caller can swap the object and call
     * updateView to redraw the same view.
     */
    public XlFolderDocumentObject folderDocumentObject;

    private final XlFolderDocumentObjectsHeaderViewConfig config;
    /**
     * Set by getView and used by updateView to create line views; null until getView runs.
     */
    private Context context;
    private ImageView imageView;
    private LinearLayout linesLinearLayout;
    private Button createDocumentButton;

    public XlFolderDocumentObjectsHeaderView(XlFolderDocumentObjectsHeaderViewConfig config, XlFolderDocumentObject folderDocumentObject) {
        this.config = config;
        this.folderDocumentObject = folderDocumentObject;
    }

    public View getView(Context context) {
        this.context = context;
        // Inflated without a parent, so the root element's XML layout params are ignored until the
        // caller adds the view to a container.
        View view = LayoutInflater.from(context).inflate(R.layout.view_folder_document_objects_header, null);
        // Gives each inflated header its own id, so two headers from the same layout do not share
        // one.
        view.setId(View.generateViewId());
        imageView = view.findViewById(R.id.headerImageView);
        linesLinearLayout = view.findViewById(R.id.headerLinesLinearLayout);
        createDocumentButton = view.findViewById(R.id.headerCreateDocumentButton);
        view.findViewById(R.id.headerBottomDividerView).setVisibility(config.showBottomDividerView ? View.VISIBLE : View.GONE);
        // The button starts hidden on each new view and is shown only through
        // showCreateDocumentButton.
        createDocumentButton.setVisibility(View.GONE);
        // The Circle format clips the image to an oval the size of the view; any other format
        // leaves it rectangular.
        if (config.imageViewFormat == XlFolderDocumentObjectsHeaderViewConfig.XlFolderDocumentObjectHeaderViewImageViewFormat.Circle) {
            imageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            imageView.setClipToOutline(true);
        }
        updateView();
        return view;
    }

    public void updateView() {
        // linesLinearLayout is assigned only in getView, so this guard makes earlier calls do
        // nothing.
        if (linesLinearLayout == null) {
            return;
        }
        imageView.setVisibility(config.hasImage() ? View.VISIBLE : View.GONE);
        int imageResourceId = config.defaultResourceId;
        // If imagePropertyValues maps "A" to "12" and the object's value for imagePropertyCode is
        // "A", resource 12 is used; an unmapped value keeps defaultResourceId, and a mapped entry
        // that is not decimal text throws NumberFormatException.
        if (config.imagePropertyCode != null && config.imagePropertyValues != null && folderDocumentObject != null) {
            String imageName = config.imagePropertyValues.get(folderDocumentObject.getDocumentPropertyValue(config.imagePropertyCode));
            if (imageName != null) {
                imageResourceId = Integer.parseInt(imageName);
            }
        }
        // A non-positive id leaves whatever image the view already shows.
        if (imageResourceId > 0) {
            imageView.setImageResource(imageResourceId);
        }

        // Lines are rebuilt from scratch each time, so repeated calls do not stack duplicate
        // lines.
        linesLinearLayout.removeAllViews();
        // Sorting a copy leaves the config's own list in its original order; the order comes from
        // the config item's compareTo.
        ArrayList<XlFolderDocumentObjectsHeaderViewConfigItem> configItems = new ArrayList<>(config.configItems);
        Collections.sort(configItems);
        for (XlFolderDocumentObjectsHeaderViewConfigItem configItem : configItems) {
            // Image items produce no text line.
            if (configItem.type == XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemType.Image) {
                continue;
            }
            String text = getText(configItem);
            // Items without text add no line, so an empty value leaves no blank gap.
            if (XlString.isNullOrEmpty(text)) {
                continue;
            }
            TextView line = new TextView(context);
            line.setText(text);
            if (configItem.type == XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemType.Header) {
                line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                line.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Only String items are held to one line; other non-header types may wrap.
                line.setSingleLine(configItem.type == XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemType.String);
            }
            if (configItem.iconResourceId > 0) {
                line.setCompoundDrawablesWithIntrinsicBounds(configItem.iconResourceId, 0, 0, 0);
                // 6dp gap between icon and text, converted to pixels for the screen density.
                line.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics()));
            }
            linesLinearLayout.addView(line);
        }
    }

    public void showCreateDocumentButton(XlFolderDocumentObjectsHeaderViewListener listener) {
        // Needs getView to have run, since that assigns createDocumentButton; each call replaces
        // the previous click listener.
        createDocumentButton.setVisibility(View.VISIBLE);
        createDocumentButton.setOnClickListener(view -> listener.onPressedCreateDocumentButton());
    }

    /**
     * A line's text: its static value, else its format with each of its codes replaced by the object's value,
     * else the value of its code; a date or currency value formatted as its sub type says.
     */
    private String getText(XlFolderDocumentObjectsHeaderViewConfigItem configItem) {
        // A static value wins even when no object is set.
        if (!XlString.isNullOrEmpty(configItem.staticValue)) {
            return configItem.staticValue;
        }
        if (folderDocumentObject == null) {
            return null;
        }
        String text;
        if (configItem.documentPropertyCodes != null && configItem.documentPropertyValueFormat != null) {
            text = configItem.documentPropertyValueFormat;
            // With format "CITY, COUNTRY" and both codes empty the result is null, so no line
            // shows instead of a lone ","; with only CITY = "Paris" the text is "Paris, " and then
            // "Paris," after trim.
            boolean hasValue = false;
            for (String documentPropertyCode : configItem.documentPropertyCodes) {
                String value = folderDocumentObject.getDocumentPropertyValue(documentPropertyCode);
                hasValue |= !XlString.isNullOrEmpty(value);
                text = text.replace(documentPropertyCode, value == null ? "" : value);
            }
            return hasValue ? text.trim() : null;
        }
        // A single code's value comes back unformatted when it is null or empty, and below when no
        // sub type applies.
        text = configItem.documentPropertyCode == null ? null : folderDocumentObject.getDocumentPropertyValue(configItem.documentPropertyCode);
        if (XlString.isNullOrEmpty(text)) {
            return text;
        }
        XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemSubType subType = configItem.subType;
        // isDateValue counts as the Date sub type only when no sub type is set; an explicit sub
        // type wins.
        if (configItem.isDateValue && subType == null) {
            subType = XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemSubType.Date;
        }
        if (subType == null) {
            return text;
        }
        switch (subType) {
            case Currency:
                try {
                    return NumberFormat.getCurrencyInstance().format(Double.parseDouble(text));
                } catch (NumberFormatException e) {
                    return text;
                }
            case DateTime:
                return formatDate(text, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
            case Date:
                return formatDate(text, DateFormat.getDateInstance(DateFormat.MEDIUM));
            case Time:
                return formatDate(text, DateFormat.getTimeInstance(DateFormat.SHORT));
            default:
                return text;
        }
    }

    /**
     * A value in the protocol's date form (yyyy/MM/dd HH:mm:ss:SSS, or the front of it, or HH:mm) in the given
     * format; other text as it is.
     */
    static String formatDate(String value, DateFormat format) {
        // Longest forms first, so text with seconds is not read by a shorter form; each form
        // parses only the value's first pattern-length characters, so trailing milliseconds are
        // ignored. A 16-character value with hours and minutes but no seconds skips the
        // 19-character form and parses with the second.
        String[] patterns = {"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "HH:mm"};
        for (String pattern : patterns) {
            if (value.length() >= pattern.length()) {
                try {
                    SimpleDateFormat parser = new SimpleDateFormat(pattern);
                    // Strict parsing rejects values such as month 13 instead of rolling them over,
                    // so such text falls through to the next form and, if none fits, is returned
                    // unchanged.
                    parser.setLenient(false);
                    return format.format(parser.parse(value.substring(0, pattern.length())));
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        return value;
    }
}
