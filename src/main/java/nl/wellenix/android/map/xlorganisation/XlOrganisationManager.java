package nl.wellenix.android.map.xlorganisation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import nl.wellenix.TravelAlert.OrganisationControl_GetOrganisationReply;
import nl.wellenix.TravelAlert.OrganisationControl_GetOrganisationRequest;
import nl.wellenix.android.map.MapLibraryService;

/**
 * Reads the organisation from the server (OrganisationControl GetOrganisation) and hands it to the
 * registered XlOrganisationManagerListener.
 */
public class XlOrganisationManager {

	private String _applicationCode;
	private MapLibraryService _mapLibraryService;
	private XlOrganisationManagerListener _organisationManagerListener;

	public XlOrganisationManager(Context context, String applicationCode, MapLibraryService mapLibraryService) {
		_applicationCode = applicationCode;
		_mapLibraryService = mapLibraryService;
	}

	/**
	 * Keeps a single listener; an object that does not implement XlOrganisationManagerListener is
	 * rejected with a ClassCastException that names it.
	 */
	public void registerOrganisationListener(Object listener) {
		try {
			_organisationManagerListener = (XlOrganisationManagerListener) listener;
		} catch (ClassCastException e) {
			throw new ClassCastException(listener.toString() + " must implement XlOrganisationManagerListener");
		}
	}

	/**
	 * Reads the organisation with this code in the background; the listener gets it on the main
	 * thread, or null when the server does not know it or cannot be reached.
	 */
	public void readOrganisation(final String organisationCode) {
		new AsyncTask<Void, Void, XlOrganisation>() {
			@Override
			protected XlOrganisation doInBackground(Void... params) {
				try {
					OrganisationControl_GetOrganisationRequest request = new OrganisationControl_GetOrganisationRequest(_mapLibraryService.getConnection());
					request.setApplicationCode(_applicationCode);
					request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());
					request.setOrganisationCode(organisationCode);
					OrganisationControl_GetOrganisationReply reply = request.send();
					return new XlOrganisation(reply.getOrganisationCode(), reply.getOrganisationName());
				} catch (Exception e) {
					Log.d("XL-Exception", "Reading organisation " + organisationCode + " failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(XlOrganisation organisation) {
				if (_organisationManagerListener != null) {
					_organisationManagerListener.onOrganisationWithCodeReceived(organisation);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
