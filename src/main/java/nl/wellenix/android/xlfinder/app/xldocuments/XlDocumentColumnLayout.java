/*
 * Describes one layout section of a document form: plain columns, a single-column block, or an
 * input list of repeatable rows. For an input list, layoutInputListItems fills currentColumnLayout
 * with rows whose fields come from documentUIManager through a callback. Each row gets a "-"
 * button row at its top, and the column ends with a single "+" button row. addInputListItem and
 * removeInputListItem keep inputListItems and the column's children in step, then
 * updateInputListButtons re-enables the buttons against minCount and maxCount. context,
 * currentColumnLayout, documentUIManager and the item elements must be set before
 * setInputListDocumentPropertyValue, which triggers the layout.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xldocuments.InputDocumentValue;
import nl.wellenix.android.map.xldocuments.XlDocumentElement;
import nl.wellenix.android.xlfinder.R;

/**
 * Each constructor fills only the fields its layout type uses; the rest keep Java defaults.
 */
public class XlDocumentColumnLayout
{
	private DocumentColumnLayoutType columnLayoutType;
	private int columnCount;
	private String columnWidthRatios;
	private int columnVerticalAlignment;
	private LinearLayout rootColumnLayout;
	private LinearLayout currentColumnLayout;
	private String foregroundColor;
	String listCode;
	/**
	 * Lower bound on input-list rows; together with maxCount set to -1 it turns the add and remove
	 * buttons off.
	 */
	int minCount;
	int maxCount;
	int displayMode;
	int sortDirection;
	String addRuleCode;
	Context context;
	ArrayList<XlDocumentElement> inputListItemElements;
	/**
	 * These ids are static and shared by every instance, each made once by View.generateViewId, so
	 * no row's generated id repeats them. Every button gets one, and both the add and remove rows
	 * get the other, so a lookup finds the right one only by which layout it searches.
	 */
	private static int buttonId = View.generateViewId();
	private static int addButtonLayoutId = View.generateViewId();
	private static int removeButtonLayoutId = addButtonLayoutId;
	/**
	 * Row layouts in display order; a row's index here is the index handed to the UI manager and
	 * stored in its "-" button tag.
	 */
	ArrayList<LinearLayout> inputListItems;
	XlDocumentUIManager documentUIManager;
	XlDocumentPropertyValue inputListDocumentPropertyValue;

	public XlDocumentColumnLayout(DocumentColumnLayoutType documentColumnLayoutType)
	{
		columnLayoutType = documentColumnLayoutType;

		// BLOCK fixes the count at one column; other types constructed here keep columnCount 0.
		if (documentColumnLayoutType == DocumentColumnLayoutType.BLOCK)
		{
			columnCount = 1;
		}
	}

	public XlDocumentColumnLayout(DocumentColumnLayoutType documentColumnLayoutType,
								  int columnCount, String columnWidths, int columnVerticalAlignment)
	{
		columnLayoutType = documentColumnLayoutType;
		this.columnCount = columnCount;
		this.columnWidthRatios = columnWidths;
		this.columnVerticalAlignment = columnVerticalAlignment;
	}

	public XlDocumentColumnLayout(DocumentColumnLayoutType documentColumnLayoutType,
								  String listCode, int minCount, int maxCount,
								  int displayMode, int sortDirection, String addRuleCode, Context context)
	{
		columnLayoutType = documentColumnLayoutType;
		this.listCode = listCode;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.displayMode = displayMode;
		this.sortDirection = sortDirection;
		this.addRuleCode = addRuleCode;
		this.context = context;
	}

