package nl.wellenix.android.xlfinder.app.xldocuments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import nl.wellenix.TravelAlert.UserAssociationType;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.MapUpdateHandler;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.xlfinder.BuildConfig;

/**
 * Registers and logs on an account user through the map library: a new e-mail account, a log-in by
 * e-mail address or user code, and a Facebook or LinkedIn user, who logs on with the service's id as
 * password and is registered first when the address is new. An account logs on from the Inactive
 * state, so a user that is logged on (the anonymous one) is logged off first; a failed log-in
 * logs the anonymous user on again. The result comes once, on the main thread, through
 * onUserRegistrationFinished; on success the device's push token is linked to the account.
 */
public class XlRegisterUser implements MapUpdateHandler {

    public interface UserRegistrationListener {
        void onUserRegistrationFinished(boolean success, String errorMessage);
    }

    public static class XlUser {
        private String _id;
        private String _firstName;
        private String _lastName;
        private String _emailAddress;
        private String _pictureUrl;
        private HashMap<String, String> _userProperties;
        private UserAssociationType _userAssociationType;
        private String _userPassword;
        private boolean _registerNew;

        /**
         * @param id the e-mail address or user code the account logs on with, or the id of a Facebook
         *           or LinkedIn user
         */
        public XlUser(String id, String firstName, String lastName, String emailAddress, String pictureUrl,
                      HashMap<String, String> userProperties, UserAssociationType userAssociationType) {
            _id = id;
            _firstName = firstName;
            _lastName = lastName;
            _emailAddress = emailAddress;
            _pictureUrl = pictureUrl;
            _userProperties = userProperties;
            _userAssociationType = userAssociationType;
        }

        public void setUserPassword(String userPassword) {
            _userPassword = userPassword;
        }

        public void setRegisterNew(boolean registerNew) {
            _registerNew = registerNew;
        }
    }

    private XlUser _xlUser;
    private UserRegistrationListener _listener;
    private MapLibraryManager _mapLibraryManager;
    private String _userCode;
    private boolean _loggingOff;
    private boolean _finished;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public XlRegisterUser(Context context, XlUser xlUser, UserRegistrationListener listener, MapLibraryManager mapLibraryManager) {
        _xlUser = xlUser;
        _listener = listener;
        _mapLibraryManager = mapLibraryManager;
    }

    public void setUserCode(String userCode) {
        _userCode = userCode;
    }

    /**
     * Registers a new account (setRegisterNew) and logs it on, logs an e-mail user on, or logs a
     * Facebook or LinkedIn user on, registering the address first when the server does not know it.
     */
    public void startRegistration() {
        _mapLibraryManager.registerUpdateHandler(this);

        if (_xlUser._registerNew) {
            registerUser();
        } else if (_xlUser._userAssociationType == UserAssociationType.EMAILADDRESS) {
            loginUser();
        } else {
            _mapLibraryManager.checkUserEmailAddress(_xlUser._emailAddress, null, new MapLibraryManager.CheckUserEmailAddressListener() {
                @Override
                public void onDidCheckUserEmailAddress(String userCode, XlException xlException) {
                    if (xlException != null) {
                        finished(false, xlException.getExceptionText());
                    } else if (userCode.isEmpty()) {
                        registerUser();
                    } else {
                        setUserCode(userCode);
                        loginUser();
                    }
                }
            });
        }
    }

    /**
     * Logs the account on with the user code, if one is set, else with the user's id.
     */
    public void loginUser() {
        _mapLibraryManager.registerUpdateHandler(this);

        if (_mapLibraryManager.getState() == MapLibraryState.Inactive) {
            logon();
        } else {
            _loggingOff = true;
            _mapLibraryManager.logOff(false);
        }
    }

    private void registerUser() {
        _mapLibraryManager.registerUser(_xlUser._emailAddress, _xlUser._firstName, _xlUser._lastName, _xlUser._userPassword,
                _xlUser._userProperties, new MapLibraryService.RegisterUserListener() {
                    @Override
                    public void onRegistered(final String userCode) {
                        _mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setUserCode(userCode);
                                loginUser();
                            }
                        });
                    }

                    @Override
                    public void onRegisterFailed(final String error) {
                        _mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finished(false, error);
                            }
                        });
                    }
                });
    }

    private void logon() {
        String accountCode = XlString.isNullOrEmpty(_userCode) ? _xlUser._id : _userCode;
        _mapLibraryManager.logonWithAccount(accountCode, _xlUser._emailAddress, _xlUser._userPassword, false, _xlUser._userProperties);
    }

    private void finished(boolean success, String errorMessage) {
        if (_finished) {
            return;
        }
        _finished = true;
        _mapLibraryManager.unregisterUpdateHandler(this);

        if (success) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful() && _mapLibraryManager.getMapLibService() != null) {
                        _mapLibraryManager.getMapLibService().updatePushNotificationToken(task.getResult().getToken());
                    }
                }
            });
        } else if (BuildConfig.StartwithAnonymousLogin && _mapLibraryManager.getState() == MapLibraryState.Inactive) {
            _mapLibraryManager.logonAnonymous();
        }

        if (_listener != null) {
            _listener.onUserRegistrationFinished(success, errorMessage);
        }
    }

    @Override
    public void onLibraryStarted() {
    }

    @Override
    public void onLogon() {
        finished(_mapLibraryManager.getState() == MapLibraryState.Account, null);
    }

    @Override
    public void onLogoff() {
        if (_loggingOff) {
            _loggingOff = false;
            logon();
        }
    }

    @Override
    public void onException(String message, Exception exception) {
        finished(false, exception != null && exception.getMessage() != null ? exception.getMessage() : message);
    }
}
