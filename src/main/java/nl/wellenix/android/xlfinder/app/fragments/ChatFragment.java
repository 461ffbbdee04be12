/*
 * Shows one chat thread and lets the user post to it. onCreateView reads the arguments first. When
 * a thread id was given, it then decides once whether posting is allowed, loads the thread's items
 * into the shared threadItems list, and looks up the form new messages are created from. Sending
 * needs that form: the button stays disabled until the form is found and while a post is under
 * way. After a successful post the whole thread is loaded again.
 */
package nl.wellenix.android.xlfinder.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.TravelAlert.FolderDocumentSortOrder;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xlthread.XlThreadManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * A chat thread: its messages oldest first and a field to post one. Arguments: "PropertyValues" (ThreadId,
 * optional ActionBarTitle, ThreadBeginTime and ThreadMaximumDuration in minutes, outside which no message can be
 * posted), "ChatType" (folder when absent) and KEY_IS_ANONYMOUS_CHAT_ALLOWED (without it only a logged-in account
 * may post).
 */
public class ChatFragment extends Fragment {

    public static String KEY_IS_ANONYMOUS_CHAT_ALLOWED = "IsAnonymousChatAllowed";

    /**
     * The document type of the form that thread items are created with, in the root folder.
     */
    private static final String THREAD_ITEM_DOCUMENT_TYPE_CODE = "ThreadItem";

    private RecyclerView chatRecyclerView;
    private TextView chatEmptyTextView;
    private TextView chatInfoTextView;
    private View chatInputLayout;
    private EditText chatEditText;
    private Button chatSendButton;

    private String threadId;
    private String actionBarTitle;
    /**
     * Null means no start time: posting is not held back before it, and the thread never closes.
     */
    private Date threadBeginTime;
    /**
     * Minutes after threadBeginTime during which posting stays open; -1, the value for absent or
     * unreadable input, means no limit.
     */
    private long threadMaximumDuration = -1;
    private ChatType chatType = ChatType.folder;
    private boolean isAnonymousChatAllowed;
    /**
     * Null until loadThreadItemFolderDocument finds the form; the send button is enabled only
     * after that.
     */
    private String threadItemFolderDocumentId;
    /**
     * Read by position by ChatAdapter; loadThreadItems replaces its contents and then notifies.
     */
    private final ArrayList<XlFolderDocumentObject> threadItems = new ArrayList<>();

    private XlThreadManager threadManager;

    public ChatFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        chatRecyclerView = rootView.findViewById(R.id.chatRecyclerView);
        chatEmptyTextView = rootView.findViewById(R.id.chatEmptyTextView);
        chatInfoTextView = rootView.findViewById(R.id.chatInfoTextView);
        chatInputLayout = rootView.findViewById(R.id.chatInputLayout);
        chatEditText = rootView.findViewById(R.id.chatEditText);
        chatSendButton = rootView.findViewById(R.id.chatSendButton);

