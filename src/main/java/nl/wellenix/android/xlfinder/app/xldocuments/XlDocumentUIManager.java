/*
 * Builds the views of a document from its topics and elements and keeps every input it creates, so
 * values can go into the views and be read back out. layoutDocument makes one page per topic
 * through layoutTopic and layoutElements, which read the element list as a flat stream of begin
 * and end markers for columns, blocks and input lists and hand each other element to
 * createElementView. Page inputs go into _pageInputDocumentValues and, through putInput, into
 * _inputDocumentValues for the buttons, while input list rows, outputs, graphs, marks and
 * visibility rules each have their own collection. fillDocumentPropertyValues writes an object's
 * values in under the _isFilling guard, getDocumentPropertyValues reads them out, and
 * onInputChanged brings visibilities, completion marks and topic buttons up to date after each
 * change. layoutDocument must run before any value is set, because filling writes into the
 * _documentConfig it creates.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.wellenix.TravelAlert.DocumentPropertyCompletionMode;
import nl.wellenix.TravelAlert.DocumentPropertyDisplayMode;
import nl.wellenix.TravelAlert.DocumentPropertyType;
import nl.wellenix.XlSupport.Generic.XlImageDownloaderTask;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xldocuments.InputDocumentValue;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentElement;
import nl.wellenix.android.map.xldocuments.XlDocumentElementGraphConfig;
import nl.wellenix.android.map.xldocuments.XlDocumentElementType;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.map.xldocuments.XlDocumentProperty;
import nl.wellenix.android.map.xldocuments.XlDocumentTopic;
import nl.wellenix.android.map.xldocuments.XlDocumentUploadManager;
import nl.wellenix.android.map.xldocuments.XlDrawingView;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlsharingcontrol.XlSharingFragment;
import nl.wellenix.android.xlfinder.app.xlsharingcontrol.XlSharingItem;
import nl.wellenix.android.xlfinder.app.xlsharingcontrol.XlSharingManager;

/**
 * Draws a document: each topic as a page of a ViewPager, each element of a topic in its kind of
 * view (texts, media, input and output properties, columns, blocks, input lists, buttons, graphs).
 * It keeps the inputs as InputDocumentValues, fills them with an object's values, reads them back
 * for saving and marks what a form still needs.
 */
public class XlDocumentUIManager {

    /**
     * What the document's buttons ask of the screen that shows it.
     */
    public interface DocumentActionsListener {
        void onDocumentConfigChanged();

        void onDocumentClosed(boolean extButton);

        /** Shows (VISIBLE) or hides (GONE) the busy view while a button's action runs. */
        void setViewVisibility(int visibility);

        void onUserRegistered(boolean success, String errorMessage);
    }

    /**
     * Gets the inputs of one input list row, together with the object manager that fills them.
     */
    public interface InputListItemElementViewsListener {
        /**
         * Called by getInputListItemElementViews after the row's elements are laid out and before
         * onInputChanged runs, so the listener can fill the row first; the map it gets is the same
         * object kept in _inputListRows, so what it puts in is what later reads and completion
         * checks see.
         */
        void onInputListItemElementViews(ConcurrentHashMap<String, InputDocumentValue> inputDocumentValues, XlDocumentObjectManager documentObjectManager);
    }

    /**
     * Asked to let the user choose the picture of an image input.
     */
    public interface ImageInputListener {
        /**
         * Called from an image input's click listener only while that image view is enabled, and
         * image inputs of a read-only document or of an OUTPUT property are disabled when they are
         * built, so those never ask for a picture.
         */
        void onSelectImage(ImageView imageView);
    }

    /**
     * The topics of the document as pages; the original topics are those of the document, the
     * document topics those shown.
     */
    public static class fragmentPagerAdapter extends PagerAdapter {

        /**
         * An unmodifiable view of the topic list that layoutDocument was given.
         */
        private final List<XlDocumentTopic> _originalDocumentTopics;
        /**
         * A separate copy made by layoutDocument; page titles are read from it by position, so it
         * has to stay in the same order as _pages.
         */
        private final ArrayList<XlDocumentTopic> _documentTopics;
        /**
         * The manager's own _pages list, not a copy, so getCount follows its size.
         */
        private final ArrayList<View> _pages;

        fragmentPagerAdapter(List<XlDocumentTopic> originalDocumentTopics, ArrayList<XlDocumentTopic> documentTopics, ArrayList<View> pages) {
            _originalDocumentTopics = originalDocumentTopics;
            _documentTopics = documentTopics;
            _pages = pages;
        }

        public ArrayList<XlDocumentTopic> getDocumentTopics() {
            return _documentTopics;
        }

        public List<XlDocumentTopic> getOriginalDocumentTopics() {
            return _originalDocumentTopics;
        }

        @Override
        public int getCount() {
            return _pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once up front and kept; a page is attached only while it has no
            // parent, because ViewGroup.addView throws for a view that is still attached
            // somewhere.
            View page = _pages.get(position);
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page, its inputs and what was typed in them stay in
            // _pages, so the same view can be attached again later.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return _documentTopics.get(position).getName();
        }
    }

    /** An element shown only while an input holds a value (VisibilityPropertyCode and -Value). */
    private static class VisibilityRule {
        View view;
        String propertyCode;
        String propertyValue;
        /**
         * The input map the element was laid out with, either the page map or the map of one input
         * list row; rules are matched to this map by identity when visibilities are computed and
         * when a row is removed.
         */
        ConcurrentHashMap<String, InputDocumentValue> scope;
    }

    /**
     * The element setting that names the document property an input or output element shows.
     */
    private static final String SETTING_PROPERTY_CODE = "PropertyCode";
    /**
     * The code of the made-up property behind each $InsertProperty label and the prefix of its key
     * (Insert1, Insert2, ...); filling skips inputs with this property code and resets those
     * labels from their templates instead.
     */
    private static final String KEY_INSERT = "Insert";

    private final Context _context;
    /**
     * Does the value work for this class: reads and writes input views, computes completion, fills
     * insert texts and graphs and queries search items for rule pickers.
     */
    private final XlDocumentObjectManager _documentObjectManager;

    /**
     * Set by layoutDocument; until then getDocumentProperties gives an empty list, so reading
     * values before layout yields nothing.
     */
    private XlDocument _document;
    private boolean _isReadOnly;
    private String _fileSharingObjectId;
    /**
     * Handed to every button at construction, so it must be set before the pages are built.
     */
    private ViewPager _viewPager;
    /**
     * Made in layoutDocument and passed to every button; it holds the field values that buttons
     * set and that every fill writes, and getDocumentPropertyValues adds those values for
     * properties no input shows.
     */
    private XlDocumentConfig _documentConfig;
    private DocumentActionsListener _documentActionsListener;
    private XlActionButton.ButtonActionListener _buttonActionListener;
    private XlActionButton.CustomButtonActionListener _customButtonActionListener;
    private XlActionButton.ActionFinishedListener _actionFinishedListener;
    private ImageInputListener _imageInputListener;

    // The inputs of the pages by property code (lists by list code), shared with the buttons
    private final HashMap<String, InputDocumentValue> _inputDocumentValues = new HashMap<>();
    /**
     * The map page layout writes into and the scope of the visibility rules of page elements;
     * putInput copies each entry into _inputDocumentValues, while the inputs of input list rows
     * are kept in _inputListRows instead.
     */
    private final ConcurrentHashMap<String, InputDocumentValue> _pageInputDocumentValues = new ConcurrentHashMap<>();
    /**
     * Values the buttons read as user properties; each fill writes every value of the shown object
     * here, over what setUserProperties put in under the same code.
     */
    private final HashMap<String, String> _userProperties = new HashMap<>();
    /**
     * The column layout of each input list by list code, given the list's stored value on each
     * fill.
     */
    private final HashMap<String, XlDocumentColumnLayout> _inputLists = new HashMap<>();
    /**
     * The input maps of each input list's rows in shown order; position i holds row number i + 1,
     * the number used in saved values and in the keys of getAllInputDocumentValues.
     */
    private final HashMap<String, ArrayList<ConcurrentHashMap<String, InputDocumentValue>>> _inputListRows = new HashMap<>();
    /**
     * Every visibility rule of every scope; rules of a removed row are dropped with it.
     */
    private final ArrayList<VisibilityRule> _visibilityRules = new ArrayList<>();
    /**
     * The mark label of each input built through createPropertyLayout, including row inputs;
     * entries of removed rows are dropped in didRemoveInputListItem.
     */
    private final HashMap<InputDocumentValue, TextView> _completionMarks = new HashMap<>();
    /**
     * The raw template text of each page $InsertProperty label, so that each fill starts from the
     * template and not from the text the previous fill left there.
     */
    private final HashMap<TextView, String> _insertTexts = new HashMap<>();
    /**
     * Output views of every scope; they are kept in no input map, so completion, visibility rules
     * and saving do not see them.
     */
    private final ArrayList<InputDocumentValue> _outputs = new ArrayList<>();
    /**
     * The label that shows a FILE or VIDEO input's value; for these inputs the input item is the
     * value string itself, and fillInput replaces both together.
     */
    private final HashMap<InputDocumentValue, TextView> _fileTexts = new HashMap<>();
    /**
     * The graph settings of each graph element, built once when the graph is laid out and reused
     * by every fill.
     */
    private final HashMap<InputDocumentValue, XlDocumentElementGraphConfig> _graphs = new HashMap<>();
    /**
     * Each topic button with the page position it was laid out on, passed to
     * calculateFlatButtonModeCompletion on every refresh.
     */
    private final HashMap<XlActionButton, Integer> _flatButtons = new HashMap<>();
    private final ArrayList<View> _pages = new ArrayList<>();
    /**
     * The values of the shown object; setDocumentPropertyValues replaces this list as a whole
     * rather than merging into it.
     */
    private ArrayList<XlDocumentPropertyValue> _documentPropertyValues = new ArrayList<>();
    /**
     * Switches on the first time calculateCompletionMode is asked with showMarks and is never
     * switched off, so marks go on following every later input change.
     */
    private boolean _showCompletionMarks;
    /**
     * True while fillDocumentPropertyValues writes into views, so the change listeners of those
     * views return at once instead of running onInputChanged for every value written.
     */
    private boolean _isFilling;
    /**
     * One counter shared by insert texts and graphs in every scope, so keys stay unique across the
     * whole document, e.g. Insert1, Graph2, Insert3.
     */
    private int _elementCount;

