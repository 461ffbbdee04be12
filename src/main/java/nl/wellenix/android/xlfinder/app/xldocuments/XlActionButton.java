/*
 * A configurable button that runs one document action when pressed. The actions cover moving
 * between topics or documents, saving, opening a URL, chat, mail, dialer or calendar, logging in,
 * registering, logging out and resetting a password. startAction disables the button and writes
 * the button's property code and value into the document configuration. It then runs the action
 * chosen through setButtonAction and re-enables the button, either at once or from the callback of
 * an asynchronous step. Results leave through the listeners given to the constructor, and login
 * and registration flows report back through onUserRegistrationFinished. Form input and user
 * properties must be set through the setters before an action that reads them starts.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.wellenix.TravelAlert.ApplicationControl_CheckUserEMailAddressReply;
import nl.wellenix.TravelAlert.ApplicationControl_CheckUserEMailAddressRequest;
import nl.wellenix.TravelAlert.ApplicationControl_ObtainUserAssociationsReply;
import nl.wellenix.TravelAlert.ApplicationControl_ObtainUserAssociationsRequest;
import nl.wellenix.TravelAlert.ApplicationControl_ResetUserPasswordRequest;
import nl.wellenix.TravelAlert.UserAssociationType;
import nl.wellenix.TravelAlert.UserPasswordMode;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObject;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocuments.InputDocumentValue;
import nl.wellenix.android.map.xldocuments.XlDocumentTopic;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.fragments.ChatFragment;
import nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.fragments.loginFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlRegisterUser.XlUser;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class XlActionButton extends AppCompatButton
        implements XlRegisterUser.UserRegistrationListener {

    /**
     * Optional view holding the three completion-mode indicators that
     * calculateFlatButtonModeCompletion toggles; while it is null no indicator is updated.
     */
    private View _flatButton;

    /**
     * Callback handed to saveDocumentRequested; the save handler calls it with the validation
     * outcome, and the save-type cases in startAction re-enable the button from it.
     */
    public interface validationDoneListener{
        void validationDone(boolean validationSucceeded);
    }

    /**
     * Implemented by the owner of the document; saveDocumentRequested receives whether to validate
     * and whether to report errors, and documentCompletionTypesRefreshNeeded is called after
     * relative topic jumps.
     */
    public interface ButtonActionListener{
        public void saveDocumentRequested(boolean validate, boolean reportErrors, validationDoneListener VDListener);
        public void documentCompletionTypesRefreshNeeded();
    }

    /**
     * Notified when an action has completed; actions that fail validation, are cancelled or throw
     * re-enable the button without calling it.
     */
    public interface ActionFinishedListener{
        public void onFinished(XlActionButton xlActionButton);
    }

    /**
     * buttonPressed runs at the start of every startAction call, before the action itself;
     * customButtonActionRequest runs only when the button's property code starts with "app."
     * ignoring case, either after the switch or, for the two save-and-close actions, inside the
     * save callback.
     */
    public interface CustomButtonActionListener{
        public void buttonPressed(XlActionButton xlActionButton);
        public void customButtonActionRequest(XlActionButton xlActionButton);
    }

    /**
     * Each action carries a fixed integer code; fromInteger maps a stored code back to its
     * constant, so the codes must stay unique.
     */
    public enum ButtonAction
    {
        ActivateBlueTooth(21),
        ActivateGPS(20),
        ActivatePush(22),
        ActivateTwitter(23),
        CloseDocument(10),
        SaveDocument(11),
        SaveAndCloseDocument(12),
        SaveAndGotoTopic(13),
        PaymentAndSaveAndCloseDocument(14),
        PaymentAndSaveAndGotoTopic(15),
        ValidateAndSaveDocument(16),
        SaveAsyncAndCloseDocument(17),
        GotoDocument(2),
        GotoLogin(7),
        GotoNextTopic(0),
        GotoPreviousTopic(1),
        GotoTopic(3),
        GoToTopicWithBackButton(4),
        GotoChat(5),
        GotoUrl(6),
        LoginEmail(30),
        LoginFacebook(31),
        LoginLinkedIn(33),
        Logout(39),
        RegisterEmail(40),
        ResetPassword(41),
        ResetProperties(42),
        MailTo(50),
        PhoneTo(51),
        AddToCalendar(60);

        /**
         * The integer code returned by getValue and matched by fromInteger.
         */
        private int _value;

        private ButtonAction(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over all constants; for example 12 yields SaveAndCloseDocument, while a
         * code no constant carries yields null. The Integer argument is unboxed for the
         * comparison, so a null argument throws NullPointerException.
         */
        public static ButtonAction fromInteger(Integer value) {
            for (ButtonAction enumItem : ButtonAction.values()) {
                if (enumItem.getValue() == value) {
                    return enumItem;
                }
            }
            return null;
        }
    }

    /**
     * Context used for dialogs, toasts and starting activities; the constructor and several
     * actions cast getContext() to Activity or MainActivity, so the button must live in such an
     * activity.
     */
    private Context _context;
    /**
     * Target for GotoUrl; it may contain a $InsertProperty:key; marker that is filled from the
     * user properties.
     */
    private String _url;
    /**
     * Selects the branch in startAction; set through setButtonAction, which also recolours the two
     * login buttons.
     */
    private ButtonAction _buttonAction;
    /**
     * Configuration field written on every press when non-empty. It also steers behaviour: "count"
     * makes GotoTopic relative, an "app." prefix triggers customButtonActionRequest, and
     * containing "FolderDocumentObjectId" makes gotoDocument look up an object id.
     */
    private String _buttonPropertyCode;
    /**
     * Value paired with the property code; depending on the action it is a signed topic offset
     * such as "+2", a user property key, an e-mail address or a phone number.
     */
    private String _buttonPropertyValue;
    private XlDocumentUIManager.DocumentActionsListener _documentActionsListener;
    private ButtonActionListener _buttonActionListener;
    /**
     * Form inputs; login, registration and password reset scan its values for EditText inputs and
     * pick fields by their string constraint.
     */
    private HashMap<String, InputDocumentValue> _inputDocumentValues;
    /**
     * User properties used for URL placeholders, chat and document lookups, and passed to every
     * XlUser built here.
     */
    private HashMap<String, String> _userProperties;
    private XlDocumentObject _documentObject;
    private ViewPager _viewPager;
    /**
     * Background drawable shared by setBackground and setButtonAction; both change this single
     * instance.
     */
    private GradientDrawable _gradientDrawable;
    private String _folderDocumentId;
    /**
     * Read by AddToCalendar for the calendar item codes and exposed by getConfigurationValues.
     */
    private HashMap<String, ConfigurationValue> _configurationValues;
    private XlDocumentConfig _documentConfig;
    private ActionFinishedListener _actionFinishedListener;
    /**
     * Alias of this, so the anonymous listener classes below can pass the button itself, since
     * this inside them refers to the listener.
     */
    private XlActionButton _xlActionButton = this;
    /**
     * Registration listener given to every XlRegisterUser, so each registration or login result
     * returns to onUserRegistrationFinished.
     */
    private XlRegisterUser.UserRegistrationListener _button = this;
    /**
     * Passed to onDocumentClosed by the CloseDocument action; set through setExtButton.
     */
    private boolean _extButton = false;
    private SimpleFacebook _simpleFacebook;
    private CustomButtonActionListener _customButtonActionListener;

    /**
     * Stores the collaborators the actions need. The button action, URL, input values and user
     * properties are set afterwards through setters and must be in place before startAction reads
     * them.
     */
    public XlActionButton(Context context,
                          XlDocumentConfig documentConfig,
                          HashMap<String, ConfigurationValue> configurationValues,
                          String buttonPropertyCode,
                          String buttonPropertyValue,
                          ViewPager viewPager,
                          String folderDocumentId,
                          XlDocumentUIManager.DocumentActionsListener documentActionsListener,
                          ButtonActionListener buttonActionListener,
                          CustomButtonActionListener customButtonActionListener) {
        super(context);

        _context = context;
        _documentConfig = documentConfig;
        _configurationValues = configurationValues;
        _buttonPropertyCode = buttonPropertyCode;
        _buttonPropertyValue = buttonPropertyValue;
        _viewPager = viewPager;
        _folderDocumentId = folderDocumentId;
        _documentActionsListener = documentActionsListener;
        _buttonActionListener = buttonActionListener;
        // The drawable exists from construction on, so setButtonAction can colour it before
        // setBackground installs it.
        _gradientDrawable = new GradientDrawable();
        // Throws ClassCastException unless the context is an Activity.
        _simpleFacebook = SimpleFacebook.getInstance((Activity) getContext());
        _customButtonActionListener = customButtonActionListener;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    /**
     * The map is stored as given, not copied, so later changes to it are seen when an action reads
     * it.
     */
    public void setInputDocumentValues(HashMap<String, InputDocumentValue> inputDocumentValues) {
        _inputDocumentValues = inputDocumentValues;
    }

    public void setUserProperties(HashMap<String, String> userProperties) {
        _userProperties = userProperties;
    }

    public View getFlatButton() {
        return _flatButton;
    }

    public void setFlatButton(View flatButton) {
        _flatButton = flatButton;
    }

    /**
     * Updates the completion indicator of a flat button that jumps to a relative topic. Only
     * buttons with property code "count" and action GotoTopic are handled, and the target is the
     * current position shifted by the signed offset in the property value. Example: current
     * position 3 and value "-1" give topic position 2, and that topic's completion mode decides
     * which indicator shows.
     */
    public void calculateFlatButtonModeCompletion(ConcurrentHashMap<String, InputDocumentValue> documentInputValues, int currentPosition) {

        if (_buttonPropertyCode.toLowerCase().equals("count")) {
            if (_flatButton != null) {
                if (_buttonAction.equals(ButtonAction.GotoTopic)) {

                    try {
                        // The first character is the sign and the rest the magnitude, so "+2"
                        // gives sign "+" and position 2; any first character other than "-" counts
                        // as forward.
                        String sign = _buttonPropertyValue.substring(0, 1);
                        int position = Integer.parseInt(_buttonPropertyValue.substring(1, _buttonPropertyValue.length()));
                        int topicPosition;
                        if (sign.equals("-")) {
                            topicPosition = currentPosition - position;
                        } else {
                            topicPosition = currentPosition + position;
                        }

                        // A target before the first topic leaves the indicators unchanged.
                        if (topicPosition < 0) {
                            return;
                        }

                        XlDocumentObjectManager objectManager = new XlDocumentObjectManager(getContext(), XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
                        // A mode of 0 or below shows indicator 0, and modes 1 and 2 show their own
                        // indicator and hide the other two; any larger mode leaves the visibility
                        // as it was.
                        int completionModeId = objectManager.calculateCompletionMode(documentInputValues, topicPosition);

                        if (completionModeId <= 0) {
                            _flatButton.findViewById(R.id.completion_mode_0).setVisibility(View.VISIBLE);
                            _flatButton.findViewById(R.id.completion_mode_1).setVisibility(View.GONE);
                            _flatButton.findViewById(R.id.completion_mode_2).setVisibility(View.GONE);
                        } else if (completionModeId == 1) {
                            _flatButton.findViewById(R.id.completion_mode_1).setVisibility(View.VISIBLE);
                            _flatButton.findViewById(R.id.completion_mode_0).setVisibility(View.GONE);
                            _flatButton.findViewById(R.id.completion_mode_2).setVisibility(View.GONE);
                        } else if (completionModeId == 2) {
                            _flatButton.findViewById(R.id.completion_mode_2).setVisibility(View.VISIBLE);
                            _flatButton.findViewById(R.id.completion_mode_0).setVisibility(View.GONE);
                            _flatButton.findViewById(R.id.completion_mode_1).setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
            return;
        }
    }

    /**
     * Runs the action with no completion callback.
     */
    public void startAction() {
        startAction(null);
    }

    /**
     * Disables the button first so repeated taps cannot start a second action; every branch must
     * eventually call setEnabled(true), either directly or from its callback or dialog.
     */
    public void startAction(ActionFinishedListener actionFinishedListener) {
        setEnabled(false);
        _actionFinishedListener = actionFinishedListener;

        // Writes the button's value into the document configuration before the action runs, so a
        // following save or navigation sees the updated field.
        if (!_buttonPropertyCode.isEmpty()) {
            _documentConfig.setFieldValueForField(_buttonPropertyCode, _buttonPropertyValue);

            // Lets the document react to the changed field before the action itself runs.
            if (_documentActionsListener != null) {
                _documentActionsListener.onDocumentConfigChanged();
            }
        }

        if (_customButtonActionListener != null) {
            _customButtonActionListener.buttonPressed(this);
        }

        // Hides the soft keyboard before acting; any exception thrown by an action is caught
        // below, which re-enables the button and shows the message as a long toast.
        try {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Synchronous actions notify the finished listener and re-enable the button inside
            // their case; login, registration, save and dialog-based actions re-enable it later
            // from their callbacks.
            switch (_buttonAction) {
                // Jumps relative to the current topic through gotoTopic, then asks for the
                // completion types to be refreshed because the visible topic changed.
                case GotoTopic:
                    gotoTopic();
                    if (_buttonActionListener != null) {
                        _buttonActionListener.documentCompletionTypesRefreshNeeded();
                    }
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // Runs exactly the same steps as GotoTopic.
                case GoToTopicWithBackButton:
                    gotoTopic();
                    if (_buttonActionListener != null) {
                        _buttonActionListener.documentCompletionTypesRefreshNeeded();
                    }
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // Moves one page; ViewPager clamps an index past either end, so on the last or
                // first page the pager stays put while completion is still reported.
                case GotoNextTopic:
                    _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                case GotoPreviousTopic:
                    _viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1);
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // Validates and reports errors; the jump and the finished callback happen only
                // when validation succeeds, but the button is re-enabled either way. Without a
                // button listener nothing is saved and the button is simply re-enabled.
                case SaveAndGotoTopic:
                    if (_buttonActionListener != null) {
                        _buttonActionListener.saveDocumentRequested(true, true, new validationDoneListener() {
                            @Override
                            public void validationDone(boolean validationSucceeded) {
                                if (validationSucceeded == true) gotoTopic();
                                if (_actionFinishedListener != null && validationSucceeded == true) {
                                    _actionFinishedListener.onFinished(_xlActionButton);
                                }
                                setEnabled(true);
                            }
                        });
                    } else {
                        setEnabled(true);
                    }
                    break;
                // gotoDocument does nothing when no folder document id is set, yet the finished
                // listener is still called.
                case GotoDocument:
                    gotoDocument();
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // Closes through the document listener, passing whether this is an external
                // button.
                case CloseDocument:
                    if (_documentActionsListener != null) {
                        _documentActionsListener.onDocumentClosed(_extButton);
                    }
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // The four login and registration branches leave the button disabled here; their
                // own callbacks or validation paths re-enable it.
                case LoginFacebook:
                    loginFacebook();
                    break;
                case LoginLinkedIn:
                    loginLinkedIn();
                    break;
                case LoginEmail:
                    loginEmail();
                    break;
                case RegisterEmail:
                    registerEmail();
                    break;
                // Opens the login fragment with the ShowBackButton flag, replacing the container
                // and adding the transaction to the back stack so that back returns to this
                // screen.
                case GotoLogin:
                    Bundle loginParams = new Bundle();
                    loginParams.putBoolean("ShowBackButton", true);
                    loginFragment loginFragment = new loginFragment();
                    loginFragment.setArguments(loginParams);
                    ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.container, loginFragment)
                            .addToBackStack("stack")
                            .commit();
                    setEnabled(true);
                    break;
                // Saves without validation but with error reporting; completion is reported only
                // when the callback gets a successful result.
                case SaveDocument:
                    if (_buttonActionListener != null) {
                        _buttonActionListener.saveDocumentRequested(false, true, new validationDoneListener() {
                            @Override
                            public void validationDone(boolean validationSucceeded) {
                                if (_actionFinishedListener != null && validationSucceeded == true) {
                                    _actionFinishedListener.onFinished(_xlActionButton);
                                }
                                setEnabled(true);
                            }
                        });
                    } else {
                        setEnabled(true);
                    }
                    break;
                // Both constants share this branch: validation on, error reporting off. The custom
                // "app." request is made inside the callback after the save, whether or not
                // validation succeeded, which is why the check after the switch skips these two
                // actions. This case itself calls no close method.
                case SaveAsyncAndCloseDocument:
                case SaveAndCloseDocument:
                    if (_buttonActionListener != null) {
                        _buttonActionListener.saveDocumentRequested(true, false, new validationDoneListener() {
                            @Override
                            public void validationDone(boolean validationSucceeded) {

                                if (_customButtonActionListener != null && _buttonPropertyCode.toLowerCase().startsWith("app.")) {
                                    _customButtonActionListener.customButtonActionRequest(_xlActionButton);
                                }

                                if (_actionFinishedListener != null && validationSucceeded == true) {
                                    _actionFinishedListener.onFinished(_xlActionButton);
                                }
                                setEnabled(true);
                            }
                        });
                    } else {
                        setEnabled(true);
                    }
                    break;
                // Same flow as SaveDocument, but with validation switched on.
                case ValidateAndSaveDocument:
                    if (_buttonActionListener != null) {
                        _buttonActionListener.saveDocumentRequested(true, true, new validationDoneListener() {
                            @Override
                            public void validationDone(boolean validationSucceeded) {
                                if (_actionFinishedListener != null && validationSucceeded == true) {
                                    _actionFinishedListener.onFinished(_xlActionButton);
                                }
                                setEnabled(true);
                            }
                        });
                    } else {
                        setEnabled(true);
                    }
                    break;
                // An empty URL only re-enables the button. The first $InsertProperty:key; marker
                // is resolved, the key running from after the 16-character marker to the next
                // semicolon. Example: a URL ending in "?u=$InsertProperty:UserId;" with user
                // property UserId set to 42 becomes "?u=42"; an unknown key is replaced by an
                // empty string.
                case GotoUrl:
                    if (!_url.isEmpty()) {
                        String url = _url;
                        String replacementText = "";

                        if (url.contains("$InsertProperty:")) {
                            String key = "";
                            int propertyStartIndex = url.indexOf("$InsertProperty:") + 16;
                            int propertyEndIndex = url.indexOf(";", propertyStartIndex);
                            // Without a closing semicolon indexOf returns -1, substring throws and
                            // key stays empty, so the replace below only removes a literal
                            // "$InsertProperty:;".
                            try {
                                key = url.substring(propertyStartIndex, propertyEndIndex);
                            } catch (Exception ex) {

                            }

                            if (!key.isEmpty() && propertyEndIndex > 1) {
                                // Exact, case-sensitive key match; the found value replaces every
                                // occurrence of this same marker.
                                for (Map.Entry<String, String> entry : _userProperties.entrySet()) {
                                    if (entry.getKey().equals(key)) {
                                        replacementText = entry.getValue().toString();
                                        break;
                                    }
                                }
                            }
                            url = url.replace("$InsertProperty:" + key + ";", replacementText);
                        }

                        // Hands the URL to whichever activity handles ACTION_VIEW; if none does,
                        // startActivity throws and the outer catch shows the error.
                        Intent urlActionIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        urlActionIntent.setData(Uri.parse(url));
                        getContext().startActivity(urlActionIntent);

                        if (_actionFinishedListener != null) {
                            _actionFinishedListener.onFinished(this);
                        }
                    }
                    setEnabled(true);
                    break;
                // The property value names the user property that holds the chat code, and the
                // chat code is sent under the button's property code, with ThreadBeginTime and
                // ThreadMaximumDuration added when present. A missing key opens nothing and skips
                // the finished callback.
                case GotoChat:
                    if (_userProperties.containsKey(_buttonPropertyValue)) {
                        String chatCode = _userProperties.get(_buttonPropertyValue);
                        ArrayList<XlDocumentPropertyValue> propertyValues = new ArrayList<XlDocumentPropertyValue>();
                        propertyValues.add(new XlDocumentPropertyValue(_buttonPropertyCode, chatCode));
                        if (_userProperties.containsKey("ThreadBeginTime")) {
                            propertyValues.add(new XlDocumentPropertyValue("ThreadBeginTime", _userProperties.get("ThreadBeginTime")));
                        }
                        if (_userProperties.containsKey("ThreadMaximumDuration")) {
                            propertyValues.add(new XlDocumentPropertyValue("ThreadMaximumDuration", _userProperties.get("ThreadMaximumDuration")));
                        }
                        Bundle args = new Bundle();
                        ChatFragment chatFragment = new ChatFragment();
                        args.putSerializable("PropertyValues", propertyValues);
                        chatFragment.setArguments(args);
                        ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(R.id.container, chatFragment)
                                .addToBackStack("stack")
                                .commit();

                        if (_actionFinishedListener != null) {
                            _actionFinishedListener.onFinished(this);
                        }
                    }
                    setEnabled(true);
                    break;
                // Asks for confirmation. OK resets the custom server settings, marks the logoff to
                // continue, deletes the cache and logs off through the map library manager, in
                // that order. Every way out of the dialog, cancelling included, re-enables the
                // button.
                case Logout:
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setMessage(R.string.confirm_logout);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            XlFinderApp.resetCustomServerSettings();
                            XlFinderApp.setContinueLogoff(true);
                            XlFinderApp.deleteCache(_context);
                            XlFinderApp.getMapLibraryManager().logOff();
                            setEnabled(true);
                        }
                    });
                    builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setEnabled(true);
                        }
                    });
                    builder.setOnCancelListener(dialog -> setEnabled(true));
                    builder.create().show();
                    break;
                // The two payment actions only report completion; this class starts no payment or
                // save for them.
                case PaymentAndSaveAndGotoTopic:
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                case PaymentAndSaveAndCloseDocument:
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // The button is re-enabled right away rather than after the dialog; the request
                // runs only if the user confirms, and without a connection a toast is shown
                // instead.
                case ResetPassword:
                    if (XlFinderApp.isOnline()) {
                        AlertDialog.Builder builderReset = new AlertDialog.Builder(getContext());
                        builderReset.setTitle(R.string.reset_password_dialog_title);
                        builderReset.setMessage(R.string.reset_password_dialog_text);
                        builderReset.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                resetPasswordRequest();
                            }
                        });
                        builderReset.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderReset.show();
                    } else {
                        Toast.makeText(getContext(), R.string.internet_required, Toast.LENGTH_SHORT).show();
                    }
                    setEnabled(true);
                    break;
                // resetProperties has no body in this class and can be overridden by subclasses.
                case ResetProperties:
                    resetProperties();
                    setEnabled(true);
                    break;
                // These activation actions only report completion; no activation happens here.
                case ActivateGPS:
                case ActivatePush:
                case ActivateTwitter:
                case ActivateBlueTooth:
                    if (_actionFinishedListener != null) {
                        _actionFinishedListener.onFinished(this);
                    }
                    setEnabled(true);
                    break;
                // MailTo, PhoneTo and AddToCalendar report completion themselves, and only once
                // they have started an activity.
                case MailTo:
                    MailTo();
                    setEnabled(true);
                    break;
                case PhoneTo:
                    PhoneTo();
                    setEnabled(true);
                    break;
                case AddToCalendar:
                    AddToCalendar();
                    setEnabled(true);
                    break;
            }
        } catch (Exception e) {
            setEnabled(true);
            Toast.makeText(_context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Runs after every action except the two save-and-close ones, even when the switch threw.
        // Asynchronous actions have only been started at this point, so the request may arrive
        // before their callback.
        if ((_buttonAction != ButtonAction.SaveAsyncAndCloseDocument &&
                _buttonAction != ButtonAction.SaveAndCloseDocument) &&
                (_customButtonActionListener != null && _buttonPropertyCode.toLowerCase().startsWith("app."))) {
            _customButtonActionListener.customButtonActionRequest(this);
        }
    }

    /**
     * Hook with no behaviour here; the ResetProperties action calls it and then re-enables the
     * button.
     */
    protected void resetProperties() {

    }

    /**
     * Opens a mail composer with the property value as its only recipient. The bare mailto: URI
     * limits ACTION_SENDTO to e-mail apps, and the address travels in EXTRA_EMAIL. If no app
     * handles it the exception is printed and completion is not reported.
     */
    protected void MailTo() {

        String[] addresses = new String[1];
        addresses[0] = _buttonPropertyValue;
        try {
            String uriString = "mailto:";
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uriString));
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            _context.startActivity(intent);
            if (_actionFinishedListener != null) {
                _actionFinishedListener.onFinished(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialer pre-filled with the trimmed property value; ACTION_DIAL does not place the
     * call. Failures are printed and skip the finished callback.
     */
    protected void PhoneTo(){
        String phoneNo = _buttonPropertyValue;
        try{
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + phoneNo.trim()));
            _context.startActivity(intent);
            if(_actionFinishedListener!=null){
                _actionFinishedListener.onFinished(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a calendar insert from three configuration values found by action code; when a code
     * occurs more than once, the last one in the map's iteration order wins. Nothing happens
     * unless both a start date and a title are present.
     */
    protected void AddToCalendar(){
        String startDateTemp = "";
        String endDateTemp = "";
        String title = "";

        for(ConfigurationValue configurationValue : _configurationValues.values()){
            switch(configurationValue.configurationActionCode) {
                case "CalendarItemStartDate":
                    startDateTemp = configurationValue.configurationFieldValue;
                    break;
                case "CalendarItemEndDate":
                    endDateTemp = configurationValue.configurationFieldValue;
                    break;
                case "CalendarItemTitle":
                    title = configurationValue.configurationFieldValue;
                    break;
            }
        }
        if(!startDateTemp.equals("") && !title.equals("")){
            // Dates must match year/month/day, a space, then hours:minutes:seconds:milliseconds in
            // 24-hour time.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS", new Locale("nl"));
            Date startParsedDate = null;
            Date endParsedDate = null;
            // A start date that fails to parse drops the item; if only the end date fails, the
            // start is already parsed and the event is created without an end time.
            try {
                startParsedDate = fmt.parse(startDateTemp);
                // An empty end date is allowed and is not parsed.
                if(StringUtils.isNotEmpty(endDateTemp)){
                    endParsedDate = fmt.parse(endDateTemp);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (startParsedDate != null) {
                // A timed, busy, private event; ACTION_INSERT opens the calendar app's edit screen
                // instead of saving the event directly.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setType("vnd.android.cursor.item/event")
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startParsedDate.getTime())
                        .putExtra(CalendarContract.Events.ALL_DAY, false)
                        .putExtra(CalendarContract.Events.TITLE, title)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                        .putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
                if(endParsedDate != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endParsedDate.getTime());
                }
                _context.startActivity(intent);
                if (_actionFinishedListener != null) {
                    _actionFinishedListener.onFinished(this);
                }
            }
        }
    }

    /**
     * Opens the folder document in a new document fragment and adds it to the back stack; with an
     * empty folder document id it does nothing.
     */
    protected void gotoDocument() {
        if (!_folderDocumentId.isEmpty()) {
            Bundle args = new Bundle();

            String folderDocumentObjectId = "";

            // When the property code contains FolderDocumentObjectId, the property value is a user
            // property key whose value selects an object in the folder; if the key is absent the
            // id stays empty and that argument is not set.
            if (_buttonPropertyCode.contains("FolderDocumentObjectId")) {
                for (Map.Entry<String, String> entry : _userProperties.entrySet()) {
                    if (entry.getKey().equals(_buttonPropertyValue)) {
                        folderDocumentObjectId = entry.getValue();
                    }
                }
            }

            args.putString("FolderDocumentId", _folderDocumentId);
            if (!folderDocumentObjectId.isEmpty()) {
                args.putString("FolderDocumentObjectId", folderDocumentObjectId);
            }
            XlDocumentFragment fragment = new XlDocumentFragment();
            fragment.setArguments(args);
            ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.container, fragment)
                    .addToBackStack("stack")
                    .commit();
        }
    }

    /**
     * Relative jump used by the GotoTopic actions. The digits after the sign index the adapter's
     * original topic list, and that topic's id is looked up in the current list. Both arithmetic
     * branches reduce to the current position plus or minus the found position. Example: value
     * "+3", original topic 3 at index 1 of the current list and current page 0 give newValue 2, so
     * the pager moves to 0 + 3 - 2 = 1.
     */
    protected void gotoTopic() {

        if (_buttonPropertyCode.toLowerCase().equals("count")) {
            String value = _buttonPropertyValue;
            // The first character is taken as the sign whatever it is, so the value must be
            // written like "+3" or "-1".
            int number = Integer.parseInt(value.substring(1, value.length()));
            XlDocumentUIManager.fragmentPagerAdapter fragmentAdapter = (XlDocumentUIManager.fragmentPagerAdapter) _viewPager.getAdapter();
            ArrayList<XlDocumentTopic> documentTopics = fragmentAdapter.getDocumentTopics();
            XlDocumentTopic originalTopic = fragmentAdapter.getOriginalDocumentTopics().get(number);
            String originalId = originalTopic.getId();
            int originalTopicPosition = 0;
            // If the id is not found, the position ends equal to the size of the current list.
            for (XlDocumentTopic item : documentTopics) {
                if (item.getId().equals(originalId)) break;
                originalTopicPosition += 1;
            }
            if (_buttonPropertyValue.substring(0, 1).equals("-")) {
                int newValue = number - originalTopicPosition;
                // Jumps without animation; the adapter must be an
                // XlDocumentUIManager.fragmentPagerAdapter or the cast above throws.
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() - number + newValue, false);
            } else {
                int newValue = number - originalTopicPosition;
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() + number - newValue, false);
            }
        }
    }

    /**
     * Facebook login through SimpleFacebook. The document listener's view is made visible while it
     * runs, the profile is fetched after login, and an XlUser with a Facebook association is
     * registered. The registration outcome arrives in onUserRegistrationFinished.
     */
    protected void loginFacebook() {

        XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
        if (documentActionsListener != null) {
            documentActionsListener.setViewVisibility(View.VISIBLE);
        }

        // Every method of this listener ends in setEnabled(true), so the button is usable again
        // after any login outcome.
        OnLoginListener onLoginListener = new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {

                // Requests a 200 by 200 normal picture along with id, first and last name and
                // e-mail.
                PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
                pictureAttributes.setHeight(200);
                pictureAttributes.setWidth(200);
                pictureAttributes.setType(PictureAttributes.PictureType.NORMAL);
                Profile.Properties properties = new Profile.Properties.Builder()
                        .add(Profile.Properties.ID)
                        .add(Profile.Properties.FIRST_NAME)
                        .add(Profile.Properties.LAST_NAME)
                        .add(Profile.Properties.PICTURE, pictureAttributes)
                        .add(Profile.Properties.EMAIL)
                        .build();

                _simpleFacebook.getProfile(properties, new OnProfileListener() {
                    @Override
                    public void onComplete(Profile response) {
                        super.onComplete(response);

                        XlUser xlUser = new XlUser(response.getId(),
                                response.getFirstName(),
                                response.getLastName(),
                                response.getEmail(),
                                response.getPicture(),
                                _userProperties,
                                UserAssociationType.FACEBOOK);
                        XlRegisterUser xlRegisterUser = new XlRegisterUser(getContext(), xlUser, _button, XlFinderApp.getMapLibraryManager());
                        // The profile id serves as the password; it is set before
                        // startRegistration so the registration sees it.
                        xlUser.setUserPassword(response.getId());
                        xlRegisterUser.startRegistration();

                        // Re-enables the button as soon as registration starts, not when it
                        // finishes.
                        setEnabled(true);
                    }
                });
            }

            @Override
            public void onCancel() {
                XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
                if (documentActionsListener != null) {
                    documentActionsListener.setViewVisibility(View.GONE);
                }
                setEnabled(true);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d("XL-INFO", "onException");
                if (_documentActionsListener != null) _documentActionsListener.setViewVisibility(View.GONE);
                setEnabled(true);
            }

            @Override
            public void onFail(String reason) {

                XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
                if (documentActionsListener != null) {
                    documentActionsListener.setViewVisibility(View.GONE);
                }

                setEnabled(true);
            }
        };

        // onLogin in the listener above runs only after a successful login, and only then is the
        // profile fetched.
        _simpleFacebook.login(onLoginListener);
    }

    /**
     * LinkedIn login: the session manager asks for the basic-profile and e-mail scopes, then the
     * profile is fetched through the API and an XlUser with a LinkedIn association is registered.
     */
    protected void loginLinkedIn() {

        LISessionManager.getInstance(getContext()).init((Activity) getContext(),
                Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {

                        XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
                        if (documentActionsListener != null) {
                            documentActionsListener.setViewVisibility(View.VISIBLE);
                        }

                        APIHelper apiHelper = APIHelper.getInstance(getContext());
                        // Requests id, e-mail address, first and last name and the original-size
                        // picture URLs.
                        apiHelper.getRequest(getContext(), "https://api.linkedin.com/v1/people/~:(id,email-address,first-name,last-name,picture-urls::(original))", new ApiListener() {

                            @Override
                            public void onApiSuccess(ApiResponse apiResponse) {
                                Log.d("XL-INFO", "onApiSuccess: " + apiResponse.toString());

                                // Only HTTP 200 continues; any other status, or a response without
                                // a required JSON field, is reported as a failed registration,
                                // which hides the view and shows the failure.
                                if (apiResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                    JSONObject responseData = apiResponse.getResponseDataAsJson();
                                    String pictureUrl = "";

                                    try {
                                        if (responseData.getJSONObject("pictureUrls").has("values")) {
                                            String pictureUrlArray = responseData.getJSONObject("pictureUrls").getString("values");
                                            // The values array arrives as JSON text; cutting two
                                            // characters from each end removes the brackets and
                                            // quotes, and removing backslashes undoes escaped
                                            // slashes. Example: ["a\/b.jpg"] becomes a/b.jpg.
                                            pictureUrl = pictureUrlArray.substring(2, pictureUrlArray.length()-2).replace("\\","");
                                        }

                                        XlUser xlUser = new XlUser(responseData.getString("id"),
                                                responseData.getString("firstName"),
                                                responseData.getString("lastName"),
                                                responseData.getString("emailAddress"),
                                                pictureUrl,
                                                _userProperties,
                                                UserAssociationType.LINKEDIN);
                                        XlRegisterUser xlRegisterUser = new XlRegisterUser(getContext(), xlUser, _button, XlFinderApp.getMapLibraryManager());
                                        xlUser.setUserPassword(responseData.getString("id"));
                                        xlRegisterUser.startRegistration();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onUserRegistrationFinished(false, null);
                                    }
                                } else {
                                    onUserRegistrationFinished(false, null);
                                }

                                setEnabled(true);
                            }

                            // An API error hides the view and re-enables the button without
                            // calling onUserRegistrationFinished.
                            @Override
                            public void onApiError(LIApiError liApiError) {
                                Log.d("XL-INFO", "onApiError: " + liApiError.toString());
                                XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
                                if (documentActionsListener != null) {
                                    documentActionsListener.setViewVisibility(View.GONE);
                                }
                                setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                        Log.d("XL-INFO", "onAuthError: " + error.toString());
                        XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
                        if (documentActionsListener != null) {
                            documentActionsListener.setViewVisibility(View.GONE);
                        }
                        setEnabled(true);
                    }
                }, true);
    }

    /**
     * Registers a new e-mail account from the form. The checks below run in order and each failure
     * overwrites the message, so an invalid e-mail wins over a mismatch, which wins over a short
     * password. Example: password "abc", confirmation "abd" and an invalid e-mail show only the
     * invalid e-mail message.
     */
    protected void registerEmail() {

        String errorMessage = "";
        String userPassword = "";
        String userPassword_confirm = "";
        String userEmailAddress = "";

        // String constraint 5 marks the e-mail address field, 10 a password field
        for (InputDocumentValue inputDocumentValue : _inputDocumentValues.values()) {
            // Only EditText inputs count; other input views with the same constraint are ignored.
            if (inputDocumentValue.getInputItem() instanceof EditText) {

                if (inputDocumentValue.getStringConstraint() == 5) {
                    userEmailAddress = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                } else if (inputDocumentValue.getStringConstraint() == 10) {
                    // The first non-empty password becomes the password and the next one the
                    // confirmation. The map's iteration order is not fixed, so which field fills
                    // which can vary, and since the two must match this does not change the
                    // result. An empty first password leaves userPassword empty, so the next field
                    // fills it again.
                    if (userPassword.isEmpty()) {
                        userPassword = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                    } else {
                        userPassword_confirm = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                    }
                }
            }
        }

        // Six characters is the minimum length; an empty password fails this check, and it also
        // fails the match check unless the confirmation is empty too.
        if (userPassword.length() < 6) {
            errorMessage = getResources().getString(R.string.password_too_short);
        }

        if (!userPassword.equals(userPassword_confirm)) {
            errorMessage = getResources().getString(R.string.password_do_not_match);
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(userEmailAddress).matches()) {
            errorMessage = getResources().getString(R.string.inputform_not_valid_email);
        }

        // Errors are shown in a dialog and nothing is sent.
        if (!errorMessage.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(errorMessage);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            setEnabled(true);
        } else {
            XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
            if (documentActionsListener != null) {
                documentActionsListener.setViewVisibility(View.VISIBLE);
            }
            // The e-mail doubles as the user identifier, and setRegisterNew(true) marks a new
            // account. The button is re-enabled before the result arrives in
            // onUserRegistrationFinished.
            XlUser xlUser = new XlUser(userEmailAddress,
                    "",
                    "",
                    userEmailAddress,
                    "",
                    _userProperties,
                    UserAssociationType.EMAILADDRESS);
            xlUser.setUserPassword(userPassword);
            xlUser.setRegisterNew(true);
            XlRegisterUser xlRegisterUser = new XlRegisterUser(getContext(), xlUser, _button, XlFinderApp.getMapLibraryManager());
            xlRegisterUser.startRegistration();

            setEnabled(true);
        }
    }

    /**
     * Logs in with e-mail and password, or with a user code when one is filled in. A password
     * shorter than six characters only re-enables the button, with no message.
     */
    protected void loginEmail() {
        String userPassword = "";
        String userEmailAddress = "";
        String userCode = "";

        // String constraint 5 marks the e-mail address, 10 the password and 15 the user code field
        for (InputDocumentValue inputDocumentValue : _inputDocumentValues.values()) {
            if (inputDocumentValue.getInputItem() instanceof EditText) {

                if (inputDocumentValue.getStringConstraint() == 5) {
                    userEmailAddress = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                } else if (inputDocumentValue.getStringConstraint() == 10) {
                    userPassword = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                } else if (inputDocumentValue.getStringConstraint() == 15) {
                    userCode = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                }
            }
        }

        if (userPassword.length() < 6) {
            setEnabled(true);
        } else {

            XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
            if (documentActionsListener != null) {
                documentActionsListener.setViewVisibility(View.VISIBLE);
            }

            // A user code takes precedence: it becomes the identifier and loginUser is called.
            // Otherwise the e-mail is the identifier and startRegistration runs without
            // setRegisterNew, unlike in registerEmail.
            if (!XlString.isNullOrEmpty(userCode)) {
                XlUser xlUser = new XlUser(userCode,
                        "",
                        "",
                        userEmailAddress,
                        "",
                        _userProperties,
                        UserAssociationType.EMAILADDRESS);
                xlUser.setUserPassword(userPassword);
                XlRegisterUser xlRegisterUser = new XlRegisterUser(getContext(), xlUser, _button, XlFinderApp.getMapLibraryManager());
                xlRegisterUser.setUserCode(userCode);
                xlRegisterUser.loginUser();
                setEnabled(true);
            } else {
                XlUser xlUser = new XlUser(userEmailAddress,
                        "",
                        "",
                        userEmailAddress,
                        "",
                        _userProperties,
                        UserAssociationType.EMAILADDRESS);
                xlUser.setUserPassword(userPassword);
                XlRegisterUser xlRegisterUser = new XlRegisterUser(getContext(), xlUser, _button, XlFinderApp.getMapLibraryManager());
                xlRegisterUser.startRegistration();
                setEnabled(true);
            }
        }
    }

    /**
     * Sets a fill colour and corner radius on the shared drawable and installs it. The colour int
     * is written as hex padded to at least six digits, so 255 becomes "#0000ff", while ints with
     * alpha bits give eight digits, which parseColor reads as ARGB. -1 selects a fully transparent
     * fill.
     */
    public void setBackground(Integer color, Integer cornerRadius) {
        if (color != -1) {
            String hexColor = StringUtils.leftPad(Integer.toHexString(color), 6, "0");
            _gradientDrawable.setColor(Color.parseColor("#" + hexColor));
        } else {
            _gradientDrawable.setColor(Color.parseColor("#00000000"));
        }
        // The radius is in pixels, as GradientDrawable expects.
        _gradientDrawable.setCornerRadius(cornerRadius);
        setBackground(_gradientDrawable);
    }

    public ButtonAction getButtonAction() {
        return _buttonAction;
    }

    /**
     * Login buttons get a fixed fill colour and white text. The colour goes into the shared
     * drawable, so a later setBackground(Integer, Integer) call replaces it.
     */
    public void setButtonAction(ButtonAction buttonAction) {
        _buttonAction = buttonAction;
        if (_buttonAction.equals(ButtonAction.LoginFacebook)) {
            _gradientDrawable.setColor(Color.parseColor("#3B5998"));
            setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (_buttonAction.equals(ButtonAction.LoginLinkedIn)) {
            _gradientDrawable.setColor(Color.parseColor("#007BB5"));
            setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Called by XlRegisterUser with the outcome of registration or login. Success closes the
     * document, not as an external button, and reports completion. Failure goes to the document
     * listener with the error message; without a listener, a generic login-failure dialog is shown
     * that ignores the message.
     */
    @Override
    public void onUserRegistrationFinished(boolean success, String errorMessage) {

        XlDocumentUIManager.DocumentActionsListener documentActionsListener = _documentActionsListener;
        if (documentActionsListener != null) {
            documentActionsListener.setViewVisibility(View.GONE);
        }

        if (success == true) {
            if (_documentActionsListener != null) {
                _documentActionsListener.onDocumentClosed(false);
            }
            if (_actionFinishedListener != null) {
                _actionFinishedListener.onFinished(this);
            }
        } else {

            if (_documentActionsListener != null) {
                _documentActionsListener.onUserRegistered(success, errorMessage);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getResources().getString(R.string.login_failure));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Requests a password reset for the e-mail in the form. With a valid address, three server
     * requests then run off the UI thread. They look up the user code, refuse the reset when the
     * user has a Facebook or LinkedIn association, and otherwise request a reset in plain-text
     * password mode.
     */
    protected void resetPasswordRequest() {
        String userEmailAddress = "";

        // String constraint 5 marks the e-mail address field
        for (InputDocumentValue inputDocumentValue : _inputDocumentValues.values()) {
            if (inputDocumentValue.getInputItem() instanceof EditText) {
                if (inputDocumentValue.getStringConstraint() == 5) {
                    userEmailAddress = ((EditText) inputDocumentValue.getInputItem()).getText().toString();
                }
            }
        }

        if (userEmailAddress.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(userEmailAddress).matches()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getResources().getString(R.string.inputform_not_valid_email));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // A local copy the anonymous task can capture.
            String finalUserEmailAddress = userEmailAddress;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    String userCode = "";

                    try {
                        ApplicationControl_CheckUserEMailAddressRequest request = new ApplicationControl_CheckUserEMailAddressRequest(XlFinderApp.getMapLibraryManager().getConnection());
                        request.setApplicationCode(XlFinderApp.getMapLibraryManager().getApplicationCode());
                        request.setUserEMailAddress(finalUserEmailAddress);

                        // A reply without a user code leaves userCode empty; server errors are
                        // printed and also leave it empty.
                        ApplicationControl_CheckUserEMailAddressReply reply = request.send();
                        if(reply.isNullUserCode() == false) {
                            userCode = reply.getUserCode();
                        }
                    } catch (XlException e) {
                        e.printStackTrace();
                    }

                    try {
                        ApplicationControl_ObtainUserAssociationsRequest request = new ApplicationControl_ObtainUserAssociationsRequest(XlFinderApp.getMapLibraryManager().getConnection());
                        request.setApplicationCode(XlFinderApp.getMapLibraryManager().getApplicationCode());
                        // Runs even with an empty user code; an exception here is printed and the
                        // association check is skipped.
                        request.setUserCode(userCode);

                        ApplicationControl_ObtainUserAssociationsReply reply = request.send();
                        // A single Facebook or LinkedIn association ends the task with false
                        // before any reset is sent.
                        for(ApplicationControl_ObtainUserAssociationsReply.UserAssociation userAssociation : reply.getUserAssociations()) {
                            if (userAssociation.getUserAssociationType().equals(UserAssociationType.FACEBOOK) ||
                                    userAssociation.getUserAssociationType().equals(UserAssociationType.LINKEDIN)) {
                                return false;
                            }
                        }
                    } catch (XlException e) {
                        e.printStackTrace();
                    }

                    // No reset is sent without a user code, and a failed reset request falls
                    // through to false.
                    if (!userCode.isEmpty()) {
                        try {
                            ApplicationControl_ResetUserPasswordRequest request = new ApplicationControl_ResetUserPasswordRequest(XlFinderApp.getMapLibraryManager().getConnection());
                            request.setUserCode(userCode);
                            request.setApplicationCode(XlFinderApp.getMapLibraryManager().getApplicationCode());
                            request.setUserPasswordMode(UserPasswordMode.PLAINTEXT);
                            request.send();

                            return true;

                        } catch (XlException xlException) {
                            xlException.printStackTrace();
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    if(result == true) {
                        if (_actionFinishedListener != null) {
                            _actionFinishedListener.onFinished(_xlActionButton);
                        }
                        Toast.makeText(getContext().getApplicationContext(), R.string.password_reset_requested, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext().getApplicationContext(), R.string.password_change_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns the map itself, not a copy, so changes made through it affect the button.
     */
    public HashMap<String, ConfigurationValue> getConfigurationValues() {
        return _configurationValues;
    }

    public String getButtonPropertyCode() {
        return _buttonPropertyCode;
    }

    public String getButtonPropertyValue() {
        return _buttonPropertyValue;
    }

    public String getFolderDocumentId() {
        return _folderDocumentId;
    }

    public XlDocumentObject getDocumentObject() {
        return _documentObject;
    }

    public void setDocumentObject(XlDocumentObject documentObject) {
        _documentObject = documentObject;
    }

    public void setExtButton(boolean extButton) {
        _extButton = extButton;
    }

    public HashMap<String, String> getUserProperties() {
        return _userProperties;
    }
}
