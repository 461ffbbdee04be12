/*
 * Builds table rows whose content is set by a cell config rather than a fixed layout.
 * createRowViewHolder inflates the dynamic cell layout, makes one view per config item with
 * createItemView, puts it into the slot that the item's position enum selects through SLOT_IDS,
 * and stores the views in config order as the row's tag. bindRow reads that array back and binds
 * each view with the config item at the same index, so the config list must stay unchanged between
 * creating and binding rows. getValue merges property values, defaults and enum labels; format
 * then shapes currency and date text.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.content.Context;
import android.graphics.Outline;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagSelectedHeaderView;

/**
 * Rows drawn from a cell config: each config item fills one slot of the row (main image, main labels, secondary
 * labels, secondary views) with a label, badge, button, currency, date or image made from the object's values.
 */
public class XlFolderDocumentObjectDynamicTableViewAdapter extends XlFolderDocumentObjectsTableViewAdapter {

    /** The slot of each XlFolderDocumentObjectDynamicTableViewCellItem, in the enum's order. */
    private static final int[] SLOT_IDS = {
            R.id.cellMainLabelTop, R.id.cellMainLabelCenter, R.id.cellMainLabelBottom, R.id.cellMainImage,
            R.id.cellSecondaryLabelTop, R.id.cellSecondaryLabelCenter, R.id.cellSecondaryLabelBottom,
            R.id.cellSecondaryViewTop, R.id.cellSecondaryViewCenter, R.id.cellSecondaryViewBottom
    };

    /** The item's colour fields hold colour values; -1 is their "not set". */
    private static final int UNSET = -1;

    private final XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig;

    public XlFolderDocumentObjectDynamicTableViewAdapter(Context context, XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig,
                                                         ArrayList<XlFolderDocumentObject> folderDocumentObjects,
                                                         XlFolderDocumentObjectsTableViewAdapterListener listener,
                                                         DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener deselectListener) {
        super(context, folderDocumentObjects, listener, deselectListener);
        this.cellConfig = cellConfig;
    }

    @Override
    protected RecyclerView.ViewHolder createRowViewHolder(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.view_folder_document_object_dynamic_cell, parent, false);
        // One view per config item, indexed like configItems; two items that name the same slot
        // both land in that slot's ViewGroup.
        View[] itemViews = new View[cellConfig.configItems.size()];
        for (int i = 0; i < itemViews.length; i++) {
            XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem = cellConfig.configItems.get(i);
            // The enum ordinal picks the slot id, so SLOT_IDS must follow the enum's declaration
            // order exactly; an ordinal of 10 or more would throw ArrayIndexOutOfBoundsException.
            // Each id must name a ViewGroup in the inflated layout.
            ViewGroup slot = row.findViewById(SLOT_IDS[configItem.item.ordinal()]);
            itemViews[i] = createItemView(configItem);
            // Views that come back without params get wrap-content FrameLayout params; an image
            // with an item size keeps the fixed width and height set in createItemView.
            if (itemViews[i].getLayoutParams() == null) {
                itemViews[i].setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            slot.addView(itemViews[i]);
            // Only slots that receive at least one item are made visible here; other slots keep
            // the visibility the layout gives them.
            slot.setVisibility(View.VISIBLE);
        }
        // The view array rides on the row's tag so bindRow reaches each item view without lookups;
        // the holder is an empty anonymous subclass because RecyclerView.ViewHolder is abstract.
        row.setTag(itemViews);
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, XlFolderDocumentObject folderDocumentObject) {
        // The cast relies on createRowViewHolder having set this tag on every row this adapter
        // creates.
        View[] itemViews = (View[]) holder.itemView.getTag();
        for (int i = 0; i < itemViews.length; i++) {
            bindItemView(itemViews[i], cellConfig.configItems.get(i), folderDocumentObject);
        }
    }

