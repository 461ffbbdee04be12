/*
 * Answers account, device, organisation and geocoding requests against a shared StubData: handle()
 * joins service and operation into one key, builds a reply node named after the operation plus
 * "Reply", and returns null when no case matches that key. Errors surface as StubServer.Failure,
 * thrown from required(), user() and organisation() or from a case itself. Device links go into
 * data.devices (device code to user code) and push tokens into data.pushTokens through link(),
 * while uploads and generated passwords are kept in data.uploads and data.mails. Geocode keeps
 * places whose attribute values contain every address word, and Georesolve lists places under 25
 * km by haversine distance, nearest first.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import stubs.server.StubData.Node;
import stubs.server.StubData.User;
import stubs.server.StubServer.Failure;

/**
 * Stands in for the app's back-end, which cannot be had here: the ApplicationControl (accounts and devices),
 * OrganisationControl and GeocodingControl operations of the stand-in server.
 */
class StubAccounts
{
	private static final Random RANDOM = new Random();

	static Node handle(StubData data, String service, String operation, Node request)
	{
		Node reply = new Node(operation + "Reply");
		switch (service + "." + operation)
		{
			case "ApplicationControl.RegisterAnonymousUser":
			{
				User user = null;
				String token = request.value("UserAssociationToken");
				if (token != null)
					for (User candidate : data.users.values())
						for (String[] association : candidate.associations)
							if (token.equals(association[1]))
								user = candidate;
				if (user == null)
				{
					user = data.newUser();
					if (token != null)
						user.associations.add(new String[] { null, token });
				}
				link(data, request, user);
				return reply.add("UserCode", user.code);
			}
			case "ApplicationControl.LinkDevice":
				link(data, request, user(data, request));
				return reply;
			case "ApplicationControl.CheckUserEMailAddress":
			{
				User user = data.userByEMail(required(request, "UserEMailAddress"));
				return reply.add("UserCode", user == null ? null : user.code);
			}
			case "ApplicationControl.ActivateUser":
			{
				User user = user(data, request);
				if (user.password == null || !user.password.equals(request.get("UserPassword")))
					throw new Failure(403, "InvalidPassword", "The password is not correct.");
				for (Node property : request.items("Properties"))
					putSheetValue(user, property.get("PropertyCode"), property.get("PropertyValue"));
				link(data, request, user);
				return reply;
			}
			case "ApplicationControl.RegisterUser":
			{
				String eMailAddress = required(request, "UserEMailAddress");
				String password = required(request, "UserPassword");
				if (data.userByEMail(eMailAddress) != null)
					throw new Failure(409, "EMailAddressInUse", "An account with " + eMailAddress + " exists already.");
				User user = data.users.get(request.get("UserCode"));
				if (user == null || user.eMailAddress != null)
					user = data.newUser();
				user.eMailAddress = eMailAddress;
				user.password = password;
				user.givenName = request.value("UserGivenName") != null ? request.get("UserGivenName") : "";
				user.familyName = request.value("UserFamilyName") != null ? request.get("UserFamilyName") : "";
				user.associations.add(new String[] { "EMAILADDRESS", null });
				for (Node property : request.items("Properties"))
					putSheetValue(user, property.get("PropertyCode"), property.get("PropertyValue"));
				return reply.add("UserCode", user.code);
			}
			case "ApplicationControl.ResetUserPassword":
			{
				User user = user(data, request);
				if (user.eMailAddress == null)
					throw new Failure(400, "NoEMailAccount", "The user has no e-mail address to send a password to.");
				StringBuilder password = new StringBuilder();
				for (int i = 0; i < 8; i++)
					password.append("abcdefghkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(30)));
				user.password = password.toString();
				data.mails.add(new String[] { user.eMailAddress, "Your new password: " + user.password });
				System.out.println("Stand-in server mails " + user.eMailAddress + ": new password " + user.password);
				return reply;
			}
			case "ApplicationControl.ObtainUser":
			{
				User user = user(data, request);
				return reply.add("UserDisplayName", user.displayName()).add("UserEMailAddress", user.eMailAddress)
					.add("UserGivenName", user.givenName).add("UserFamilyName", user.familyName).add("UserPictureId", user.pictureId);
			}
			case "ApplicationControl.ObtainUserAssociations":
			{
				Node list = reply.add("UserAssociations");
				for (String[] association : user(data, request).associations)
					if (association[0] != null)
						list.add("UserAssociation").add("UserAssociationType", StubData.code("UserAssociationType", association[0]));
				return reply;
			}
			case "ApplicationControl.UnlinkDevice":
			{
				String device = required(request, "DeviceCode");
				if (data.devices.containsKey(device) && (request.value("UserCode") == null || data.devices.get(device).equals(request.get("UserCode"))))
					data.devices.remove(device);
				return reply;
			}
			case "ApplicationControl.UploadTraces":
			case "ApplicationControl.UploadLocations":
			{
				User user = user(data, request);
				for (Node item : request.items(operation.replace("Upload", "")))
					data.uploads.add(item.add("UserCode", user.code).add("DeviceCode", required(request, "DeviceCode")));
				return reply;
			}
			case "OrganisationControl.LinkDevice":
			{
				organisation(data, request);
				String device = required(request, "DeviceCode");
				if (request.value("UserCode") != null && data.users.containsKey(request.get("UserCode")))
					data.devices.put(device, request.get("UserCode"));
				return reply;
			}
			case "OrganisationControl.GetOrganisation":
			{
				Node organisation = organisation(data, request);
				return reply.add("OrganisationCode", organisation.attr("Code")).add("OrganisationName", organisation.attr("Name"))
					.add("OrganisationEMailAddress", organisation.attr("EMailAddress")).add("OrganisationPhoneNumber", organisation.attr("PhoneNumber"))
					.add("OrganisationRootFolderId", data.rootFolder.attr("Id"));
			}
			case "GeocodingControl.Geocode":
			{
				String[] words = required(request, "LocationAddress").toLowerCase(Locale.ROOT).split("[\\s,]+");
				Node list = reply.add("Locations");
				for (Node place : data.places)
				{
					String all = String.join(" ", place.attributes.values()).toLowerCase(Locale.ROOT);
					boolean found = true;
					for (String word : words)
						found &= all.contains(word);
					if (found)
						location(list, place);
				}
				return reply;
			}
			case "GeocodingControl.Georesolve":
			{
				double latitude = Double.parseDouble(required(request, "LocationLatitude"));
				double longitude = Double.parseDouble(required(request, "LocationLongitude"));
				List<Node> near = new ArrayList<>();
				for (Node place : data.places)
					if (distance(place, latitude, longitude) < 25)
						near.add(place);
				near.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
				Node list = reply.add("Locations");
				for (Node place : near)
					location(list, place);
				return reply;
			}
			default:
				return null;
		}
	}

	static String required(Node request, String field)
	{
		String value = request.value(field);
		if (value == null)
			throw new Failure(400, "MissingValue", field + " is required");
		return value;
	}

	private static User user(StubData data, Node request)
	{
		User user = data.users.get(required(request, "UserCode"));
		if (user == null)
			throw new Failure(404, "UserNotFound", "No user " + request.get("UserCode"));
		return user;
	}

	private static Node organisation(StubData data, Node request)
	{
		String code = request.value("OrganisationCode");
		if (code != null && !code.equalsIgnoreCase(data.organisation.attr("Code")))
			throw new Failure(404, "OrganisationNotFound", "No organisation " + code);
		return data.organisation;
	}

	private static void link(StubData data, Node request, User user)
	{
		data.devices.put(required(request, "DeviceCode"), user.code);
		if (request.value("DevicePushNotificationToken") != null)
			data.pushTokens.put(request.get("DeviceCode"), request.get("DevicePushNotificationToken"));
	}

	private static void putSheetValue(User user, String code, String value)
	{
		if (code != null && !code.isEmpty())
		{
			Node old = user.sheet.child(code);
			if (old != null)
				user.sheet.children.remove(old);
			user.sheet.add(code, value == null ? "" : value);
		}
	}

	private static void location(Node list, Node place)
	{
		String address = place.attr("Street") + " " + place.attr("HouseNumber") + ", " + place.attr("PostalCode") + " " + place.attr("City") + ", " + place.attr("Country");
		list.add("Location").add("LocationAddress", address).add("LocationLatitude", place.attr("Latitude")).add("LocationLongitude", place.attr("Longitude"));
	}

	/** Kilometres between the place and a point. */
	private static double distance(Node place, double latitude, double longitude)
	{
		double lat1 = Math.toRadians(Double.parseDouble(place.attr("Latitude")));
		double lat2 = Math.toRadians(latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(longitude - Double.parseDouble(place.attr("Longitude")));
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