    public XlDocumentUIManager(XlDocumentManager documentManager, Context context) {
        // Builds its own object manager from the app's map library service and organisation code;
        // nothing is drawn until layoutDocument runs.
        _context = context;
        _documentObjectManager = new XlDocumentObjectManager(context, XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
    }

    public void setDocumentActionsListener(DocumentActionsListener documentActionsListener) {
        _documentActionsListener = documentActionsListener;
    }

    public void setButtonActionListeners(XlActionButton.ButtonActionListener buttonActionListener,
                                         XlActionButton.CustomButtonActionListener customButtonActionListener,
                                         XlActionButton.ActionFinishedListener actionFinishedListener) {
        _buttonActionListener = buttonActionListener;
        _customButtonActionListener = customButtonActionListener;
        _actionFinishedListener = actionFinishedListener;
    }

    public void setImageInputListener(ImageInputListener imageInputListener) {
        _imageInputListener = imageInputListener;
    }

    /**
     * The id of the shared folder that the document's Files card shows when its element names none.
     */
    public void setFileSharingObjectId(String fileSharingObjectId) {
        _fileSharingObjectId = fileSharingObjectId;
    }

    /**
     * Draws the document's topics as the pages of the view pager. Inputs of a read-only document
     * cannot be changed.
     */
    public void layoutDocument(XlDocument document, ViewPager viewPager, boolean isReadOnly) {
        // Stored before any page is built because layout reads them: properties come from
        // _document, each button is given _viewPager and inputs check _isReadOnly.
        _document = document;
        _viewPager = viewPager;
        _isReadOnly = isReadOnly;
        // Must exist before the pages, because every button made during layout is constructed with
        // this config.
        _documentConfig = new XlDocumentConfig(document);

        // A document without topics gets no pages and an empty adapter.
        ArrayList<XlDocumentTopic> topics = document.getDocumentTopics() != null ? document.getDocumentTopics() : new ArrayList<XlDocumentTopic>();
        for (int position = 0; position < topics.size(); position++) {
            _pages.add(layoutTopic(topics.get(position), position));
        }
        // A limit as large as the page count keeps every page attached, so inputs on pages not
        // shown keep their state; with 3 topics the limit is 3, and with none it is 1.
        viewPager.setOffscreenPageLimit(Math.max(1, _pages.size()));
        viewPager.setAdapter(new fragmentPagerAdapter(Collections.unmodifiableList(topics), new ArrayList<>(topics), _pages));
        // Each change of the shown page recomputes every topic button.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshFlatButtons();
            }
        });

        // The document's own default values are shown first; empty ones are left out so their
        // inputs start empty, and the fill also sets the config fields and user properties.
        for (XlDocumentProperty property : getDocumentProperties()) {
            if (!XlString.isNullOrEmpty(property.getdocumentPropertyValue())) {
                _documentPropertyValues.add(new XlDocumentPropertyValue(property.getdocumentPropertyCode(), property.getdocumentPropertyValue()));
            }
        }
        fillDocumentPropertyValues();
    }

    /**
     * Shows the values of an object: in the inputs, outputs, $InsertProperty texts, input lists and
     * graphs, in the document's configurations and as user properties of the buttons.
     */
    public void setDocumentPropertyValues(ArrayList<XlDocumentPropertyValue> documentPropertyValues) {
        // A null list becomes an empty one, so every input is emptied and every text output
        // cleared; this has to follow layoutDocument, which creates the config the fill writes
        // into.
        _documentPropertyValues = documentPropertyValues != null ? documentPropertyValues : new ArrayList<XlDocumentPropertyValue>();
        fillDocumentPropertyValues();
    }

    /**
     * Adds properties of the user (the user property sheet) for the buttons; the shown object's
     * values go before them.
     */
    public void setUserProperties(ArrayList<XlDocumentPropertyValue> userPropertyValues) {
        // A user value is only taken for a code that the shown object has no value for; the next
        // fill still puts every object value over it. Null values are stored as "".
        for (XlDocumentPropertyValue value : userPropertyValues) {
            if (findValue(_documentPropertyValues, value.getDocumentPropertyCode()) == null) {
                _userProperties.put(value.getDocumentPropertyCode(), value.getDocumentPropertyValue() != null ? value.getDocumentPropertyValue() : "");
            }
        }
    }

    /**
     * The values of the inputs as the server keeps them, each input list as one value with a value
     * per row ("1", "2", ...) that nests the row's values, and the values that buttons set for
     * properties of the document that no input shows.
     */
    public ArrayList<XlDocumentPropertyValue> getDocumentPropertyValues() {
        ArrayList<XlDocumentPropertyValue> values = new ArrayList<>();
        // Each input list becomes one value named by its list code with a nested value per row
        // numbered from 1 in shown order; e.g. two rows of list Persons give Persons holding "1"
        // and "2", each with its row's input values.
        for (InputDocumentValue input : _pageInputDocumentValues.values()) {
            if (input.getDocumentElement() != null && input.isInputList()) {
                String listCode = getSetting(input.getDocumentElement(), "ListCode");
                ArrayList<XlDocumentPropertyValue> rows = new ArrayList<>();
                int rowNumber = 1;
                for (ConcurrentHashMap<String, InputDocumentValue> row : _inputListRows.get(listCode)) {
                    rows.add(new XlDocumentPropertyValue(Integer.toString(rowNumber++), "", getInputValues(row)));
                }
                values.add(new XlDocumentPropertyValue(listCode, "", rows));
            }
        }
        // Plain input values go in front of the list values, in the order of the document's
        // properties and not of the map.
        values.addAll(0, getInputValues(_pageInputDocumentValues));

        // A button's field value is only added when its code is a document property and no input
        // already gave that code, so an input's own value wins over the button's.
        for (Map.Entry<String, String> fieldValue : _documentConfig.getFieldValues().entrySet()) {
            if (getDocumentProperty(fieldValue.getKey()) != null && findValue(values, fieldValue.getKey()) == null) {
                values.add(new XlDocumentPropertyValue(fieldValue.getKey(), fieldValue.getValue()));
            }
        }
        return values;
    }

    /**
     * Walks the document's properties in order and takes the input stored under each one's code,
     * skipping it unless the input holds that same property object, so list inputs, graphs and
     * insert texts, whose property is null or made up here, never match; an input's additional
     * values follow right after its own, and an input the object manager gives null for adds
     * nothing.
     */
    private ArrayList<XlDocumentPropertyValue> getInputValues(Map<String, InputDocumentValue> inputs) {
        ArrayList<XlDocumentPropertyValue> values = new ArrayList<>();
        for (XlDocumentProperty property : getDocumentProperties()) {
            InputDocumentValue input = inputs.get(property.getdocumentPropertyCode());
            if (input == null || input.getDocumentProperty() != property) {
                continue;
            }
            XlDocumentPropertyValue value = _documentObjectManager.getValueFromInputDocumentItem(input);
            if (value != null) {
                values.add(value);
                if (value.getAdditionalPropertyValues() != null) {
                    values.addAll(value.getAdditionalPropertyValues());
                }
            }
        }
        return values;
    }

    /**
     * The completion of the form over all pages: 2 when a mandatory value is missing, 1 when a
     * required one is, 0 when an optional one is, else -1. With showMarks each input missing a
     * mandatory or required value is marked from now on.
     */
    public int calculateCompletionMode(boolean showMarks) {
        // The flag only ever goes from false to true, so one call with showMarks keeps marks on
        // for good.
        _showCompletionMarks |= showMarks;
        updateCompletionMarks();
        // The flattened map includes every row input, so a missing value in any row counts for the
        // whole form.
        return _documentObjectManager.calculateCompletionMode(getAllInputDocumentValues(), -1);
    }

    /**
     * The page of the first input that misses a mandatory value, -1 when none does.
     */
    public int getFirstIncompletePage() {
        // Rates each input on its own and keeps the lowest page with mode 2; row inputs report the
        // page of their list, because rows are laid out with the list's page position.
        int page = -1;
        for (InputDocumentValue input : getAllInputDocumentValues().values()) {
            if (getCompletionMode(input) == 2 && (page == -1 || input.getViewPagerPosition() < page)) {
                page = input.getViewPagerPosition();
            }
        }
        return page;
    }

    /**
     * Every input of the form: those of the pages and those of each input list row.
     */
    private ConcurrentHashMap<String, InputDocumentValue> getAllInputDocumentValues() {
        // Starts from a copy of the page map, so adding the row inputs never changes the page map
        // itself.
        ConcurrentHashMap<String, InputDocumentValue> inputs = new ConcurrentHashMap<>(_pageInputDocumentValues);
        for (Map.Entry<String, ArrayList<ConcurrentHashMap<String, InputDocumentValue>>> list : _inputListRows.entrySet()) {
            int rowNumber = 1;
            for (ConcurrentHashMap<String, InputDocumentValue> row : list.getValue()) {
                for (Map.Entry<String, InputDocumentValue> input : row.entrySet()) {
                    // Row keys are list code, row number and input key joined by dots, e.g.
                    // Persons.2.Name for Name in the second row, so the same code in several rows
                    // does not collide.
                    inputs.put(list.getKey() + "." + rowNumber + "." + input.getKey(), input.getValue());
                }
                rowNumber++;
            }
        }
        return inputs;
    }

    private int getCompletionMode(InputDocumentValue input) {
        // Wraps the one input in a map of its own so that the calculation used for the whole form
        // rates just this input.
        ConcurrentHashMap<String, InputDocumentValue> single = new ConcurrentHashMap<>();
        single.put("input", input);
        return _documentObjectManager.calculateCompletionMode(single, -1);
    }

    private void updateCompletionMarks() {
        // Nothing changes until marks are switched on.
        if (!_showCompletionMarks) {
            return;
        }
        for (Map.Entry<InputDocumentValue, TextView> mark : _completionMarks.entrySet()) {
            int completionMode = getCompletionMode(mark.getKey());
            // Modes 1 and 2 show the mark, with the mandatory text and colour for 2 and the
            // required ones for 1; modes 0 and -1 hide it, so optional inputs are never marked.
            mark.getValue().setVisibility(completionMode >= 1 ? View.VISIBLE : View.GONE);
            mark.getValue().setText(completionMode == 2 ? R.string.document_mark_mandatory : R.string.document_mark_required);
            mark.getValue().setTextColor(ContextCompat.getColor(_context, completionMode == 2 ? R.color.document_mark_mandatory : R.color.document_mark_required));
        }
    }

    /**
     * Shows the completion of its target page on each topic button of the pages.
     */
    public void refreshFlatButtons() {
        // Builds the flattened input map once and hands the same map to every topic button.
        ConcurrentHashMap<String, InputDocumentValue> inputs = getAllInputDocumentValues();
        for (Map.Entry<XlActionButton, Integer> flatButton : _flatButtons.entrySet()) {
            flatButton.getKey().calculateFlatButtonModeCompletion(inputs, flatButton.getValue());
        }
    }

    /**
     * Applies the field values that buttons set: inputs of those properties take them, and the
     * elements that depend on them show or hide.
     */
    public void applyDocumentConfig() {
        // Only plain page inputs take a field value; list inputs, inputs without a property and
        // codes no page input shows are skipped, and onInputChanged then runs once so dependent
        // elements and marks follow.
        for (Map.Entry<String, String> fieldValue : _documentConfig.getFieldValues().entrySet()) {
            InputDocumentValue input = _pageInputDocumentValues.get(fieldValue.getKey());
            if (input != null && input.getDocumentProperty() != null && !input.isInputList()) {
                _documentObjectManager.setValueInInputDocumentItem(input, new XlDocumentPropertyValue(fieldValue.getKey(), fieldValue.getValue()));
            }
        }
        onInputChanged();
    }

    // Region: LAYOUT

    private View layoutTopic(XlDocumentTopic topic, int position) {
        // A page is a frame with an optional cropped background image behind a scrolling vertical
        // column of the topic's elements, padded 16dp on all sides.
        FrameLayout page = new FrameLayout(_context);
        if (!XlString.isNullOrEmpty(topic.getDocumentTopicBackGroundImageId())) {
            ImageView background = new ImageView(_context);
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadImage(background, topic.getDocumentTopicBackGroundImageId(), "DocumentTopicBackgroundImageId", false);
        }
        ScrollView scrollView = new ScrollView(_context);
        LinearLayout content = new LinearLayout(_context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The page's elements go into the page map and take the topic's index as their page
        // position.
        layoutElements(topic.getdocumentElements(), content, position, _pageInputDocumentValues);
        return page;
    }

    /**
     * Adds the views of the elements to the layout, with columns, blocks and input lists, and puts
     * the inputs in the map.
     */
    private void layoutElements(ArrayList<XlDocumentElement> elements, LinearLayout layout, int position,
                                ConcurrentHashMap<String, InputDocumentValue> inputs) {
        // A stack of the open column sets and blocks; current is where new views go, the innermost
        // open layout or the given layout once the stack is empty.
        ArrayList<XlDocumentColumnLayout> columnLayouts = new ArrayList<>();
        LinearLayout current = layout;
        for (int index = 0; index < elements.size(); index++) {
            XlDocumentElement element = elements.get(index);
            XlDocumentElementType type = element.getdocumentElementType();
            // Elements without a type are skipped entirely.
            if (type == null) {
                continue;
            }
            switch (type) {
                case XlDocumentElementType_BeginColumns: {
                    // ColumnCount falls back to 1 and VerticalAlignment to 0, which addColumn
                    // treats as top, when missing or not a number.
                    XlDocumentColumnLayout columnLayout = new XlDocumentColumnLayout(XlDocumentColumnLayout.DocumentColumnLayoutType.COLUMN,
                            toInt(getSetting(element, "ColumnCount"), 1), getSetting(element, "ColumnWidths"), toInt(getSetting(element, "VerticalAlignment"), 0));
                    LinearLayout row = new LinearLayout(_context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    current.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    addVisibilityRule(element, row, inputs);
                    // The horizontal row becomes the column set's root and the first column is
                    // opened at once, so elements before any ColumnBreak land in it.
                    columnLayout.setRootColumnLayout(row);
                    columnLayouts.add(columnLayout);
                    current = addColumn(columnLayout);
                    break;
                }
                case XlDocumentElementType_ColumnBreak:
                    // A break only opens another column when the innermost open layout is a column
                    // set; inside a block or with nothing open it is ignored.
                    if (!columnLayouts.isEmpty() && last(columnLayouts).getColumnLayoutType() == XlDocumentColumnLayout.DocumentColumnLayoutType.COLUMN) {
                        current = addColumn(last(columnLayouts));
                    }
                    break;
                case XlDocumentElementType_BeginBlock: {
                    XlDocumentColumnLayout columnLayout = new XlDocumentColumnLayout(XlDocumentColumnLayout.DocumentColumnLayoutType.BLOCK);
                    LinearLayout block = new LinearLayout(_context);
                    block.setOrientation(LinearLayout.VERTICAL);
                    block.setBackgroundResource(R.drawable.background_document_block);
                    block.setPadding(dp(8), dp(8), dp(8), dp(8));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, dp(4), 0, dp(4));
                    current.addView(block, params);
                    // A non-empty Text setting becomes a bold title inside the block, above its
                    // elements.
                    if (!getSetting(element, "Text").isEmpty()) {
                        block.addView(createTextView(getSetting(element, "Text"), 16, true));
                    }
                    addVisibilityRule(element, block, inputs);
                    // The block's root is the layout it was added to and its current layout is the
                    // block itself, so a later ColumnBreak does not add columns to it.
                    columnLayout.setRootColumnLayout(current);
                    columnLayout.setCurrentColumnLayout(block);
                    columnLayouts.add(columnLayout);
                    current = block;
                    break;
                }
                case XlDocumentElementType_EndColumns:
                case XlDocumentElementType_EndBlock:
                    // Closes the innermost open layout whatever its kind, so EndColumns and
                    // EndBlock are interchangeable; an end with nothing open is ignored.
                    if (!columnLayouts.isEmpty()) {
                        XlDocumentColumnLayout columnLayout = columnLayouts.remove(columnLayouts.size() - 1);
                        current = columnLayouts.isEmpty() ? layout : last(columnLayouts).getCurrentColumnLayout();
                        if (columnLayout.getColumnLayoutType() == XlDocumentColumnLayout.DocumentColumnLayoutType.COLUMN) {
                            // A column set returns to the layout its row was added to, which is
                            // the layout that was current when it began, e.g. the block or column
                            // that held it.
                            current = (LinearLayout) columnLayout.getRootColumnLayout().getParent();
                        }
                    }
                    break;
                case XlDocumentElementType_BeginInputList: {
                    // The elements between this marker and its matching EndInputList become the
                    // row template and are not laid out here; the loop index jumps to the end
                    // marker. A list that is never closed takes all remaining elements and ends
                    // the loop.
                    int end = findEnd(elements, index, XlDocumentElementType.XlDocumentElementType_BeginInputList, XlDocumentElementType.XlDocumentElementType_EndInputList);
                    layoutInputList(element, new ArrayList<>(elements.subList(index + 1, end)), current, position, inputs);
                    index = end;
                    break;
                }
                default: {
                    // Elements that give no view also get no visibility rule.
                    View view = createElementView(element, position, inputs);
                    if (view != null) {
                        current.addView(view);
                        addVisibilityRule(element, view, inputs);
                    }
                    break;
                }
            }
        }
    }

    private static XlDocumentColumnLayout last(ArrayList<XlDocumentColumnLayout> columnLayouts) {
        return columnLayouts.get(columnLayouts.size() - 1);
    }

    /** Adds the next column of a column set, as wide as its ratio in ColumnWidths. */
    private LinearLayout addColumn(XlDocumentColumnLayout columnLayout) {
        // The new column's index is the row's child count, so the nth column takes the nth ratio;
        // e.g. ColumnWidths "2, 1" gives weights 2 and 1, while a third column, an empty setting
        // or a ratio that is not a number gets 1. Columns have width 0, so the row shares its
        // width out by weight.
        LinearLayout row = columnLayout.getRootColumnLayout();
        String[] ratios = columnLayout.getColumnWidthRatios().split(",");
        int index = row.getChildCount();
        float weight = 1;
        if (index < ratios.length) {
            try {
                weight = Float.parseFloat(ratios[index].trim());
            } catch (NumberFormatException e) {
                weight = 1;
            }
        }
        LinearLayout column = new LinearLayout(_context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        // VerticalAlignment 1 centres the column, 2 puts it at the bottom, anything else at the
        // top.
        params.gravity = columnLayout.getColumnVerticalAlignment() == 1 ? Gravity.CENTER_VERTICAL
                : columnLayout.getColumnVerticalAlignment() == 2 ? Gravity.BOTTOM : Gravity.TOP;
        // Columns after the first are set 8dp apart.
        if (index > 0) {
            params.setMarginStart(dp(8));
        }
        row.addView(column, params);
        columnLayout.setCurrentColumnLayout(column);
        return column;
    }

    /**
     * Scans from begin counting nested begin markers and returns the index of the end marker that
     * brings the depth back to zero, or the list size when there is none; begin must point at a
     * begin marker, e.g. for Begin Begin End End from 0 the depth goes 1, 2, 1, 0 and the result
     * is 3.
     */
    private static int findEnd(ArrayList<XlDocumentElement> elements, int begin, XlDocumentElementType beginType, XlDocumentElementType endType) {
        int depth = 0;
        for (int index = begin; index < elements.size(); index++) {
            XlDocumentElementType type = elements.get(index).getdocumentElementType();
            if (type == beginType) {
                depth++;
            } else if (type == endType && --depth == 0) {
                return index;
            }
        }
        return elements.size();
    }

    /**
     * Sets up an input list without rows: a vertical layout, a column layout holding the row
     * template and settings, and an input for the list itself.
     */
    private void layoutInputList(XlDocumentElement element, ArrayList<XlDocumentElement> rowElements, LinearLayout parent, int position,
                                 ConcurrentHashMap<String, InputDocumentValue> inputs) {
        String listCode = getSetting(element, "ListCode");
        // Missing or non-numeric settings fall back to MinCount 0, MaxCount -1, DisplayMode 0 and
        // SortDirection 0.
        XlDocumentColumnLayout columnLayout = new XlDocumentColumnLayout(XlDocumentColumnLayout.DocumentColumnLayoutType.INPUT_LIST, listCode,
                toInt(getSetting(element, "MinCount"), 0), toInt(getSetting(element, "MaxCount"), -1), toInt(getSetting(element, "DisplayMode"), 0),
                toInt(getSetting(element, "SortDirection"), 0), getSetting(element, "AddRuleCode"), _context);
        LinearLayout listLayout = new LinearLayout(_context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(listLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addVisibilityRule(element, listLayout, inputs);

        // The list is kept as an input under its list code with its layout as item and no
        // property, which is where getDocumentPropertyValues, fillDocumentPropertyValues and the
        // row methods find it.
        InputDocumentValue input = new InputDocumentValue();
        input.setDocumentElement(element);
        input.setElementView(listLayout);
        input.setInputItem(listLayout);
        input.setViewPagerPosition(position);
        putInput(inputs, listCode, input);

        _inputLists.put(listCode, columnLayout);
        // The row list starts empty; rows are added by getInputListItemElementViews and removed by
        // didRemoveInputListItem.
        _inputListRows.put(listCode, new ArrayList<ConcurrentHashMap<String, InputDocumentValue>>());
        columnLayout.setCurrentColumnLayout(listLayout);
        columnLayout.setDocumentUIManager(this);
        columnLayout.setInputListItemElements(rowElements);
        // The list starts without a stored value; each fill sets the object's value for the list
        // code, or null when the object has none.
        columnLayout.setInputListDocumentPropertyValue(null);
    }

    /**
     * Draws the elements of one row of an input list into its layout and hands the row's inputs to
     * the listener before it returns.
     */
    public void getInputListItemElementViews(LinearLayout inputItemLayout, String listCode, int index, ArrayList<XlDocumentElement> elements,
                                             InputListItemElementViewsListener listener) {
        // Each row gets its own input map, so the row's visibility rules are scoped to the row and
        // its codes do not clash with the page's or another row's.
        ConcurrentHashMap<String, InputDocumentValue> row = new ConcurrentHashMap<>();
        InputDocumentValue list = _pageInputDocumentValues.get(listCode);
        // Row inputs take the page position of the list, or 0 when no list input is known for the
        // code.
        layoutElements(elements, inputItemLayout, list != null ? list.getViewPagerPosition() : 0, row);
        ArrayList<ConcurrentHashMap<String, InputDocumentValue>> rows = _inputListRows.get(listCode);
        // An index past the end appends, e.g. index 5 with 2 rows inserts at 2, so the row map and
        // the list input's row entry land at the same place.
        rows.add(Math.min(index, rows.size()), row);
        if (list != null) {
            InputDocumentValue rowInput = new InputDocumentValue();
            rowInput.setDocumentElement(list.getDocumentElement());
            rowInput.setElementView(inputItemLayout);
            rowInput.setInputDocumentValues(new ArrayList<>(row.values()));
            // The list input also keeps one entry per row holding that row's inputs, taken after
            // layout so every row input is in it.
            list.getInputDocumentValues().add(Math.min(index, list.getInputDocumentValues().size()), rowInput);
        }
        listener.onInputListItemElementViews(row, _documentObjectManager);
        onInputChanged();
    }

    /**
     * Forgets the inputs of a removed input list row.
     */
    public void didRemoveInputListItem(String listCode, int index) {
        ArrayList<ConcurrentHashMap<String, InputDocumentValue>> rows = _inputListRows.get(listCode);
        // Removes the row at index from _inputListRows and from the list input's row entries; an
        // index out of range leaves either one untouched.
        if (rows != null && index < rows.size()) {
            ConcurrentHashMap<String, InputDocumentValue> row = rows.remove(index);
            for (InputDocumentValue input : row.values()) {
                _completionMarks.remove(input);
                _graphs.remove(input);
            }
            // Walks backwards so removing a rule does not skip the one after it; rules belong to
            // the row when their scope is the removed map object.
            for (int i = _visibilityRules.size() - 1; i >= 0; i--) {
                if (_visibilityRules.get(i).scope == row) {
                    _visibilityRules.remove(i);
                }
            }
        }
        InputDocumentValue list = _pageInputDocumentValues.get(listCode);
        if (list != null && index < list.getInputDocumentValues().size()) {
            list.getInputDocumentValues().remove(index);
        }
        onInputChanged();
    }

    /**
     * Shows or hides the elements whose visibility depends on an input of these inputs (those of
     * the pages or of one input list row, which also see the inputs of the pages).
     */
    public void calculateElementVisibilities(ConcurrentHashMap<String, InputDocumentValue> inputDocumentValues) {
        for (VisibilityRule rule : _visibilityRules) {
            // Only rules of the given scope are checked, so one call handles the page or one row.
            if (rule.scope != inputDocumentValues) {
                continue;
            }
            InputDocumentValue input = inputDocumentValues.get(rule.propertyCode);
            if (input == null) {
                // A code not found in the scope falls back to the page inputs, so a row element
                // can depend on a page input.
                input = _pageInputDocumentValues.get(rule.propertyCode);
            }
            // A missing input, or one without a property, counts as "", so a rule whose value is
            // empty shows its element; the comparison is exact, e.g. rule value "Yes" hides the
            // element while the input holds "yes".
            String value = input != null && input.getDocumentProperty() != null
                    ? XlDocumentUploadManager.getDocumentPropertyValue(input).getDocumentPropertyValue() : "";
            rule.view.setVisibility(rule.propertyValue.equals(value) ? View.VISIBLE : View.GONE);
        }
    }

    private void addVisibilityRule(XlDocumentElement element, View view, ConcurrentHashMap<String, InputDocumentValue> inputs) {
        // Only elements with a VisibilityPropertyCode get a rule; a missing
        // VisibilityPropertyValue becomes "", so such an element shows only while its input is
        // empty. The view stays as built until the next onInputChanged applies the rule.
        String propertyCode = getSetting(element, "VisibilityPropertyCode");
        if (!propertyCode.isEmpty()) {
            VisibilityRule rule = new VisibilityRule();
            rule.view = view;
            rule.propertyCode = propertyCode;
            rule.propertyValue = getSetting(element, "VisibilityPropertyValue");
            rule.scope = inputs;
            _visibilityRules.add(rule);
        }
    }

    /** Runs when an input changes: visibilities, marks and topic buttons follow it. */
    private void onInputChanged() {
        // Skipped while filling; fillDocumentPropertyValues calls it once after clearing the
        // guard.
        if (_isFilling) {
            return;
        }
        calculateElementVisibilities(_pageInputDocumentValues);
        // Every row is its own scope, so each row's rules are checked against that row's inputs.
        for (ArrayList<ConcurrentHashMap<String, InputDocumentValue>> rows : _inputListRows.values()) {
            for (ConcurrentHashMap<String, InputDocumentValue> row : rows) {
                calculateElementVisibilities(row);
            }
        }
        updateCompletionMarks();
        refreshFlatButtons();
    }

    private View createElementView(XlDocumentElement element, int position, ConcurrentHashMap<String, InputDocumentValue> inputs) {
        // Text is "" when the element has no Text setting, and each text case shows it as it is.
        String text = getSetting(element, "Text");
        switch (element.getdocumentElementType()) {
            case XlDocumentElementType_Header:
                return createTextView(text, 20, true);
            case XlDocumentElementType_Text:
                return createTextView(text, 16, false);
            case XlDocumentElementType_Html:
                return createTextView(Html.fromHtml(text), 16, false);
            case XlDocumentElementType_Image:
                return createImageElementView(element, text);
            case XlDocumentElementType_Spacer: {
                View spacer = new View(_context);
                spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(16)));
                return spacer;
            }
            case XlDocumentElementType_Line: {
                View line = new View(_context);
                line.setBackgroundColor(Color.parseColor("#d0d0d0"));
                // A 1dp grey rule, never thinner than one pixel, with 8dp above and below.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
                params.setMargins(0, dp(8), 0, dp(8));
                line.setLayoutParams(params);
                return line;
            }
            case XlDocumentElementType_Url:
            case XlDocumentElementType_YouTubeVideo:
                // Url and YouTube elements open the Url setting in the system's viewer; the link
                // text falls back to the Url itself.
                return createLinkView(text.isEmpty() ? getSetting(element, "Url") : text, Uri.parse(getSetting(element, "Url")), null);
            case XlDocumentElementType_Audio:
                // Audio and video are fetched from the document service by ElementId and opened
                // with a MIME type so that a player app is chosen; the link text falls back to the
                // id.
                return createLinkView(text.isEmpty() ? getSetting(element, "ElementId") : text,
                        Uri.parse(getMediaUrl("DocumentElementAudioId", getSetting(element, "ElementId"))), "audio/*");
            case XlDocumentElementType_Video:
                return createLinkView(text.isEmpty() ? getSetting(element, "ElementId") : text,
                        Uri.parse(getMediaUrl("DocumentElementVideoId", getSetting(element, "ElementId"))), "video/*");
            case XlDocumentElementType_OutputProperty:
                return createOutputView(element, position);
            case XlDocumentElementType_InsertProperty: {
                TextView textView = createTextView(text, 16, false);
                // Only page labels keep their template, since only _insertTexts is reset before a
                // fill.
                if (inputs == _pageInputDocumentValues) {
                    _insertTexts.put(textView, text);
                }
                InputDocumentValue input = new InputDocumentValue();
                // The label's input holds a made-up OUTPUT STRING property with code Insert and
                // the template as its value; fillDocumentPropertyValues hands the page inputs,
                // these included, to fillInsertPropertyValues.
                input.setDocumentProperty(new XlDocumentProperty(KEY_INSERT, null, text, DocumentPropertyType.STRING,
                        DocumentPropertyDisplayMode.OUTPUT, DocumentPropertyCompletionMode.OPTIONAL));
                input.setDocumentElement(element);
                input.setInputItem(textView);
                input.setElementView(textView);
                input.setViewPagerPosition(position);
                // The shared counter gives each label its own key, so several labels in one scope
                // do not replace each other.
                putInput(inputs, KEY_INSERT + (++_elementCount), input);
                return textView;
            }
            case XlDocumentElementType_InputProperty:
                return createInputView(element, position, inputs);
            case XlDocumentElementType_Button:
                return createButtonView(element, position);
            case XlDocumentElementType_Graph:
                return createGraphView(element, position, inputs);
            case XlDocumentElementType_FileList:
                return createFileListView(element);
            default:
                return null;
        }
    }

    /**
     * Sizes are in sp, so they follow the user's font scale; every text gets 4dp of padding above
     * and below.
     */
    private TextView createTextView(CharSequence text, int size, boolean bold) {
        TextView textView = new TextView(_context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        textView.setPadding(0, dp(4), 0, dp(4));
        return textView;
    }

    private TextView createLinkView(String text, final Uri uri, final String type) {
        TextView textView = createTextView(text, 16, false);
        textView.setTextColor(ContextCompat.getColor(_context, R.color.document_link));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // With a type, setDataAndType sets both at once, since setting data and type one after the
        // other clears the one set first.
        textView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (type != null) {
                intent.setDataAndType(uri, type);
            } else {
                intent.setData(uri);
            }
            _context.startActivity(intent);
        });
        return textView;
    }

    /**
     * The caption is both the image's content description and a small label below it; ImageShape
     * Circle crops the image round.
     */
    private View createImageElementView(XlDocumentElement element, String caption) {
        LinearLayout layout = new LinearLayout(_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView imageView = new ImageView(_context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(dp(240));
        if (!caption.isEmpty()) {
            imageView.setContentDescription(caption);
        }
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadImage(imageView, getSetting(element, "ElementId"), "DocumentElementId", "Circle".equals(getSetting(element, "ImageShape")));
        if (!caption.isEmpty()) {
            layout.addView(createTextView(caption, 14, false));
        }
        return layout;
    }

    /**
     * Shows a document image: the copy the start loaded (file XlImage-id), else the server's.
     */
    private void loadImage(ImageView imageView, String id, String parameter, boolean asCircle) {
        // Looks first for a file XlImage-<id> among the app's private files, read whole and
        // decoded; a missing, unreadable or undecodable file falls back to a download from the
        // document service, with the given name as the query parameter.
        if (XlString.isNullOrEmpty(id)) {
            return;
        }
        File file = _context.getFileStreamPath("XlImage-" + id);
        Bitmap bitmap = null;
        if (file.isFile()) {
            try {
                byte[] bytes = readFile(file);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(asCircle ? XlHelper.getCircleBitmap(bitmap) : bitmap);
        } else {
            String url = getMediaUrl(parameter, id);
            new XlImageDownloaderTask(imageView, url, asCircle, _context).execute(url);
        }
    }

    /**
     * Reads in 8 KB chunks until read returns -1; try-with-resources closes the stream even when a
     * read throws.
     */
    private static byte[] readFile(File file) throws IOException {
        try (FileInputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        }
    }

    /**
     * Builds a plain HTTP address on the connection's host for the document service, ending in the
     * parameter and id, e.g. ?&DocumentElementId=42 for parameter DocumentElementId and id 42.
     */
    private static String getMediaUrl(String parameter, String id) {
        return "http://" + XlFinderApp.getMapLibraryManager().getConnection().getHostAddress()
                + "/scripts/amwebconnector.dll/~services/Documents/?&" + parameter + "=" + id;
    }

    private View createOutputView(XlDocumentElement element, int position) {
        // An unknown PropertyCode gives no view; image properties are shown in an image view,
        // others as text, and the output is kept only in _outputs.
        XlDocumentProperty property = getDocumentProperty(getSetting(element, SETTING_PROPERTY_CODE));
        if (property == null) {
            return null;
        }
        LinearLayout layout = createPropertyLayout(property, null);
        View item;
        if (property.getDocumentPropertyType() == DocumentPropertyType.IMAGE) {
            item = new ImageView(_context);
            ((ImageView) item).setAdjustViewBounds(true);
            ((ImageView) item).setMaxHeight(dp(240));
        } else {
            item = createTextView("", 16, false);
        }
        layout.addView(item);
        InputDocumentValue output = new InputDocumentValue();
        output.setDocumentProperty(property);
        output.setDocumentElement(element);
        output.setInputItem(item);
        output.setElementView(layout);
        output.setViewPagerPosition(position);
        _outputs.add(output);
        return layout;
    }

    /** A layout with the property's name above its value and, for inputs, the completion mark. */
    private LinearLayout createPropertyLayout(XlDocumentProperty property, InputDocumentValue input) {
        LinearLayout layout = new LinearLayout(_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, dp(4), 0, dp(4));
        LinearLayout labelLayout = new LinearLayout(_context);
        labelLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = createTextView(property.getDocumentPropertyName(), 14, true);
        labelLayout.addView(label);
        // Only inputs get a mark, hidden until marks are switched on and the input misses a
        // mandatory or required value.
        if (input != null) {
            TextView mark = createTextView("", 14, false);
            mark.setPadding(dp(8), dp(4), 0, dp(4));
            mark.setVisibility(View.GONE);
            labelLayout.addView(mark);
            _completionMarks.put(input, mark);
        }
        layout.addView(labelLayout);
        return layout;
    }

    private View createInputView(XlDocumentElement element, int position, ConcurrentHashMap<String, InputDocumentValue> inputs) {
        final XlDocumentProperty property = getDocumentProperty(getSetting(element, SETTING_PROPERTY_CODE));
        // An unknown property or one without a type gives no view and no input.
        if (property == null || property.getDocumentPropertyType() == null) {
            return null;
        }
        final InputDocumentValue input = new InputDocumentValue();
        input.setDocumentProperty(property);
        input.setDocumentElement(element);
        input.setViewPagerPosition(position);
        // Only MANDATORY completion makes the input mandatory; lengths, constraint and selection
        // counts come straight from the property.
        input.setMandatory(property.getDocumentPropertyCompletionMode() == DocumentPropertyCompletionMode.MANDATORY);
        input.setMinLength(property.getDocumentPropertyMinLength());
        input.setMaxLength(property.getDocumentPropertyMaxLength());
        input.setStringConstraint(property.getDocumentPropertyStringConstraint());
        input.setMinSelectCount(property.getDocumentPropertyMinSelectCount());
        input.setMaxSelectCount(property.getDocumentPropertyMaxSelectCount());
        input.setImageAsCircle("Circle".equals(getSetting(element, "ImageShape")));

        LinearLayout layout = createPropertyLayout(property, input);
        input.setElementView(layout);
        switch (property.getDocumentPropertyType()) {
            case BOOL: {
                CheckBox checkBox = new CheckBox(_context);
                checkBox.setText(property.getDocumentPropertyName());
                checkBox.setOnCheckedChangeListener((button, checked) -> onInputChanged());
                ((ViewGroup) layout.getChildAt(0)).removeViewAt(0);
                layout.addView(checkBox);
                input.setInputItem(checkBox);
                break;
            }
            case DATE:
            case DATETIME:
            case TIME: {
                final EditText editText = createEditText(property);
                // Date and time fields cannot be typed in; a tap opens the pickers, which write
                // the text in the display format.
                editText.setFocusable(false);
                editText.setOnClickListener(v -> pickDateTime(editText, property.getDocumentPropertyType()));
                layout.addView(editText);
                input.setInputItem(editText);
                break;
            }
            case FLOAT:
            case INTEGER:
            case STRING:
            case TEXT: {
                EditText editText = createEditText(property);
                switch (property.getDocumentPropertyType()) {
                    case FLOAT:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case INTEGER:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case TEXT:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        editText.setMinLines(3);
                        break;
                    default:
                        // String constraint 5 gets the email address input type and 10 the
                        // password type; any other value gets plain text.
                        editText.setInputType(property.getDocumentPropertyStringConstraint() == 5 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                : property.getDocumentPropertyStringConstraint() == 10 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                : InputType.TYPE_CLASS_TEXT);
                        break;
                }
                // A positive max length stops typing at that many characters; 0 or less sets no
                // filter.
                if (property.getDocumentPropertyMaxLength() > 0) {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.getDocumentPropertyMaxLength())});
                }
                layout.addView(editText);
                input.setInputItem(editText);
                break;
            }
            case MULTIPLESELECT:
                // A MULTIPLESELECT with no list values but a rule code becomes a label that picks
                // one search item in a dialog; the rule code is kept under its own tag key and the
                // chosen id as the plain tag.
                if (property.getDocumentPropertyListValues().isEmpty() && !property.getDocumentPropertyRuleCode().isEmpty()) {
                    final TextView textView = createTextView("", 16, false);
                    textView.setHint(R.string.document_choose);
                    textView.setTag(R.id.input_rulecode, property.getDocumentPropertyRuleCode());
                    textView.setOnClickListener(v -> pickSearchItem(textView, property.getDocumentPropertyRuleCode()));
                    layout.addView(textView);
                    input.setInputItem(textView);
                } else {
                    final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
                    // One checkbox per list value, its view id the numeric key or NO_ID when the
                    // key is not a number; each listener is also stored in the input under the
                    // list value's key.
                    for (Map.Entry<String, String> listValue : property.getDocumentPropertyListValues().entrySet()) {
                        final CheckBox checkBox = new CheckBox(_context);
                        checkBox.setId(toInt(listValue.getKey(), View.NO_ID));
                        checkBox.setText(listValue.getValue());
                        CheckBox.OnCheckedChangeListener listener = (button, checked) -> {
                            // With one choice allowed, checking a box clears the others
                            if (checked && property.getDocumentPropertyMaxSelectCount() == 1) {
                                for (CheckBox other : checkBoxes) {
                                    if (other != button) {
                                        other.setChecked(false);
                                    }
                                }
                            }
                            onInputChanged();
                        };
                        checkBox.setOnCheckedChangeListener(listener);
                        input.getOnCheckedChangeListeners().put(listValue.getKey(), listener);
                        checkBoxes.add(checkBox);
                        layout.addView(checkBox);
                    }
                    input.setInputItem(checkBoxes);
                }
                break;
            case RANGE: {
                final TextView valueView = createTextView("", 14, false);
                SeekBar seekBar = new SeekBar(_context);
                // A max value of 0 or less gives a 0 to 10 scale; progress 0 shows no number.
                seekBar.setMax(property.getDocumentPropertyMaxValue() > 0 ? property.getDocumentPropertyMaxValue() : 10);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        valueView.setText(progress > 0 ? String.valueOf(progress) : "");
                        onInputChanged();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                layout.addView(seekBar);
                layout.addView(valueView);
                input.setInputItem(seekBar);
                break;
            }
            case IMAGE:
                // Drawing set to true in any case gives a 160dp white drawing pad; otherwise a
                // tappable grey image, whose tag keeps the ImageShape setting when one is given.
                if ("true".equalsIgnoreCase(getSetting(element, "Drawing"))) {
                    XlDrawingView drawingView = new XlDrawingView(_context);
                    drawingView.setBackgroundColor(Color.WHITE);
                    layout.addView(drawingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
                    input.setInputItem(drawingView);
                } else {
                    final ImageView imageView = new ImageView(_context);
                    imageView.setAdjustViewBounds(true);
                    imageView.setMaxHeight(dp(240));
                    imageView.setMinimumHeight(dp(80));
                    imageView.setBackgroundColor(Color.parseColor("#eeeeee"));
                    imageView.setContentDescription(property.getDocumentPropertyName());
                    if (!getSetting(element, "ImageShape").isEmpty()) {
                        imageView.setTag(getSetting(element, "ImageShape"));
                    }
                    imageView.setOnClickListener(v -> {
                        if (_imageInputListener != null && imageView.isEnabled()) {
                            _imageInputListener.onSelectImage(imageView);
                        }
                    });
                    layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    input.setInputItem(imageView);
                }
                break;
            case FILE:
            case VIDEO: {
                // The value is the input item itself; the text view shows it
                TextView textView = createTextView("", 16, false);
                layout.addView(textView);
                // Starts as an empty string; fillInput replaces it and the label together.
                input.setInputItem("");
                _fileTexts.put(input, textView);
                break;
            }
        }

        // HIDDEN hides the whole property block but the input still goes into the map below;
        // read-only or OUTPUT disables items that are views, while a FILE or VIDEO string item has
        // nothing to disable.
        if (property.getDocumentPropertyDisplayMode() == DocumentPropertyDisplayMode.HIDDEN) {
            layout.setVisibility(View.GONE);
        } else if (_isReadOnly || property.getDocumentPropertyDisplayMode() == DocumentPropertyDisplayMode.OUTPUT) {
            input.setDocumentPropertyStateDependentDisplayMode(DocumentPropertyDisplayMode.OUTPUT);
            if (input.getInputItem() instanceof View) {
                ((View) input.getInputItem()).setEnabled(false);
            }
        }
        // Stored under the property code, so a second element for the same property replaces the
        // first in the map.
        putInput(inputs, property.getdocumentPropertyCode(), input);
        return layout;
    }

    private EditText createEditText(XlDocumentProperty property) {
        EditText editText = new EditText(_context);
        editText.setHint(property.getDocumentPropertyName());
        // Any change of the text, typed or set in code, runs onInputChanged, which does nothing
        // while filling.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
        return editText;
    }

    /** The formats in which DATE, DATETIME and TIME inputs show their values. */
    private DateFormat getDisplayFormat(DocumentPropertyType type) {
        // DATE uses the device's short date format; TIME uses HH:mm and DATETIME a day, month
        // name, year and time pattern in the default locale.
        if (type == DocumentPropertyType.DATE) {
            return android.text.format.DateFormat.getDateFormat(_context);
        }
        return new SimpleDateFormat(type == DocumentPropertyType.TIME ? "HH:mm" : "dd MMMM yyyy HH:mm");
    }

    private void pickDateTime(final EditText editText, final DocumentPropertyType type) {
        // The pickers start at the field's current value when it parses in the display format,
        // else at the current time.
        final DateFormat format = getDisplayFormat(type);
        final Calendar calendar = Calendar.getInstance();
        try {
            if (editText.getText().length() > 0) {
                calendar.setTime(format.parse(editText.getText().toString()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both pickers write into the same calendar, so a DATETIME keeps the date chosen first and
        // adds the time.
        final TimePickerDialog.OnTimeSetListener timeListener = (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            editText.setText(format.format(calendar.getTime()));
        };
        // TIME shows only a 24-hour time picker.
        if (type == DocumentPropertyType.TIME) {
            new TimePickerDialog(_context, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            return;
        }
        new DatePickerDialog(_context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            // DATETIME chains a time picker after the date; DATE writes the text at once.
            if (type == DocumentPropertyType.DATETIME) {
                new TimePickerDialog(_context, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            } else {
                editText.setText(format.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Lets the user choose a search item of the rule; the label keeps its id as tag. */
    private void pickSearchItem(final TextView textView, String ruleCode) {
        // Queries the rule with an empty search text and lists the names found; ids and names are
        // taken from the same map in its own iteration order, so position which points at matching
        // entries in both.
        _documentObjectManager.querySearchItemsByRule(ruleCode, "", searchItems -> {
            final ArrayList<String> ids = new ArrayList<>(searchItems.keySet());
            final String[] names = searchItems.values().toArray(new String[0]);
            new AlertDialog.Builder(_context)
                    .setItems(names, (dialog, which) -> {
                        textView.setTag(ids.get(which));
                        textView.setText(names[which]);
                        onInputChanged();
                    })
                    .show();
        });
    }

    private View createButtonView(XlDocumentElement element, int position) {
        // Each button is built with the shared config, pager and listeners; listeners set after
        // layoutDocument do not reach buttons already built.
        XlActionButton button = new XlActionButton(_context, _documentConfig, _documentConfig.getConfigurationValues(),
                getSetting(element, "ButtonPropertyCode"), getSetting(element, "ButtonPropertyValue"), _viewPager,
                getSetting(element, "FolderDocumentId"), _documentActionsListener, _buttonActionListener, _customButtonActionListener);
        button.setText(getSetting(element, "Text"));
        // A missing or unknown ButtonAction leaves setButtonAction uncalled.
        XlActionButton.ButtonAction buttonAction = XlActionButton.ButtonAction.fromInteger(toInt(getSetting(element, "ButtonAction"), -1));
        if (buttonAction != null) {
            button.setButtonAction(buttonAction);
        }
        button.setUrl(getSetting(element, "Url"));
        // The maps handed over are the manager's own fields, which later layout and fills keep
        // writing into.
        button.setInputDocumentValues(_inputDocumentValues);
        button.setUserProperties(_userProperties);
        if (!getSetting(element, "BackgroundColor").isEmpty()) {
            // The background drops the colour's alpha and takes CornerRadius in dp, 0 when
            // missing; colours must be in a form Color.parseColor reads, e.g. #3366cc.
            button.setBackground(Color.parseColor(getSetting(element, "BackgroundColor")) & 0xFFFFFF, dp(toInt(getSetting(element, "CornerRadius"), 0)));
        }
        if (!getSetting(element, "ForegroundColor").isEmpty()) {
            button.setTextColor(Color.parseColor(getSetting(element, "ForegroundColor")));
        }
        button.setOnClickListener(v -> button.startAction(_actionFinishedListener));

        if (buttonAction == XlActionButton.ButtonAction.GotoTopic && "count".equalsIgnoreCase(getSetting(element, "ButtonPropertyCode"))) {
            // A topic button shows the completion of the page it goes to
            View flatButton = LayoutInflater.from(_context).inflate(R.layout.view_document_flat_button, null);
            ((ViewGroup) flatButton.findViewById(R.id.flatButtonContainer)).addView(button,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The wrapper, not the bare button, goes on the page, and the button is remembered
            // with its page position for refreshFlatButtons.
            button.setFlatButton(flatButton);
            _flatButtons.put(button, position);
            return flatButton;
        }
        return button;
    }

    private View createGraphView(XlDocumentElement element, int position, ConcurrentHashMap<String, InputDocumentValue> inputs) {
        // The graph counts as an input under a unique GraphN key, so it stays with its scope but
        // matches no document property when values are read out; its settings are built once here
        // for every later fill.
        RelativeLayout layout = new RelativeLayout(_context);
        TextView loadingView = createTextView("", 14, false);
        loadingView.setTag("GraphLoadingTextView");
        ImageView imageView = new ImageView(_context);
        imageView.setTag("GraphImageView");
        imageView.setAdjustViewBounds(true);
        layout.addView(loadingView);
        layout.addView(imageView);
        InputDocumentValue graph = new InputDocumentValue();
        graph.setDocumentElement(element);
        graph.setElementView(layout);
        graph.setInputItem(imageView);
        graph.setViewPagerPosition(position);
        putInput(inputs, "Graph" + (++_elementCount), graph);
        _graphs.put(graph, new XlDocumentElementGraphConfig(element));
        return layout;
    }

    /**
     * The Files card of a shared folder (the element's FileSharingObjectId, else the one the screen
     * was given) with its counts of folders and files; a tap opens the folder in the sharing browser.
     */
    private View createFileListView(XlDocumentElement element) {
        final String folderDocumentObjectId = !getSetting(element, "FileSharingObjectId").isEmpty()
                ? getSetting(element, "FileSharingObjectId") : _fileSharingObjectId;
        // With no folder id from either the element or the screen there is no card.
        if (XlString.isNullOrEmpty(folderDocumentObjectId)) {
            return null;
        }
        // A missing ItemPath becomes a single backslash.
        final String itemPath = getSetting(element, "ItemPath").isEmpty() ? "\\" : getSetting(element, "ItemPath");
        final FrameLayout layout = new FrameLayout(_context);
        final XlSharingManager sharingManager = new XlSharingManager(_context);
        // The card is drawn at once from getSharingItems and drawn again when the server query
        // answers; a failed query keeps the first card.
        showFileSharingView(layout, sharingManager.getSharingItems(itemPath, folderDocumentObjectId), itemPath, folderDocumentObjectId);
        sharingManager.querySharingItems(itemPath, folderDocumentObjectId, 0, -1, (sharingItems, queryException) -> {
            if (queryException == null) {
                showFileSharingView(layout, sharingItems, itemPath, folderDocumentObjectId);
            }
        });
        return layout;
    }

    private void showFileSharingView(FrameLayout layout, ArrayList<XlSharingItem> sharingItems, final String itemPath, final String folderDocumentObjectId) {
        int folderCount = 0;
        int fileCount = 0;
        // Only Folder and File items are counted; other types count in neither total.
        for (XlSharingItem sharingItem : sharingItems) {
            if (sharingItem.getItemType() == XlSharingItem.XlSharingItemType.Folder) {
                folderCount++;
            } else if (sharingItem.getItemType() == XlSharingItem.XlSharingItemType.File) {
                fileCount++;
            }
        }
        // Any earlier card is removed first, so the second draw replaces the first.
        layout.removeAllViews();
        layout.addView(new XlDocumentFileSharingView(folderCount, fileCount, view -> {
            // A tap opens the folder in a new sharing fragment inside R.id.container, on the back
            // stack; the context must be a FragmentActivity for this cast to hold.
            Bundle args = new Bundle();
            args.putString(XlSharingFragment.KEY_ITEM_PATH, itemPath);
            args.putString(XlSharingFragment.KEY_FOLDER_DOCUMENT_OBJECT_ID, folderDocumentObjectId);
            XlSharingFragment sharingFragment = new XlSharingFragment();
            sharingFragment.setArguments(args);
            ((FragmentActivity) _context).getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.container, sharingFragment)
                    .addToBackStack("stack")
                    .commit();
        }).getView(_context));
    }

    private void putInput(ConcurrentHashMap<String, InputDocumentValue> inputs, String key, InputDocumentValue input) {
        inputs.put(key, input);
        // Only page inputs are shared with the buttons, so row inputs stay out of
        // _inputDocumentValues; the check is by map identity.
        if (inputs == _pageInputDocumentValues) {
            _inputDocumentValues.put(key, input);
        }
    }

    // End Region: LAYOUT

    // Region: VALUES

    private void fillDocumentPropertyValues() {
        // Views are written under _isFilling so their listeners do nothing; finally clears the
        // flag even if a step throws, and onInputChanged then runs once.
        _isFilling = true;
        try {
            // A folder object wrapping the values, from which fillInsertPropertyValues reads them.
            XlFolderDocumentObject object = new XlFolderDocumentObject("", "", null, _documentPropertyValues);
            for (XlDocumentPropertyValue value : _documentPropertyValues) {
                // Each value also sets the config field and the user property of its code, over
                // what setUserProperties stored there.
                _documentConfig.setFieldValueForField(value.getDocumentPropertyCode(), value.getDocumentPropertyValue());
                _userProperties.put(value.getDocumentPropertyCode(), value.getDocumentPropertyValue() != null ? value.getDocumentPropertyValue() : "");
            }
            for (Map.Entry<String, InputDocumentValue> entry : _pageInputDocumentValues.entrySet()) {
                InputDocumentValue input = entry.getValue();
                if (input.getDocumentElement() != null && input.isInputList()) {
                    String listCode = entry.getKey();
                    XlDocumentColumnLayout columnLayout = _inputLists.get(listCode);
                    // Each list drops its rows and row entries, clears inputListItems and is given
                    // the object's value for its list code, or null when there is none.
                    _inputListRows.get(listCode).clear();
                    input.getInputDocumentValues().clear();
                    columnLayout.inputListItems = null;
                    columnLayout.setInputListDocumentPropertyValue(findValue(_documentPropertyValues, listCode));
                } else if (input.getDocumentProperty() != null && !KEY_INSERT.equals(input.getDocumentProperty().getdocumentPropertyCode())) {
                    // Every other page input is emptied, then filled when the object has a value
                    // for its code.
                    fillInput(input, findValue(_documentPropertyValues, entry.getKey()));
                }
            }
            for (Map.Entry<TextView, String> insertText : _insertTexts.entrySet()) {
                insertText.getKey().setText(insertText.getValue());
            }
            XlDocumentObjectManager.fillInsertPropertyValues(new ArrayList<>(_pageInputDocumentValues.values()), object);
            // Image outputs are only written when there is a value, so an image from the last fill
            // stays; text outputs always show the display form, "" when there is no value.
            for (InputDocumentValue output : _outputs) {
                XlDocumentPropertyValue value = findValue(_documentPropertyValues, output.getDocumentProperty().getdocumentPropertyCode());
                if (output.getInputItem() instanceof ImageView) {
                    if (value != null) {
                        _documentObjectManager.setValueInInputDocumentItem(output, value);
                    }
                } else {
                    ((TextView) output.getInputItem()).setText(getDisplayValue(output.getDocumentProperty(), value != null ? value.getDocumentPropertyValue() : ""));
                }
            }
            // Each graph gets all of the object's values with its own settings.
            for (Map.Entry<InputDocumentValue, XlDocumentElementGraphConfig> graph : _graphs.entrySet()) {
                _documentObjectManager.setGraphInInputDocumentItem(graph.getKey(), _documentPropertyValues, graph.getValue());
            }
        } finally {
            _isFilling = false;
        }
        onInputChanged();
    }

    /** Empties an input, then shows the value in it (when there is one). */
    private void fillInput(InputDocumentValue input, XlDocumentPropertyValue value) {
        Object item = input.getInputItem();
        // CheckBox and EditText are TextViews too, so they are tested before the plain TextView
        // case; a list item is the checkbox list of a MULTIPLESELECT.
        if (item instanceof CheckBox) {
            ((CheckBox) item).setChecked(false);
        } else if (item instanceof EditText) {
            ((EditText) item).setText("");
            ((EditText) item).setTag(null);
        } else if (item instanceof SeekBar) {
            ((SeekBar) item).setProgress(0);
        } else if (item instanceof ArrayList) {
            for (Object checkBox : (ArrayList<?>) item) {
                ((CheckBox) checkBox).setChecked(false);
            }
        } else if (item instanceof TextView) {
            ((TextView) item).setText("");
            ((TextView) item).setTag(null);
        }
        // FILE and VIDEO inputs keep the value string as their item, so it is replaced directly
        // and shown in the label.
        if (_fileTexts.containsKey(input)) {
            String text = value != null && value.getDocumentPropertyValue() != null ? value.getDocumentPropertyValue() : "";
            input.setInputItem(text);
            _fileTexts.get(input).setText(text);
        } else if (value != null && value.getDocumentPropertyValue() != null) {
            _documentObjectManager.setValueInInputDocumentItem(input, value);
        }
    }

    /** A value as an output shows it: dates in the inputs' formats, choices by name. */
    private String getDisplayValue(XlDocumentProperty property, String value) {
        // Empty or null values and properties without a type are shown as "" or as they are.
        if (XlString.isNullOrEmpty(value) || property.getDocumentPropertyType() == null) {
            return value != null ? value : "";
        }
        switch (property.getDocumentPropertyType()) {
            case DATE:
            case DATETIME:
            case TIME:
                try {
                    DocumentPropertyType type = property.getDocumentPropertyType();
                    // The stored text is cut to its pattern's length and read as yyyy/MM/dd, HH:mm
                    // or yyyy/MM/dd HH:mm; a TIME stored with a date keeps the part after the
                    // space, e.g. "... 09:15:30" gives "09:15:30", cut to "09:15". Text that does
                    // not parse is shown as stored.
                    String text = type == DocumentPropertyType.TIME && value.contains(" ") ? value.split(" ")[1] : value;
                    int length = type == DocumentPropertyType.DATE ? 10 : type == DocumentPropertyType.TIME ? 5 : 16;
                    String pattern = type == DocumentPropertyType.DATE ? "yyyy/MM/dd" : type == DocumentPropertyType.TIME ? "HH:mm" : "yyyy/MM/dd HH:mm";
                    Date date = new SimpleDateFormat(pattern).parse(text.length() > length ? text.substring(0, length) : text);
                    return getDisplayFormat(type).format(date);
                } catch (ParseException e) {
                    return value;
                }
            case BOOL:
                // Only "true" in any case shows yes; every other value shows no.
                return _context.getString(Boolean.parseBoolean(value) ? R.string.document_yes : R.string.document_no);
            case MULTIPLESELECT:
                // Ids split on commas map to their names, and unknown ids show as they are, joined
                // by ", "; e.g. "1,3" with only 1 named Red gives "Red, 3".
                if (!property.getDocumentPropertyListValues().isEmpty()) {
                    ArrayList<String> names = new ArrayList<>();
                    for (String id : value.split(",")) {
                        String name = property.getDocumentPropertyListValues().get(id.trim());
                        names.add(name != null ? name : id);
                    }
                    return android.text.TextUtils.join(", ", names);
                }
                return value;
            default:
                return value;
        }
    }

    // End Region: VALUES

    private ArrayList<XlDocumentProperty> getDocumentProperties() {
        // An empty list while no document is set or it has no properties.
        return _document != null && _document.getDocumentProperties() != null ? _document.getDocumentProperties() : new ArrayList<XlDocumentProperty>();
    }

    /**
     * The first property with the code, found by a linear scan; null when none matches.
     */
    private XlDocumentProperty getDocumentProperty(String code) {
        for (XlDocumentProperty property : getDocumentProperties()) {
            if (property.getdocumentPropertyCode().equals(code)) {
                return property;
            }
        }
        return null;
    }

    /**
     * The first value with the code; code is the receiver of equals, so it must not be null.
     */
    private static XlDocumentPropertyValue findValue(ArrayList<XlDocumentPropertyValue> values, String code) {
        for (XlDocumentPropertyValue value : values) {
            if (code.equals(value.getDocumentPropertyCode())) {
                return value;
            }
        }
        return null;
    }

    /** The value of an element setting, "" when the element has none. */
    static String getSetting(XlDocumentElement element, String code) {
        // The first setting with the code wins; null values and missing settings give "", so
        // callers can test isEmpty without null checks.
        if (element.getdocumentProperties() != null) {
            for (XlDocumentProperty setting : element.getdocumentProperties()) {
                if (code.equals(setting.getdocumentPropertyCode())) {
                    return setting.getdocumentPropertyValue() != null ? setting.getdocumentPropertyValue() : "";
                }
            }
        }
        return "";
    }

    private static int toInt(String value, int defaultValue) {
        // Trims first, and falls back to the default for anything Integer.parseInt rejects, e.g.
        // "2.5" or "".
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private int dp(int value) {
        // Converts dp to pixels rounded to the nearest whole pixel, e.g. 16dp at density 2.0 gives
        // 32 px.
        return Math.round(value * _context.getResources().getDisplayMetrics().density);
    }
}