        // Arguments must be read before the title is set and anything is loaded, since both use
        // the thread id and the title.
        readArguments();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (XlString.isNullOrEmpty(actionBarTitle)) {
            actionBar.setTitle(R.string.chat_title);
        } else {
            actionBar.setTitle(actionBarTitle);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        threadManager = new XlThreadManager(getActivity(), XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short thread at the bottom of the screen, next to the
        // input field.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(new ChatAdapter());

        chatSendButton.setOnClickListener(view -> postThreadItem());
        // Disabled until the message form is known, because a post needs that form to create the
        // item from.
        chatSendButton.setEnabled(false);

        // Without a thread id nothing is loaded and nothing can be posted; only the empty text is
        // shown.
        if (XlString.isNullOrEmpty(threadId)) {
            chatEmptyTextView.setText(R.string.chat_empty);
            chatEmptyTextView.setVisibility(View.VISIBLE);
            chatInputLayout.setVisibility(View.GONE);
            return rootView;
        }
        // Posting rules are checked only here, so a thread that opens or closes while the screen
        // is open shows no change until the view is created again.
        showPostState();
        loadThreadItems();
        loadThreadItemFolderDocument();

        return rootView;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Codes other than the four handled are ignored, and a later value for the same code
        // overrides an earlier one.
        ArrayList<XlDocumentPropertyValue> propertyValues = (ArrayList<XlDocumentPropertyValue>) arguments.getSerializable("PropertyValues");
        if (propertyValues != null) {
            for (XlDocumentPropertyValue propertyValue : propertyValues) {
                String value = propertyValue.getDocumentPropertyValue();
                switch (propertyValue.getDocumentPropertyCode()) {
                    case "ThreadId":
                        threadId = value;
                        break;
                    case "ActionBarTitle":
                        actionBarTitle = value;
                        break;
                    case "ThreadBeginTime":
                        try {
                            // Parsed in the device's default time zone; a missing value
                            // (NullPointerException) or one not in this pattern leaves no begin
                            // time.
                            threadBeginTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).parse(value);
                        } catch (ParseException | NullPointerException e) {
                            threadBeginTime = null;
                        }
                        break;
                    case "ThreadMaximumDuration":
                        try {
                            // Surrounding spaces are allowed, so " 90 " gives 90 minutes; missing
                            // or non-numeric text gives -1, meaning no limit.
                            threadMaximumDuration = Long.parseLong(value.trim());
                        } catch (NumberFormatException | NullPointerException e) {
                            threadMaximumDuration = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Without a ChatType argument the chat stays a folder chat.
        if (arguments.getSerializable("ChatType") != null) {
            chatType = (ChatType) arguments.getSerializable("ChatType");
        }
        isAnonymousChatAllowed = arguments.getBoolean(KEY_IS_ANONYMOUS_CHAT_ALLOWED, false);
    }

    /**
     * Shows the field to post a message, or why none can be posted: not logged in, not started yet or closed.
     */
    private void showPostState() {
        Date now = new Date();
        // Zero means posting is allowed; any other value is the string resource that explains why
        // not, and the first check that applies wins.
        int reason = 0;
        // Login is checked first: unless anonymous chat is allowed, the map library must be in its
        // Account state.
        if (!isAnonymousChatAllowed && XlFinderApp.getMapLibraryManager().getState() != MapLibraryState.Account) {
            reason = R.string.chat_login_required;
        } else if (threadBeginTime != null && now.before(threadBeginTime)) {
            // "Not started" wins over "closed" because this check comes first.
            reason = R.string.chat_not_started;
        } else if (threadMaximumDuration >= 0 && threadBeginTime != null
                && now.getTime() > threadBeginTime.getTime() + threadMaximumDuration * 60000L) {
            // Reached once the duration has run out. For example, 90 minutes closes the thread 90
            // × 60000 = 5,400,000 ms after the begin time, and 0 closes it as soon as that time
            // has passed. A duration without a begin time never closes the thread.
            reason = R.string.chat_closed;
        }
        chatInputLayout.setVisibility(reason == 0 ? View.VISIBLE : View.GONE);
        chatInfoTextView.setVisibility(reason == 0 ? View.GONE : View.VISIBLE);
        if (reason != 0) {
            chatInfoTextView.setText(reason);
        }
    }

    private void loadThreadItems() {
        // Called at creation and after each successful post; answers that arrive once the fragment
        // is detached are ignored.
        threadManager.queryThreadItems(threadId, (items, xlException) -> {
            if (!isAdded()) {
                return;
            }
            if (xlException != null) {
                // On failure, the server's text takes the place of the empty text and the items
                // already shown are kept.
                chatEmptyTextView.setText(xlException.getExceptionText());
                chatEmptyTextView.setVisibility(View.VISIBLE);
                return;
            }
            threadItems.clear();
            threadItems.addAll(items);
            chatRecyclerView.getAdapter().notifyDataSetChanged();
            if (!threadItems.isEmpty()) {
                chatRecyclerView.scrollToPosition(threadItems.size() - 1);
            }
            // Restores the empty text in case an earlier failure replaced it.
            chatEmptyTextView.setText(R.string.chat_empty);
            chatEmptyTextView.setVisibility(threadItems.isEmpty() ? View.VISIBLE : View.GONE);
            threadManager.setThreadRead(threadId, items);
        });
    }

    /**
     * Finds the form that messages are created with, the root folder's document of type ThreadItem; until then the
     * send button is disabled.
     */
    private void loadThreadItemFolderDocument() {
        XlFolderDocumentManager folderDocumentManager = new XlFolderDocumentManager(
                XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity());
        // The root folder id is fetched first. The query then looks in that folder for documents
        // of type ThreadItem, and only the first result is used.
        folderDocumentManager.getRoot(rootFolderId -> folderDocumentManager.queryDocuments(
                "",
                new ArrayList<>(Arrays.asList(rootFolderId)),
                null,
                FolderDocumentSortOrder.DOCUMENTNAME,
                FolderDocumentSortDirection.ASCENDING,
                1L,
                0L,
                true,
                false,
                null,
                THREAD_ITEM_DOCUMENT_TYPE_CODE,
                (folderDocuments, searchProperties, totalDocumentCount, exception) -> {
                    // A failed or empty search leaves threadItemFolderDocumentId null and the send
                    // button disabled.
                    if (exception == null && folderDocuments != null && !folderDocuments.isEmpty()) {
                        threadItemFolderDocumentId = folderDocuments.get(0).getFolderDocumentId();
                        chatSendButton.setEnabled(true);
                    }
                }
        ));
    }

    private void postThreadItem() {
        String text = chatEditText.getText().toString().trim();
        // Text is trimmed, and blank text posts nothing.
        if (text.isEmpty()) {
            return;
        }
        // Disabled while posting, so one tap cannot create the same message twice.
        chatSendButton.setEnabled(false);
        threadManager.createThreadItem(threadItemFolderDocumentId, threadId, text, (folderDocumentObjectId, xlException) -> {
            if (!isAdded()) {
                return;
            }
            chatSendButton.setEnabled(true);
            // On failure the typed text is kept so it can be sent again.
            if (xlException != null) {
                Toast.makeText(getActivity(), xlException.getExceptionText(), Toast.LENGTH_LONG).show();
                return;
            }
            chatEditText.setText("");
            // The thread is reloaded to show the new message as the server lists it, rather than
            // being appended locally.
            loadThreadItems();
        });
    }

    /**
     * A message shows its text under its sender. In a group chat the user's own messages stand at the right without
     * a sender.
     */
    private class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            XlFolderDocumentObject threadItem = threadItems.get(position);
            String userCode = threadItem.getDocumentPropertyValue(XlThreadManager.THREAD_ITEM_USER_CODE);
            // Only modern group chats mark own messages, by comparing the item's user code with
            // the manager's thread user code; an item without a user code is never own. In a
            // folder chat every message sits at the left under its sender.
            boolean isOwn = chatType == ChatType.modern_group && !XlString.isNullOrEmpty(userCode)
                    && userCode.equals(threadManager.getThreadUserCode());
            String userName = threadItem.getDocumentPropertyValue(XlThreadManager.THREAD_ITEM_USER_NAME);
            holder.header.setText(isOwn ? "" : userName);
            holder.header.setVisibility(isOwn || XlString.isNullOrEmpty(userName) ? View.GONE : View.VISIBLE);
            holder.text.setText(threadItem.getDocumentPropertyValue(XlThreadManager.THREAD_ITEM_TEXT));
            // Header visibility and gravity are set in both cases because holders are recycled
            // between own and other messages.
            holder.layout.setGravity(isOwn ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return threadItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final LinearLayout layout;
            final TextView header;
            final TextView text;

            ViewHolder(View view) {
                super(view);
                layout = view.findViewById(R.id.chatItemLayout);
                header = view.findViewById(R.id.chatItemHeaderTextView);
                text = view.findViewById(R.id.chatItemTextView);
            }
        }
    }

    /**
     * Passed as a Serializable argument under "ChatType"; folder is the default, and only
     * modern_group changes how messages are shown.
     */
    public enum ChatType {
        folder,
        modern_group
    }
}