	public DocumentColumnLayoutType getColumnLayoutType()
	{
		return columnLayoutType;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public String getColumnWidthRatios()
	{
		return (columnWidthRatios == null ? "" : columnWidthRatios);
	}

	public int getColumnVerticalAlignment()
	{
		return columnVerticalAlignment;
	}

	public LinearLayout getRootColumnLayout()
	{
		return rootColumnLayout;
	}

	public void setRootColumnLayout(LinearLayout layout)
	{
		rootColumnLayout = layout;
	}

	public LinearLayout getCurrentColumnLayout()
	{
		return currentColumnLayout;
	}

	public void setCurrentColumnLayout(LinearLayout layout)
	{
		currentColumnLayout = layout;
	}

	public String getForegroundColor()
	{
		return foregroundColor;
	}

	public void setForegroundColor(String color)
	{
		foregroundColor = color;
	}

	public void reset()
	{
	}

	public void layoutInputListItems()
	{
		// The row count is the larger of minCount and the number of stored values, e.g. minCount 1
		// with 3 stored values gives 3 rows, and minCount 2 with none gives 2.
		int fixedItemCount = minCount;
		if (inputListDocumentPropertyValue != null &&
				inputListDocumentPropertyValue.getDocumentPropertyValues().size() > 0)
		{
			int valueCount = inputListDocumentPropertyValue.getDocumentPropertyValues().size();
			if (valueCount > minCount)
				fixedItemCount = valueCount;
		}

		// A non-empty list means rows already exist and the call does nothing; an empty one is
		// treated as unbuilt.
		if (inputListItems != null && inputListItems.size() < 1)
			inputListItems = null; // an empty list is rebuilt below
		if (inputListItems == null && documentUIManager != null)
		{
			inputListItems = new ArrayList<LinearLayout>();
			// Rebuild the item layouts
			currentColumnLayout.removeAllViews();

			if (fixedItemCount >= 0)
			{
				// A row is only added to inputListItems inside the callback, so this loop ends
				// only if the callback runs before getInputListItemElementViews returns.
				while (inputListItems.size() < fixedItemCount)
				{
					// Create a layout for the items
					LinearLayout inputItemLayout = new LinearLayout(context);
					inputItemLayout.setId(View.generateViewId());
					inputItemLayout.setClickable(false);
					inputItemLayout.setFocusable(false);
					inputItemLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams inputItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					inputItemLayout.setLayoutParams(inputItemLayoutParams);
					currentColumnLayout.addView(inputItemLayout);
					documentUIManager.getInputListItemElementViews(inputItemLayout, listCode, inputListItems.size(), inputListItemElements,
							(inputItemValueList, documentObjectManager) ->
							{
								// The size before the add is this row's 0-based position, used to
								// pick its stored values.
								setInputListItemValues(inputListItems.size(), inputItemValueList, documentObjectManager);
								inputListItems.add(inputItemLayout);
							});
				}
			}

			// Adding is allowed below maxCount and removing above minCount, e.g. minCount 1,
			// maxCount 3 and one row enable "+" and disable "-".
			boolean allowAddButton = maxCount > inputListItems.size();
			boolean allowRemoveButton = inputListItems.size() > minCount;
			boolean isLastRemoveButtonIndex = true;

			// Both bounds at -1 mark a fixed list: no button rows are added at all.
			if ((minCount == -1) && (maxCount == -1))
			{
				isLastRemoveButtonIndex = false;
				allowRemoveButton = false;
				allowAddButton = false;
			}

			// Add the buttons
			int listItemCount = 0;
			for (LinearLayout inputItem : inputListItems)
			{
				// Clears any earlier button row so a rebuild doesn't stack a second one.
				if (inputItem.findViewById(removeButtonLayoutId) != null)
					inputItem.removeView(inputItem.findViewById(removeButtonLayoutId));
				if (isLastRemoveButtonIndex)
				{
					addInputListButton(inputItem, listItemCount, "-", allowRemoveButton, (index) -> removeInputListItem(index));
				}
				listItemCount++;
			}
			if (isLastRemoveButtonIndex)
			{
				if (currentColumnLayout.findViewById(addButtonLayoutId) != null)
					currentColumnLayout.removeView(currentColumnLayout.findViewById(addButtonLayoutId));
				// The "+" row is appended as the column's last child; addInputListItem and
				// updateInputListButtons both find it by that position.
				addInputListButton(currentColumnLayout, 0, "+", allowAddButton, (index -> addInputListItem()));
			}
		}
	}

	/**
	 * Needs the list already built, since it reads inputListItems and inserts the new row just
	 * before the "+" row.
	 */
	public void addInputListItem()
	{
		if (documentUIManager == null)
			return;
		// Create a layout for the items
		LinearLayout inputItemLayout = new LinearLayout(context);
		inputItemLayout.setId(View.generateViewId());
		inputItemLayout.setClickable(false);
		inputItemLayout.setFocusable(false);
		inputItemLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams inputItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputItemLayout.setLayoutParams(inputItemLayoutParams);
		currentColumnLayout.addView(inputItemLayout, currentColumnLayout.getChildCount() - 1);

		documentUIManager.getInputListItemElementViews(inputItemLayout, listCode, inputListItems.size(), inputListItemElements,
				(inputItemValueList, documentObjectManager) ->
				{
					setInputListItemValues(inputListItems.size(), inputItemValueList, documentObjectManager);
					// The new "-" button starts enabled; updateInputListButtons then sets every
					// button's state for the new count.
					addInputListButton(inputItemLayout, inputListItems.size(), "-", true, (index -> removeInputListItem(index)));
					inputListItems.add(inputItemLayout);
					updateInputListButtons();
				});
	}

	/**
	 * An index past the end is ignored. Afterwards the remaining buttons are renumbered, e.g.
	 * removing index 1 of 3 rows gives the former row 2 tag 1.
	 */
	public void removeInputListItem(int inputListIndex)
	{
		LinearLayout inputItemLayout = null;
        if (inputListItems.size() > inputListIndex)
		    inputItemLayout = inputListItems.get(inputListIndex);
		if (inputItemLayout == null)
			return;
		inputListItems.remove(inputListIndex);
		currentColumnLayout.removeView(inputItemLayout);
		documentUIManager.didRemoveInputListItem(listCode, inputListIndex);
		updateInputListButtons();
	}

	/**
	 * Finds each row's button by the shared id within that row and rewrites its tag to the row's
	 * current position, so click indexes stay matched to the list.
	 */
	private void updateInputListButtons() {
		boolean allowAddButton = maxCount > inputListItems.size();
		boolean allowRemoveButton = inputListItems.size() > minCount;
		int index = 0;
		for (LinearLayout inputItem : inputListItems) {
			try {
				Button button = (Button) inputItem.findViewById(buttonId);
				button.setTag(index);
				button.setEnabled(allowRemoveButton);
				button.setAlpha(allowRemoveButton ? 1.0f : 0.5f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			index++;
		}
		try {
			// The "+" button is looked up in the column's last child, which is where
			// layoutInputListItems placed its row.
			Button button = (Button) currentColumnLayout.getChildAt(currentColumnLayout.getChildCount() - 1).findViewById(buttonId);
			button.setEnabled(allowAddButton);
			button.setAlpha(allowAddButton ? 1.0f : 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addInputListButton(LinearLayout layout, int buttonIndex, String title, boolean enabled, InputListButtonListener buttonListener)
	{
		// Each size is its dp times the density, rounded, so at density 2.625 40dp becomes 105px and
		// at 0.75 30px.
		float pixelsPerDP = context.getResources().getDisplayMetrics().density;
		int height = Math.round(pixelsPerDP * 40);
		int heightDivTwo = height / 2;
		int margin = Math.round(pixelsPerDP * 8);

		// The 1px grey line takes the row's remaining width left of the button. Its top margin of
		// half the button height plus the margin centres it on the button, e.g. at density 2 both
		// come to 56px: 40 + 16 for the line, 16 + 80 / 2 for the button.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(pixelsPerDP * 1));
		viewParams.weight = 1;
		int topMargin = heightDivTwo + margin;
		viewParams.setMargins(Math.round(pixelsPerDP * 16), topMargin, margin, 0);

		View view = new View(context);
		view.setBackgroundColor(Color.parseColor("#d0d0d0"));
		view.setLayoutParams(viewParams);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
		params.setMargins(0, margin, Math.round(pixelsPerDP * 16), margin);

		Button button = new Button(context);
		button.setId(buttonId);
		button.setLayoutParams(params);
		button.setText(title);
		button.setTextSize(14);
		button.setTextColor(context.getResources().getColor(R.color.actionbar_titlecolor));
		button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		button.setTag(buttonIndex);
		button.setEnabled(enabled);
		button.setGravity(Gravity.CENTER);
		button.setBackground(context.getResources().getDrawable(R.drawable.background_input_list_button));
		button.setPadding(0, 0, 0, 0);
		if (!enabled)
			button.setAlpha(0.5f);

		LinearLayout buttonLayout = new LinearLayout(context);
		// The "+" and "-" rows get their ids from the two static fields.
		buttonLayout.setId(title.equals("+") ? addButtonLayoutId : removeButtonLayoutId);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.addView(view);
		buttonLayout.addView(button);

		if (buttonListener != null)
		{
			button.setOnClickListener(v ->
			{
				// trigger selected button position
				int selectedButtonIndex = (int) v.getTag();
				buttonListener.onDidSelectButton(selectedButtonIndex);
			});
		}
		// "+" goes after the layout's other children; "-" goes first, above the row's fields.
		if (title.equals("+"))
			layout.addView(buttonLayout);
		else
			layout.addView(buttonLayout, 0);

	}

	public void setInputListItemElements(ArrayList<XlDocumentElement> inputListItemElements)
	{
		this.inputListItemElements = inputListItemElements;
	}

	public void setDocumentUIManager(XlDocumentUIManager uiManager)
	{
		documentUIManager = uiManager;
	}

	/**
	 * Triggers the layout immediately, so the UI manager, context, column layout and elements must
	 * already be set.
	 */
	public void setInputListDocumentPropertyValue(XlDocumentPropertyValue propertyValue)
	{
		inputListDocumentPropertyValue = propertyValue;
		layoutInputListItems();
	}

	/**
	 * Row values are the stored sub-value whose code is the 1-based row number, e.g. row 0 reads
	 * code "1". Each of its values is copied into the input item with the same property code, and
	 * the remaining insert values are then filled from the same set.
	 */
	private void setInputListItemValues(int inputListIndex, ConcurrentHashMap<String, InputDocumentValue> inputDocumentItems, XlDocumentObjectManager documentObjectManager)
	{
		if (inputListDocumentPropertyValue != null)
		{
			for (XlDocumentPropertyValue propertyValue : inputListDocumentPropertyValue.getDocumentPropertyValues())
			{
				if (propertyValue.getDocumentPropertyCode().equals(Integer.toString(inputListIndex + 1)))
				{
					for (XlDocumentPropertyValue itemPropertyValue : propertyValue.getDocumentPropertyValues())
					{
						for (InputDocumentValue inputDocumentItem : inputDocumentItems.values())
						{
							if (inputDocumentItem.getDocumentProperty() != null && inputDocumentItem.getDocumentProperty().getdocumentPropertyCode().equals(itemPropertyValue.getDocumentPropertyCode()))
							{
								documentObjectManager.setValueInInputDocumentItem(inputDocumentItem, itemPropertyValue);
							}
						}
					}
					XlDocumentObjectManager.fillInsertPropertyValues(new ArrayList<InputDocumentValue>(inputDocumentItems.values()), new XlFolderDocumentObject("", "", null, propertyValue.getDocumentPropertyValues()));
				}
			}
		}
		// Visibility is computed even when no stored values exist, so new empty rows are also
		// evaluated.
		if (documentUIManager != null)
			documentUIManager.calculateElementVisibilities(inputDocumentItems);
	}

	private interface InputListButtonListener
	{
		void onDidSelectButton(int fromIndex);
	}

	// Types of columns
	public enum DocumentColumnLayoutType
	{
		COLUMN(0),
		BLOCK(1),
		INPUT_LIST(2);

		/**
		 * Numeric code of the type, compared as text by fromString.
		 */
		private long m_Value;

		DocumentColumnLayoutType(long value)
		{
			m_Value = value;
		}

		public Long getValue()
		{
			return m_Value;
		}

		/**
		 * Accepts the codes "0", "1" and "2" and returns null for any other text; a null argument
		 * throws NullPointerException at equals.
		 */
		public static DocumentColumnLayoutType fromString(String value)
		{
			if (value.equals(DocumentColumnLayoutType.COLUMN.getValue().toString()))
				return COLUMN;
			if (value.equals(DocumentColumnLayoutType.BLOCK.getValue().toString()))
				return BLOCK;
			if (value.equals(DocumentColumnLayoutType.INPUT_LIST.getValue().toString()))
				return INPUT_LIST;
			return null;
		}
	}
}