    /**
     * Makes an unbound view for one item type: images, buttons and badges get their own set-up and
     * every other type becomes a plain label. Values are applied later in bindItemView, so only
     * per-item styling happens here.
     */
    private View createItemView(XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem) {
        switch (configItem.itemType) {
            case Image: {
                ImageView imageView = new ImageView(context);
                if (configItem.itemSize != null) {
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(configItem.itemSize.getWidth(), configItem.itemSize.getHeight()));
                }
                imageView.setScaleType(configItem.imageScaleType != null ? configItem.imageScaleType : ImageView.ScaleType.CENTER_CROP);
                // A positive radius clips the image to a rounded rectangle read from the view's
                // size at outline time, so it follows later layout; zero or negative leaves square
                // corners.
                if (configItem.cornerRadius > 0) {
                    final float radius = configItem.cornerRadius;
                    imageView.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        }
                    });
                    imageView.setClipToOutline(true);
                }
                return imageView;
            }
            case Button: {
                Button button = new Button(context);
                button.setText(configItem.buttonName);
                // The drawable is looked up by name at run time; getIdentifier returns 0 for an
                // unknown name, and 0 in that position means no left drawable.
                if (!XlString.isNullOrEmpty(configItem.buttonImageName)) {
                    button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getIdentifier(configItem.buttonImageName, "drawable", context.getPackageName()), 0, 0, 0);
                }
                return button;
            }
            case Badge: {
                TextView badge = new TextView(context);
                // 6dp in pixels for this screen; at density 2.0 the padding is 12 px and the
                // minimum width 4 × 12 = 48 px, so a one-digit badge keeps a rounded width.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
                badge.setPadding(padding, 0, padding, 0);
                badge.setMinWidth(4 * padding);
                badge.setGravity(Gravity.CENTER);
                badge.setBackgroundResource(R.drawable.badge_background);
                badge.setTextColor(context.getResources().getColor(R.color.white));
                // Badges fall back to 12sp when the item gives no positive text size.
                badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, configItem.textSize > 0 ? configItem.textSize : 12);
                // Colours are applied after the white text colour, so a set foreground colour
                // overrides white.
                setColors(badge, configItem);
                return badge;
            }
            default: {
                TextView label = new TextView(context);
                // Without a positive size or line count the label keeps TextView defaults; a line
                // limit also ends overflowing text with an ellipsis.
                if (configItem.textSize > 0) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, configItem.textSize);
                }
                if (configItem.numberOfLines > 0) {
                    label.setMaxLines(configItem.numberOfLines);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                }
                setColors(label, configItem);
                return label;
            }
        }
    }

    /**
     * Each colour is applied only when it differs from UNSET, so an item can set one colour and
     * leave the other at the view's default.
     */
    private static void setColors(TextView textView, XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem) {
        if (configItem.foregroundColor != UNSET) {
            textView.setTextColor(configItem.foregroundColor);
        }
        if (configItem.backgroundColor != UNSET) {
            textView.setBackgroundColor(configItem.backgroundColor);
        }
    }

    /**
     * Applies one object's value to a view made by createItemView; each case here casts to the
     * view type the matching case there created, so the two switches must stay in step.
     */
    private void bindItemView(View itemView, XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem, final XlFolderDocumentObject folderDocumentObject) {
        String value = getValue(configItem, folderDocumentObject);
        switch (configItem.itemType) {
            case Image: {
                // The image is the one named for the value (drawable ids as decimal text), else the default.
                int resourceId = configItem.defaultResourceId;
                // If the value "open" maps to "12", resourceId becomes 12; a null value or one
                // absent from the map keeps defaultResourceId, and a map entry that is not decimal
                // text throws NumberFormatException.
                if (value != null && configItem.documentPropertyValueImageNames != null && configItem.documentPropertyValueImageNames.containsKey(value)) {
                    resourceId = Integer.parseInt(configItem.documentPropertyValueImageNames.get(value));
                }
                // A non-positive id clears the image, so a recycled row never keeps the previous
                // object's picture.
                if (resourceId > 0) {
                    ((ImageView) itemView).setImageResource(resourceId);
                } else {
                    ((ImageView) itemView).setImageDrawable(null);
                }
                break;
            }
            case Button:
                // The click listener is set on every bind so it captures the object of this bind,
                // not one from the row's earlier use; the item's listener is checked at click
                // time.
                itemView.setOnClickListener(view -> {
                    if (configItem.listener != null) {
                        configItem.listener.OnDidSelectDynamicCellButton(folderDocumentObject);
                    }
                });
                break;
            case Badge:
                ((TextView) itemView).setText(value);
                // An empty badge or one whose value is exactly "0" is hidden; "00" or " 0" would
                // still show.
                itemView.setVisibility(XlString.isNullOrEmpty(value) || value.equals("0") ? View.GONE : View.VISIBLE);
                break;
            default: {
                // format changes only Currency, DateTime, Date and Time items; an empty result
                // hides the label so it takes no space.
                String text = format(value, configItem.itemType);
                ((TextView) itemView).setText(text);
                itemView.setVisibility(XlString.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The item's value: its format with each of its codes replaced by the object's value, else the value of its
     * code, else its default; then its enum label for that value, if it names one.
     */
    private static String getValue(XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem, XlFolderDocumentObject folderDocumentObject) {
        String value = null;
        if (configItem.documentPropertyCodes != null && configItem.documentPropertyValueFormat != null) {
            // With format "FIRST LAST", codes FIRST and LAST, FIRST = "Ann" and LAST missing, the
            // text becomes "Ann " and "Ann" after trim. Replacement is plain text, so a code that
            // also occurs inside another code or in the format's literal text is replaced there as
            // well.
            value = configItem.documentPropertyValueFormat;
            for (String documentPropertyCode : configItem.documentPropertyCodes) {
                String codeValue = folderDocumentObject.getDocumentPropertyValue(documentPropertyCode);
                value = value.replace(documentPropertyCode, codeValue == null ? "" : codeValue);
            }
            value = value.trim();
        } else if (configItem.documentPropertyCode != null) {
            value = folderDocumentObject.getDocumentPropertyValue(configItem.documentPropertyCode);
        }
        // A format whose codes all came back empty and that holds nothing else trims to "" and so
        // also falls back to defaultValue.
        if (XlString.isNullOrEmpty(value)) {
            value = configItem.defaultValue;
        }
        // Enum labels are looked up after the default is applied, so a default value can be mapped
        // to a label too.
        if (value != null && configItem.documentPropertyEnumValues != null && configItem.documentPropertyEnumValues.containsKey(value)) {
            value = configItem.documentPropertyEnumValues.get(value);
        }
        return value;
    }

    /**
     * Null or empty values return unchanged; date types use the header view's formatDate so both
     * views accept the same date forms.
     */
    private static String format(String value, XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType itemType) {
        if (XlString.isNullOrEmpty(value)) {
            return value;
        }
        switch (itemType) {
            case Currency:
                try {
                    // Uses the default locale's currency symbol and separators, so "12.5" shows as
                    // "$12.50" in a US locale; text that is not a number is returned as it is.
                    return NumberFormat.getCurrencyInstance().format(Double.parseDouble(value));
                } catch (NumberFormatException e) {
                    return value;
                }
            case DateTime:
                return XlFolderDocumentObjectsHeaderView.formatDate(value, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
            case Date:
                return XlFolderDocumentObjectsHeaderView.formatDate(value, DateFormat.getDateInstance(DateFormat.MEDIUM));
            case Time:
                return XlFolderDocumentObjectsHeaderView.formatDate(value, DateFormat.getTimeInstance(DateFormat.SHORT));
            default:
                return value;
        }
    }
}
