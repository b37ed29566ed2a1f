/*
 * Turns XML response bodies from the taxi server into model objects. Each public parse method
 * builds a DOM through the XMLParser and finds its root tag by name. It then reads child values
 * with xml.getValue and hands them to a model constructor. Single-object parsers use only the
 * first matching element and return null when there is none, while list and map parsers walk every
 * match in document order and return an empty collection when there are none. Numeric fields go
 * through Integer, Long or Double parsing, so a value that does not parse throws out of the method
 * unless that parser wraps it in a default. The static getCharacterDataFromElement helper pulls
 * raw text for address-like fields.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;

import com.selvovex.taxi.driver.lit.Adapters.PickCallObject;
import com.selvovex.taxi.driver.lit.Models.AirportObject;
import com.selvovex.taxi.driver.lit.Models.AppointmentInformObject;
import com.selvovex.taxi.driver.lit.Models.AppointmentObject;
import com.selvovex.taxi.driver.lit.Models.AssignedTripObject;
import com.selvovex.taxi.driver.lit.Models.ClaimedTripObject;
import com.selvovex.taxi.driver.lit.Models.DriverPenaltyObject;
import com.selvovex.taxi.driver.lit.Models.IncomingSosObject;
import com.selvovex.taxi.driver.lit.Models.MessageObject;
import com.selvovex.taxi.driver.lit.Models.MonthlyReportObject;
import com.selvovex.taxi.driver.lit.Models.OnlineMessagesObject;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;
import com.selvovex.taxi.driver.lit.Models.PortObject;
import com.selvovex.taxi.driver.lit.Models.PreRegistrationObject;
import com.selvovex.taxi.driver.lit.Models.PredefinedMessageObject;
import com.selvovex.taxi.driver.lit.Models.ResponseObject;
import com.selvovex.taxi.driver.lit.Models.StatusObject;
import com.selvovex.taxi.driver.lit.Models.TaxiCompanyPenaltiesObject;
import com.selvovex.taxi.driver.lit.Models.TimesPerCallObject;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.Models.ZonePositionObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one XMLParser and one MathHelperClass per instance. The collection fields below only
 * mirror the last result of their own parser and are not read by any other method here, so the
 * parse methods can be called in any order.
 */
public class ParsingFunctions {
	
	/**
	 * Kept only so the constructor can build the date helper; no parse method reads it directly.
	 */
	private Context mContext;
    private XMLParser xml;
	
    /**
     * Each list field is replaced by a fresh list at the start of its parser, so a list returned
     * earlier is never cleared or appended to by a later call. The field simply points at the
     * newest result, and after a parse exception it holds whatever items were added before the
     * failure.
     */
    private ArrayList<ZoneObject> mZones = new ArrayList<ZoneObject>();
    private ArrayList<ClaimedTripObject> mClaimedTrips = new ArrayList<ClaimedTripObject>();
	private ArrayList<TaxiCompanyPenaltiesObject> mTaxiPenalties = new ArrayList<TaxiCompanyPenaltiesObject>();
    private ArrayList<DriverPenaltyObject> mDriverPenalties = new ArrayList<DriverPenaltyObject>();
    private ArrayList<AppointmentObject> mAppointments = new ArrayList<AppointmentObject>();
    private ArrayList<PredefinedMessageObject> mPredefinedMessages = new ArrayList<PredefinedMessageObject>();
    private ArrayList<AssignedTripObject> mAssignedTrips = new ArrayList<AssignedTripObject>();
    private ArrayList<MonthlyReportObject> mMonthlyReport = new ArrayList<MonthlyReportObject>();
    
	
	/**
	 * Reassigned for every port in the outer loop of parsePortsResponse, so each map entry gets
	 * its own list instead of sharing one; mFlights plays the same role for airports.
	 */
	private ArrayList<PortObject> mBoats = new ArrayList<PortObject>();
	/**
	 * Keys are the port summary objects and values are the boats found under that port. Lookups by
	 * key depend on how PortObject defines equals and hashCode, since this is a plain HashMap.
	 */
	private HashMap<PortObject, ArrayList<PortObject>> mPorts = new HashMap<PortObject, ArrayList<PortObject>>();
	private ArrayList<AirportObject> mFlights = new ArrayList<AirportObject>();
	private HashMap<AirportObject, ArrayList<AirportObject>> mAirports = new HashMap<AirportObject, ArrayList<AirportObject>>();
	private MathHelperClass math;
	
	/**
	 * No parsing happens here; it only wires the XML parser and the date helper that parseMessage
	 * uses for formatting.
	 */
	public ParsingFunctions(Context context) {
		mContext = context;
		xml = new XMLParser();
		math = new MathHelperClass(mContext);
	}
	/** METHODS TO PARSE XML OBJECTS RETURNED FROM TAXI SERVER **/
	
	/* PARSE STATUS CHECK OBJECT FROM TAXI SERVER */
	public StatusObject parseStatusCheckTripInfoResponse(String responseBody) {
		// Returns null when the response has no status element. Otherwise it returns a
		// StatusObject whose call and zone parts stay null when their elements are missing.
		StatusObject statusObject = null;
		PlaceCallObject call = null;
		ZonePositionObject zonePosition = null;			
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		// Only the first status element is used. The zone and call elements below are searched
		// across the whole document, not only inside that element.
		NodeList nl = doc.getElementsByTagName(StatusObject.KEY_STATUS);
		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String deviceStatus = xml.getValue(e, StatusObject.KEY_DEVICE_STATUS);
			String driverStatus = xml.getValue(e, StatusObject.KEY_DRIVER_STATUS);
			String sosStatus = xml.getValue(e, StatusObject.KEY_SOS);
			NodeList zoneInfo = doc.getElementsByTagName(ZonePositionObject.KEY_ZONE_STATUS);
			DebugLogger.debug("Length of zone info element: " + zoneInfo.getLength());
			if(zoneInfo.getLength() > 0) {
				Element z = (Element) zoneInfo.item(0);
				String id = xml.getValue(z, ZonePositionObject.KEY_ZONE_ID_STATUS);
				String zoneName = xml.getValue(z, ZonePositionObject.KEY_ZONE_NAME_STATUS);
				// Once a zone element exists, latitude, longitude, range and order must all be
				// numeric. A blank or missing value makes parseDouble or parseInt throw, and the
				// whole status parse fails rather than returning a partial object.
				double zoneLat = Double.parseDouble(xml.getValue(z, ZonePositionObject.KEY_ZONE_LAT_STATUS));
				double zoneLng = Double.parseDouble(xml.getValue(z, ZonePositionObject.KEY_ZONE_LNG_STATUS));
				double zoneRange = Double.parseDouble(xml.getValue(z, ZonePositionObject.KEY_ZONE_RANGE_STATUS));
				int zoneOrder = Integer.parseInt(xml.getValue(z, ZonePositionObject.KEY_ZONE_POSITION_STATUS));
				// parseBoolean gives true only for the text true in any letter case; anything
				// else, including an empty or missing value, gives false.
				boolean strictBorders = Boolean.parseBoolean(xml.getValue(z, ZonePositionObject.KEY_ZONE_STRICT_STATUS));
				
				// Driver id and join time are passed as null here and the on-trip flag is fixed to
				// false, so callers must not expect those from a status response.
				zonePosition = new ZonePositionObject(id, null, zoneName, zoneLat, zoneLng, zoneRange, zoneOrder, null, strictBorders, false);
			}
			NodeList tripInfo = doc.getElementsByTagName(PlaceCallObject.KEY_CALL);
			DebugLogger.debug("Length of trip info element: " + tripInfo.getLength());
			if(tripInfo.getLength() > 0) {
				Element trip = (Element) tripInfo.item(0);
				String action = xml.getValue(trip, PlaceCallObject.KEY_ACTION);
				String id = xml.getValue(trip, PlaceCallObject.KEY_ID);
				int taxiCompanyId = Integer.parseInt(xml.getValue(trip, PlaceCallObject.KEY_TAXICOMPANY_ID));
				double lat = Double.parseDouble(xml.getValue(trip, PlaceCallObject.KEY_LAT));
				double lng = Double.parseDouble(xml.getValue(trip, PlaceCallObject.KEY_LNG));
				
				// The four text fields are looked up under the status element e and read with
				// getCharacterDataFromElement, which returns the first child's raw text. Each
				// field stays null when its tag is absent, and becomes an empty string when the
				// tag exists but its first child is not text.
				NodeList gaddressNode = e.getElementsByTagName(PlaceCallObject.KEY_GADDRESS);
				String gaddress = null;
				if(gaddressNode.getLength() > 0) {
					Element gaddressElement = (Element) gaddressNode.item(0);
					gaddress = getCharacterDataFromElement(gaddressElement);
					DebugLogger.debug("Value for gaddress is: " + gaddress);
				}
				
				NodeList addressNode = e.getElementsByTagName(PlaceCallObject.KEY_ADDRESS);
				String address = null;
				if(addressNode.getLength() > 0) {
					Element addressElement = (Element) addressNode.item(0);
				    address = getCharacterDataFromElement(addressElement);
				    DebugLogger.debug("Value for address is: " + address);
				}				
				
				NodeList destinationNode = e.getElementsByTagName(PlaceCallObject.KEY_DESTINATION);
				String destination = null;
				if(destinationNode.getLength() > 0) {
				    Element destinationElement = (Element) destinationNode.item(0);
				    destination = getCharacterDataFromElement(destinationElement);
				    DebugLogger.debug("Value for destination is: " + destination);
				}
				
				NodeList specialNode = e.getElementsByTagName(PlaceCallObject.KEY_SPECIAl);
				String special = null;
				if(specialNode.getLength() > 0) {
					Element specialElement = (Element) specialNode.item(0);
					special = getCharacterDataFromElement(specialElement);
				    DebugLogger.debug("Value for special is: " + special);
				}	
				
				String regtime = xml.getValue(trip, PlaceCallObject.KEY_REGTIME);
				String status = xml.getValue(trip, PlaceCallObject.KEY_STATUS);
				String mobile = xml.getValue(trip, PlaceCallObject.KEY_MOBILE);
				// Fare, bidding time and wait time have no fallback here, unlike
				// parseAssignedCall, so each must hold a number or the method throws.
				double fare = Double.parseDouble(xml.getValue(trip, PlaceCallObject.KEY_FARE));
				String paymentType = xml.getValue(trip, PlaceCallObject.KEY_PAYMENT_TYPE);
				int clearBiddingTime = Integer.parseInt(xml.getValue(trip, PlaceCallObject.KEY_CLEAR_BIDDING_TIME));
		    	int requestWaitTime = Integer.parseInt(xml.getValue(trip, PlaceCallObject.KEY_REQUEST_WAIT_TIME));
		    	boolean showTimer = Boolean.parseBoolean(xml.getValue(trip, PlaceCallObject.KEY_SHOW_CALL_TIMER));
		    	String callTypeId = xml.getValue(trip, PlaceCallObject.KEY_CALL_TYPE_NAME);
				call = new PlaceCallObject(null, action, id, taxiCompanyId, lat, lng, gaddress, address, regtime, 
						special, status, destination, mobile, fare, paymentType, clearBiddingTime, requestWaitTime, showTimer, callTypeId);												
			}
			
			// Device, driver and SOS status are passed on as raw strings with no validation or
			// mapping.
			statusObject = new StatusObject(deviceStatus, driverStatus, sosStatus, call, zonePosition);			
		}
		return statusObject;
	}
	
	/* PARSE ZONE OBJECT LIST FROM TAXI SERVER */
	public ArrayList<ZoneObject> parseListZoneResponse(String responseBody) {
		// Each zone element becomes one ZoneObject in document order. A response with no zone
		// elements gives an empty list.
		mZones = new ArrayList<ZoneObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(ZoneObject.KEY_ZONE);
		
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String zoneId = xml.getValue(e, ZoneObject.KEY_ZONE_ID);
			String companyId = xml.getValue(e, ZoneObject.KEY_COMPANY_ID);
			String zoneName = xml.getValue(e, ZoneObject.KEY_ZONE_NAME);
			// Every numeric field is required for every zone. One bad value throws, no list is
			// returned, and mZones is left holding only the zones parsed before it.
			double zoneLat = Double.parseDouble(xml.getValue(e, ZoneObject.KEY_ZONE_LAT));
			double zoneLong = Double.parseDouble(xml.getValue(e, ZoneObject.KEY_ZONE_LONG));
			
			double zoneRange = Double.parseDouble(xml.getValue(e, ZoneObject.KEY_ZONE_RANGE));
			int zoneDrivers = Integer.parseInt(xml.getValue(e, ZoneObject.KEY_ZONE_DRIVERS));
			// Zone points stay one raw string; splitting them into coordinates is left to whatever
			// consumes the ZoneObject.
			String zonePoints = xml.getValue(e, ZoneObject.KEY_ZONE_POINTS);
			boolean strictBorders = Boolean.parseBoolean(xml.getValue(e, ZoneObject.KEY_STRICT_BORDERS));
			boolean kickDriver = Boolean.parseBoolean(xml.getValue(e, ZoneObject.KEY_KICK_DRIVER_UNAVAILABLE));
			boolean offlineEviction = Boolean.parseBoolean(xml.getValue(e, ZoneObject.KEY_ZONE_OFFLINE_EVICTION));
			int ridesLast = Integer.parseInt(xml.getValue(e, ZoneObject.KEY_ZONE_RIDES_LAST_HOUR));
			String zoneJoinTime = xml.getValue(e, ZoneObject.KEY_ZONE_JOIN_TIME);
			ZoneObject model = new ZoneObject(zoneId, companyId, zoneName, zoneLat, zoneLong, zoneRange, zoneDrivers, 
					zonePoints, strictBorders, kickDriver, offlineEviction, ridesLast, zoneJoinTime);
			
			mZones.add(model);
		}
		return mZones;
	}
	
	/* PARSE CLAIMED TRIP MODEL OBJECT FROM TAXI SERVER */
	public ArrayList<ClaimedTripObject> parseListClaimedTrips(String responseBody) {
		// Same pattern as the zone list. Latitude and longitude are the only fields that must
		// parse; hail time, address, short name and special needs are kept as given.
		mClaimedTrips = new ArrayList<ClaimedTripObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(ClaimedTripObject.KEY_CLAIMED_TRIP);
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String tripId = xml.getValue(e, ClaimedTripObject.KEY_TRIP_ID);
			String hailTime = xml.getValue(e, ClaimedTripObject.KEY_HAIL_TIME);
			String pickupAddress = xml.getValue(e, ClaimedTripObject.KEY_PICKUP_ADDRESS);
			String shortName = xml.getValue(e, ClaimedTripObject.KEY_SHORT_NAME);
			double latitude = Double.parseDouble(xml.getValue(e, ClaimedTripObject.KEY_LATITUDE));
			double longtitude = Double.parseDouble(xml.getValue(e, ClaimedTripObject.KEY_LONGTITUDE));
			String specialNeeds = xml.getValue(e, ClaimedTripObject.KEY_SPECIAL_NEEDS);
			
			ClaimedTripObject claimedTrip = new ClaimedTripObject(tripId, hailTime, pickupAddress, shortName, latitude, longtitude, specialNeeds);			
			mClaimedTrips.add(claimedTrip);
		}
		return mClaimedTrips;		
	}
	
	/* PARSE PLACE CALL MODEL OBJECT FROM TAXI SERVER */	
	public PlaceCallObject parsePlaceCallAction(String responseBody) {
		// Reads only the action and id of the first call element and builds the two-argument
		// PlaceCallObject. It returns null when there is no call element.
		PlaceCallObject call = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(PlaceCallObject.KEY_CALL);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			
			String action = xml.getValue(e, PlaceCallObject.KEY_ACTION);
			String id = xml.getValue(e, PlaceCallObject.KEY_ID);
			call = new PlaceCallObject(action, id);
		}
		
		return call;
	}
	
	/**
	 * Static, so it needs no instance. A null element throws NullPointerException at
	 * getFirstChild, so callers that take item(0) without checking must be sure the tag exists.
	 */
	public static String getCharacterDataFromElement(Element e) {
		 Node child = e.getFirstChild();
		 // Text nodes, CDATA sections and comments all implement CharacterData, so any of them as
		 // the first child is returned as is. An element child or an empty element gives an empty
		 // string. Only the first child is read: for <address>Main<b/>St</address> the result is
		 // Main.
		 if (child instanceof CharacterData) {
			 CharacterData cd = (CharacterData) child;
		     return cd.getData();
		 }
		 return "";
	 }

	/**
	 * Parses the fuller place-call message: the first place-call element with its distance, the
	 * same call fields the status parser reads, and a list of times-per-call entries. It returns
	 * null when the element is missing.
	 */
	public PlaceCallObject parsePlaseCall(String responseBody) {
		PlaceCallObject call = null;
		
		Document doc = xml.getDomElement(responseBody);
		NodeList nl = doc.getElementsByTagName(PlaceCallObject.KEY_PLACE_CALL);
		
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			// Distance is required and must be numeric, like the coordinates, company id and fare
			// below.
			double distance = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_DISTANCE));
			String action = xml.getValue(e, PlaceCallObject.KEY_ACTION);
			String id = xml.getValue(e, PlaceCallObject.KEY_ID);
			int taxiCompanyId = Integer.parseInt(xml.getValue(e, PlaceCallObject.KEY_TAXICOMPANY_ID));
			double lat = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_LAT));
			double lng = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_LNG));
			
			// Here the text lookups are scoped to the place-call element itself, and each optional
			// field stays null when its tag is absent.
			NodeList gaddressNode = e.getElementsByTagName(PlaceCallObject.KEY_GADDRESS);
			String gaddress = null;
			if(gaddressNode.getLength() > 0) {
				Element gaddressElement = (Element) gaddressNode.item(0);
				gaddress = getCharacterDataFromElement(gaddressElement);
				DebugLogger.debug("Value for gaddress is: " + gaddress);
			}
			
			NodeList addressNode = e.getElementsByTagName(PlaceCallObject.KEY_ADDRESS);
			String address = null;
			if(addressNode.getLength() > 0) {
				Element addressElement = (Element) addressNode.item(0);
			    address = getCharacterDataFromElement(addressElement);
			    DebugLogger.debug("Value for address is: " + address);
			}
			
			NodeList destinationNode = e.getElementsByTagName(PlaceCallObject.KEY_DESTINATION);
			String destination = null;
			if(destinationNode.getLength() > 0) {
			    Element destinationElement = (Element) destinationNode.item(0);
			    destination = getCharacterDataFromElement(destinationElement);
			    DebugLogger.debug("Value for destination is: " + destination);
			}
			
			NodeList specialNode = e.getElementsByTagName(PlaceCallObject.KEY_SPECIAl);
			String special = null;
			if(specialNode.getLength() > 0) {
				Element specialElement = (Element) specialNode.item(0);
				special = getCharacterDataFromElement(specialElement);
			    DebugLogger.debug("Value for special is: " + special);
			}			
			
			String regtime = xml.getValue(e, PlaceCallObject.KEY_REGTIME);
			String status = xml.getValue(e, PlaceCallObject.KEY_STATUS);
			String mobile = xml.getValue(e, PlaceCallObject.KEY_MOBILE);
			double fare = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_FARE));
			String paymentType = xml.getValue(e, PlaceCallObject.KEY_PAYMENT_TYPE);
			int clearBiddingTime = Integer.parseInt(xml.getValue(e, PlaceCallObject.KEY_CLEAR_BIDDING_TIME));
	    	int requestWaitTime = Integer.parseInt(xml.getValue(e, PlaceCallObject.KEY_REQUEST_WAIT_TIME));
	    	boolean showTimer = Boolean.parseBoolean(xml.getValue(e, PlaceCallObject.KEY_SHOW_CALL_TIMER));
	    	String callTypeId = xml.getValue(e, PlaceCallObject.KEY_CALL_TYPE_NAME);
			
	    	// Parse times per call data
			ArrayList<TimesPerCallObject> mData = new ArrayList<TimesPerCallObject>();
			// Times-per-call entries are collected from any depth under this element, in document
			// order. If there are none, the list is empty but still passed to the constructor,
			// never null.
			NodeList mList = e.getElementsByTagName(TimesPerCallObject.KEY_TIMES_PER_CALL);
			
	    	
	    	DebugLogger.debug("Times pes call size is: " + mList.getLength());
	    	
	    	for(int i = 0; i < mList.getLength(); i ++){
	    		Element timesPerCall = (Element) mList.item(i);
	    		
	    		// Times per call info values, 0 when a value is empty
	    		int callId = 0, callType = 0, description = 0, pickUp = 0;
	    		// The blank check trims the value, but parseInt gets the value untrimmed. So a
	    		// non-blank value must have no surrounding spaces: 7 gives 7, a run of spaces
	    		// gives 0, and 7 with a leading space passes the check and then throws
	    		// NumberFormatException.
	    		if(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_ID).trim().length() > 0)
	    			callId = Integer.parseInt(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_ID));
	    		if(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_TYPE).trim().length() > 0)
	    			callType = Integer.parseInt(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_TYPE));
	    		if(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_DESCRIPTION).trim().length() > 0)
	    			description = Integer.parseInt(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_DESCRIPTION));
	    		if(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_PICK).trim().length() > 0)
	    			pickUp = Integer.parseInt(xml.getValue(timesPerCall, TimesPerCallObject.KEY_TIMES_PER_CALL_PICK));
	    		
				TimesPerCallObject object = new TimesPerCallObject(callId, callType, description, pickUp);
				mData.add(object);
	    	}
	    	
			// This constructor variant takes the parsed distance first and the times-per-call list
			// last.
			call = new PlaceCallObject(distance, action, id, taxiCompanyId, lat, lng, gaddress, address, regtime, special, status, 
					destination, mobile, fare, paymentType, clearBiddingTime, requestWaitTime, showTimer, callTypeId, mData);			
		}
		
		return call;
	}	
	
	/* PARSE PLACE CALL MODEL OBJECT FOR ASSIGNED JOBS FROM TAXI SERVER */
	public PlaceCallObject parseAssignedCall(String responseBody){		
		// A more forgiving variant for assigned jobs. Company id falls back to 1, while
		// coordinates and both timing values fall back to 0. Fare has no fallback and still must
		// parse.
		PlaceCallObject call = null;
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(PlaceCallObject.KEY_CALL);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			
			String action = xml.getValue(e, PlaceCallObject.KEY_ACTION);
			String id = xml.getValue(e, PlaceCallObject.KEY_ID);
			int taxiCompanyId = 1;
			
			// Example: an empty company-id tag leaves 1 and a value of 4 gives 4. Non-blank text
			// that is not a number still throws, because this line is not inside a try block.
			if(xml.getValue(e, PlaceCallObject.KEY_TAXICOMPANY_ID).trim().length() > 0){
					taxiCompanyId = Integer.parseInt(xml.getValue(e, PlaceCallObject.KEY_TAXICOMPANY_ID));
			}
			
			double lat = 0, lng = 0;
			// Both coordinates share one try block. If latitude parses and longitude does not,
			// latitude keeps its parsed value, longitude stays 0, and the exception is only
			// printed to the stack trace.
			try{
				lat = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_LAT));
				lng = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_LNG));
			} catch(Exception er){
				er.printStackTrace();
			}
			
			
			NodeList gaddressNode = e.getElementsByTagName(PlaceCallObject.KEY_GADDRESS);
			String gaddress = null;
			if(gaddressNode.getLength() > 0) {
				Element gaddressElement = (Element) gaddressNode.item(0);
				gaddress = getCharacterDataFromElement(gaddressElement);
				DebugLogger.debug("Value for gaddress is: " + gaddress);
			}
			
			NodeList addressNode = e.getElementsByTagName(PlaceCallObject.KEY_ADDRESS);
			String address = null;
			if(addressNode.getLength() > 0) {
				Element addressElement = (Element) addressNode.item(0);
			    address = getCharacterDataFromElement(addressElement);
			    DebugLogger.debug("Value for address is: " + address);
			}
			
			NodeList destinationNode = e.getElementsByTagName(PlaceCallObject.KEY_DESTINATION);
			String destination = null;
			if(destinationNode.getLength() > 0) {
			    Element destinationElement = (Element) destinationNode.item(0);
			    destination = getCharacterDataFromElement(destinationElement);
			    DebugLogger.debug("Value for destination is: " + destination);
			}
			
			NodeList specialNode = e.getElementsByTagName(PlaceCallObject.KEY_SPECIAl);
			String special = null;
			if(specialNode.getLength() > 0) {
				Element specialElement = (Element) specialNode.item(0);
				special = getCharacterDataFromElement(specialElement);
			    DebugLogger.debug("Value for special is: " + special);
			}			
			
			String regtime = xml.getValue(e, PlaceCallObject.KEY_REGTIME);
			String status = xml.getValue(e, PlaceCallObject.KEY_STATUS);
			String mobile = xml.getValue(e, PlaceCallObject.KEY_MOBILE);
			// Unguarded, unlike the neighbouring fields, so a blank or non-numeric fare throws out
			// of the whole method.
			double fare = Double.parseDouble(xml.getValue(e, PlaceCallObject.KEY_FARE));
			String paymentType = xml.getValue(e, PlaceCallObject.KEY_PAYMENT_TYPE);
			int clearBiddingTime = 0;
			// Any exception from reading or parsing, whether from a missing or a non-numeric
			// value, silently leaves the bidding time at 0; the wait time below works the same
			// way.
			try{
				clearBiddingTime = Integer.parseInt(xml.getValue(e, PlaceCallObject.KEY_CLEAR_BIDDING_TIME));
			} catch(Exception ex){
				
			}
			int requestWaitTime = 0;
	    	try{
	    		requestWaitTime = Integer.parseInt(xml.getValue(e, PlaceCallObject.KEY_REQUEST_WAIT_TIME));
	    	} catch (Exception ex){}
	    	
	    	boolean showTimer = Boolean.parseBoolean(xml.getValue(e, PlaceCallObject.KEY_SHOW_CALL_TIMER));
	    	String callTypeId = xml.getValue(e, PlaceCallObject.KEY_CALL_TYPE_NAME);
			
	    	// This uses the overload without the leading argument that the status parser passes as
	    	// null, and it includes no times-per-call list.
	    	call = new PlaceCallObject(action, id, taxiCompanyId, lat, lng, gaddress, address, regtime, 
					special, status, destination, mobile, fare, paymentType, clearBiddingTime, requestWaitTime, showTimer, callTypeId);
		}
		return call;
	}
	
	/**
	 * Produces the same two-field PlaceCallObject as parsePlaceCallAction from the first call
	 * element. Reading id before action has no effect on the result.
	 */
	public PlaceCallObject parseRemoveCall(String responseBody) {
		PlaceCallObject call = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(PlaceCallObject.KEY_CALL);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String id = xml.getValue(e, PlaceCallObject.KEY_ID);
			String action = xml.getValue(e, PlaceCallObject.KEY_ACTION);
						
			call = new PlaceCallObject(action, id);
		}
		
		return call;
	}	
	
	/**
	 * Only the coordinates must parse; device id, name, plate, time and status are all kept as
	 * plain strings.
	 */
	public IncomingSosObject parseIncomingSos(String responseBody) {
		IncomingSosObject sos = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(IncomingSosObject.KEY_SOS);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String deviceId = xml.getValue(e, IncomingSosObject.KEY_SOS_DEVICE_ID);
			String name = xml.getValue(e, IncomingSosObject.KEY_SOS_NAME);
			String plateno = xml.getValue(e, IncomingSosObject.KEY_SOS_PLATENO);
			String time = xml.getValue(e, IncomingSosObject.KEY_SOS_TIME);
			double lat = Double.parseDouble(xml.getValue(e, IncomingSosObject.KEY_SOS_LAT));
			double lng = Double.parseDouble(xml.getValue(e, IncomingSosObject.KEY_SOS_LNG));
			String status = xml.getValue(e, IncomingSosObject.KEY_SOS_STATUS);
			
			sos = new IncomingSosObject(deviceId, name, plateno, time, lat, lng, status);
		}
		
		return sos;
	}
	
	public MessageObject parseMessage(String responseBody) {
		MessageObject message = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(MessageObject.KEY_MESSAGE);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String messageId = xml.getValue(e, MessageObject.KEY_MESSAGE_ID);
			// The message time is parsed as a long and formatted by MathHelperClass with the
			// pattern yyyy-MM-dd HH:mm:ss. A blank or non-numeric value throws
			// NumberFormatException before any object is built.
			String messageTime = math.getDate(Long.parseLong(xml.getValue(e, MessageObject.KEY_MESSAGE_TIME)), "yyyy-MM-dd HH:mm:ss");
			String messageText = xml.getValue(e, MessageObject.KEY_MESSAGE_TEXT);
			String messageRecipient = xml.getValue(e, MessageObject.KEY_MESSAGE_RECIPIENT);
			String messageStatus = xml.getValue(e, MessageObject.KEY_MESSAGE_STATUS);
			
			// The leading empty string and the trailing 0 are fixed values, not read from the
			// response.
			message = new MessageObject("", messageId, messageTime, messageText, messageRecipient, messageStatus, 0);
		}
		
		return message;
	}
	
	public ResponseObject parseResponse(String responseBody) {
		ResponseObject response = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(ResponseObject.KEY_RESPONSE);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			// Success is true only when the value reads true in any letter case; a missing or
			// misspelled value counts as failure.
			boolean isSuccess = Boolean.parseBoolean(xml.getValue(e, ResponseObject.KEY_SUCCESS));
			String message = xml.getValue(e, ResponseObject.KEY_MESSAGE);
			String action = xml.getValue(e, ResponseObject.KEY_ACTION);
			String backend = xml.getValue(e, ResponseObject.KEY_BACKEND);
			
			response = new ResponseObject(isSuccess, message, action, backend);
		}
		
		return response;
	}


	/**
	 * One TaxiCompanyPenaltiesObject is built per penalty element, in document order, and an empty
	 * response gives an empty list.
	 */
	public ArrayList<TaxiCompanyPenaltiesObject> parseTaxiCompanyPenalties(String responseBody) {
		mTaxiPenalties = new ArrayList<TaxiCompanyPenaltiesObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(TaxiCompanyPenaltiesObject.KEY_PENALTY);
		
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String penaltyId = xml.getValue(e, TaxiCompanyPenaltiesObject.KEY_PENALTY_ID);
			// item(0) is null when a penalty has no name element, and getCharacterDataFromElement
			// then throws NullPointerException, so every penalty must carry a name.
			Element penaltyElement = (Element) e.getElementsByTagName(TaxiCompanyPenaltiesObject.KEY_PENALTY_NAME).item(0);
		    // Strips literal CDATA marker text if it shows up inside the name. A real CDATA
		    // section as first child already comes back from getData without its markers.
		    String penaltyName = getCharacterDataFromElement(penaltyElement).replace("<![CDATA[", "").replace("]]>", ""); // Remove CDATA from info
			
			// Minutes stay a string; nothing here checks that they are numeric.
			String penaltyMinutes = xml.getValue(e, TaxiCompanyPenaltiesObject.KEY_PENALTY_MINUTES);			
			TaxiCompanyPenaltiesObject taxiPenalty = new TaxiCompanyPenaltiesObject(penaltyId, penaltyName, penaltyMinutes);
			
			mTaxiPenalties.add(taxiPenalty);
		}
		return mTaxiPenalties;
	}
	
	/**
	 * Ids, start and end are kept as raw strings; no date parsing, validation or ordering is done.
	 */
	public ArrayList<DriverPenaltyObject> parseDriverPenalties(String responseBody) {
		mDriverPenalties = new ArrayList<DriverPenaltyObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(DriverPenaltyObject.KEY_DRIVER_PENALTY);
		
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String driverPenaltyId = xml.getValue(e, DriverPenaltyObject.KEY_DRIVER_PENALTY_ID);
			String penaltyId = xml.getValue(e, DriverPenaltyObject.KEY_PENALTY_ID);
			String penaltyStart = xml.getValue(e, DriverPenaltyObject.KEY_PENALTY_START);
			String penaltyEnd = xml.getValue(e, DriverPenaltyObject.KEY_PENALTY_END);
			
			DriverPenaltyObject driverPenalty = new DriverPenaltyObject(driverPenaltyId, penaltyId, penaltyStart, penaltyEnd);
			mDriverPenalties.add(driverPenalty);
		}
		return mDriverPenalties;
	}
	
	public AppointmentObject parseAppointment(String responseBody) {
		AppointmentObject appointment = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String id = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_ID);
			double lat = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_LAT));
			double lng = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_LNG));
			
			NodeList addressNode = e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_ADDRESS);
			// Address, destination and special elements are required. There is no length check
			// before item(0), so a missing one leads to a NullPointerException in
			// getCharacterDataFromElement.
			Element addressElement = (Element) addressNode.item(0);
		    String address = getCharacterDataFromElement(addressElement);
		    DebugLogger.debug("Value for address is: " + address);
			
			NodeList destinationNode = e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_DESTINATION);
			Element destinationElement = (Element) destinationNode.item(0);
		    String destination = getCharacterDataFromElement(destinationElement);
		    DebugLogger.debug("Value for gaddress is: " + destination);
		    
			// The date comes from the plain date key, while parseAppointmentsList reads the
			// request-datetime key instead.
			String reqdate = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_DATE);
			
			Element specialElement = (Element) e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_SPECIAL).item(0);
			String special = getCharacterDataFromElement(specialElement);
		    DebugLogger.debug("Value for special is: " + special);
		   
			
			String name = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_NAME);
			String surname = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_SURNAME);
			String paymentType = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PAYMENT_TYPE);
			
			appointment = new AppointmentObject(id, lat, lng, address, destination, reqdate, special, name, surname, paymentType);
		}
		
		return appointment;
		
	}
	
	/**
	 * Field handling matches parseAppointment and the same ten-argument constructor is used; only
	 * the root tag that is searched differs.
	 */
	public AppointmentObject parseAppointmentReminder(String responseBody) {
		AppointmentObject appointment = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_REMINDER);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String id = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_ID);
			double lat = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_LAT));
			double lng = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_LNG));
			
			NodeList addressNode = e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_ADDRESS);
			Element addressElement = (Element) addressNode.item(0);
		    String address = getCharacterDataFromElement(addressElement);
		    DebugLogger.debug("Value for address is: " + address);
			
			NodeList destinationNode = e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_DESTINATION);
			Element destinationElement = (Element) destinationNode.item(0);
		    String destination = getCharacterDataFromElement(destinationElement);
		    DebugLogger.debug("Value for gaddress is: " + destination);
		    
			String reqdate = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_DATE);
			
			Element specialElement = (Element) e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_SPECIAL).item(0);
			String special = getCharacterDataFromElement(specialElement);
		    DebugLogger.debug("Value for special is: " + special);
		   
			
			String name = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_NAME);
			String surname = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_SURNAME);
			String paymentType = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PAYMENT_TYPE);
			
			appointment = new AppointmentObject(id, lat, lng, address, destination, reqdate, special, name, surname, paymentType);
		}
		
		return appointment;
		
	}
	
	/**
	 * Each appointments element yields one AppointmentObject through the eighteen-argument
	 * constructor, which adds user id, registration date, driver, status, fare and passenger
	 * fields. Fare must be numeric, and the address, destination and special elements must exist,
	 * as in parseAppointment.
	 */
	public ArrayList<AppointmentObject> parseAppointmentsList(String responseBody) {
		mAppointments = new ArrayList<AppointmentObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(AppointmentObject.KEY_APPOINTMENTS);
		
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			
			String id = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_ID);
			String userId = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_USER_ID);
			String regDate = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_REGDATE);
			double lat = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_LAT));
			double lng = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_LNG));
			
			NodeList addressNode = e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_ADDRESS);
			Element addressElement = (Element) addressNode.item(0);
		    String address = getCharacterDataFromElement(addressElement);
		    DebugLogger.debug("Value for address is: " + address);
			
			NodeList destinationNode = e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_DESTINATION);
			Element destinationElement = (Element) destinationNode.item(0);
		    String destination = getCharacterDataFromElement(destinationElement);
		    DebugLogger.debug("Value for gaddress is: " + destination);
		    
		    Element specialElement = (Element) e.getElementsByTagName(AppointmentObject.KEY_APPOINTMENT_SPECIAL).item(0);
			String special = getCharacterDataFromElement(specialElement);
		    DebugLogger.debug("Value for special is: " + special);
		    
			String reqdate = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_REQUEST_DATETIME);
			String driverId = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_DRIVER_ID);
			String status = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_STATUS);
			double fare = Double.parseDouble(xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_FARE));
			String paymentType = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PAYMENT_TYPE);
			String passGender = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PASS_GENDER);
			String passName = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PASS_NAME);
			String passSurname = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PASS_SURNAME);
			String passMobile = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PASS_MOBILE);
			String passImei = xml.getValue(e, AppointmentObject.KEY_APPOINTMENT_PASS_IMEI);
			
			AppointmentObject appointment = new AppointmentObject(id, userId, regDate, lat, lng, address, destination, reqdate, 
					driverId, special, status, fare, paymentType, passGender, passName, passSurname, passMobile, passImei);
			mAppointments.add(appointment);
		}
		
		return mAppointments;
		
	}
	
	public AppointmentInformObject parseAppointmentInform(String responseBody) {
		AppointmentInformObject appointmentInform = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(AppointmentInformObject.KEY_APPOINTMENT_INFORM);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			// All three values are plain strings, so once the inform element is found nothing here
			// can fail to parse.
			String id = xml.getValue(e, AppointmentInformObject.KEY_APPOINTMENT_INFORM_ID);
			String reqdate = xml.getValue(e, AppointmentInformObject.KEY_APPOINTMENT_INFORM_REQ_DATE);
			String status = xml.getValue(e, AppointmentInformObject.KEY_APPOINTMENT_INFORM_STATUS);
			
			appointmentInform = new AppointmentInformObject(id, reqdate, status);
		}
		
		return appointmentInform;
		
	}
	
	public PickCallObject parsePickCallResponse(String responseBody) {
		PickCallObject pickCall = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		// Tag names here are string literals instead of model constants. XML tag matching is
		// case-sensitive, so the response must use exactly PickCall, backend and response.
		NodeList nl = doc.getElementsByTagName("PickCall");
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String backend = xml.getValue(e, "backend");
			String response = xml.getValue(e, "response");
			
			pickCall = new PickCallObject(backend, response);			
		}
		
		return pickCall;
		
	}
	
	public ZonePositionObject parseZonePositionResponse(String responseBody) {
		ZonePositionObject zonePosition = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(ZonePositionObject.KEY_ZONE_POSITION);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			String zoneId = xml.getValue(e, ZonePositionObject.KEY_ZONE_ID);
			String driverId = xml.getValue(e, ZonePositionObject.KEY_ZONE_DRIVER_ID);
			// The order is the only value that must parse in this response; the join time stays a
			// string.
			int zoneOrder = Integer.parseInt(xml.getValue(e, ZonePositionObject.KEY_ZONE_ORDER));
			String zoneJoinTime = xml.getValue(e, ZonePositionObject.KEY_ZONE_JOIN_TIME);
			boolean onTrip = Boolean.parseBoolean(xml.getValue(e, ZonePositionObject.KEY_ZONE_ON_TRIP));
			
			// Name, coordinates and range are not read here, so null and zeros fill them and
			// strict borders is false. The status parser fills the opposite set, so neither result
			// is a complete zone position.
			zonePosition = new ZonePositionObject(zoneId, driverId, null, 0, 0, 0, zoneOrder, zoneJoinTime, false, onTrip);			
		}
		
		return zonePosition;
		
	}
	
	public PreRegistrationObject parsePreRegistrationResponse(String responseBody) {
		PreRegistrationObject preRegistration = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(PreRegistrationObject.KEY_PREREGISTRATION);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			// Status is true only for the text true in any letter case.
			boolean status = Boolean.parseBoolean(xml.getValue(e, PreRegistrationObject.KEY_PREREGISTRATION_STATUS));
			String failure = xml.getValue(e, PreRegistrationObject.KEY_PREREGISTRATION_STATUS);
			
			preRegistration = new PreRegistrationObject(status, failure);			
		}
		
		return preRegistration;
		
	}
	
	// predefined messages object
	public ArrayList<PredefinedMessageObject> parsePredefinedMessages(String responseBody) {
		// Every field is kept as a string, so the only failure is an unparsable document; an empty
		// response gives an empty list.
		mPredefinedMessages = new ArrayList<PredefinedMessageObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(PredefinedMessageObject.KEY_PREDEFINED_MESSAGE);
		
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String messageId = xml.getValue(e, PredefinedMessageObject.KEY_PREDEFINED_MESSAGE_ID);
			String messageBody = xml.getValue(e, PredefinedMessageObject.KEY_PREDEFINED_MESSAGE_BODY);
			String messageTaxiCompId = xml.getValue(e, PredefinedMessageObject.KEY_PREDEFINED_MESSAGE_TAXICOMPANY_ID);
			
			PredefinedMessageObject predefinedMessage = new PredefinedMessageObject(messageId, messageBody, messageTaxiCompId);
			
			mPredefinedMessages.add(predefinedMessage);
		}
		return mPredefinedMessages;
	}
	
	public PredefinedMessageObject parsePredefinedMessageResponse(String responseBody) {
		PredefinedMessageObject predefinedMessage = null;
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(PredefinedMessageObject.KEY_PREDEFINED_MESSAGES);
		if(nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			// Same boolean rule as elsewhere: a missing or non-true status reads as false.
			boolean status = Boolean.parseBoolean(xml.getValue(e, PredefinedMessageObject.KEY_PREDEFINED_MESSAGE_STATUS));
			String message = xml.getValue(e, PredefinedMessageObject.KEY_PREDEFINED_MESSAGE_BODY);
			
			predefinedMessage = new PredefinedMessageObject(status, message);			
		}
		
		return predefinedMessage;
		
	}
	
	// ports query
	public HashMap<PortObject, ArrayList<PortObject>> parsePortsResponse(String responseBody) {
		// Builds one map entry per port element. Boats are searched only under that port, so each
		// boat lands under the port element that contains it.
		mPorts = new HashMap<PortObject, ArrayList<PortObject>>();
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		// Ports are found at any depth in document order, but the returned HashMap does not keep
		// that order when iterated.
		NodeList ports = doc.getElementsByTagName(PortObject.KEY_PORT);
		
		DebugLogger.debug("Length of ports: " + ports.getLength());
		for(int i = 0; i < ports.getLength(); i++) {
			Element port = (Element) ports.item(i);
			String portName = xml.getValue(port, PortObject.KEY_PORT_NAME);
			String portTime = xml.getValue(port, PortObject.KEY_PORT_TIME);
			DebugLogger.debug("Port name is: " + portName);
			
			// Port summaries use the two-argument PortObject constructor and boats use the
			// four-argument one, so both kinds share one type with different fields filled.
			PortObject portObject = new PortObject(portName, portTime);
			mBoats = new ArrayList<PortObject>();
			NodeList boats = port.getElementsByTagName(PortObject.KEY_PORT_BOAT);
			for(int j = 0; j < boats.getLength(); j ++) {
				Element boat = (Element) boats.item(j);
				String boatName = xml.getValue(boat, PortObject.KEY_PORT_BOAT_NAME);
				String boatArrival = xml.getValue(boat, PortObject.KEY_PORT_BOAT_ARRIVAL);
				String boatEsttime = xml.getValue(boat, PortObject.KEY_PORT_BOAT_ESTTIME);
				String boatProgtime = xml.getValue(boat, PortObject.KEY_PORT_BOAT_PROGTIME);
				
				PortObject boatObject = new PortObject(boatName, boatArrival, boatEsttime, boatProgtime);
				mBoats.add(boatObject);
			}
			// If two port objects are equal as keys, the later boat list replaces the earlier one
			// and the map ends up with fewer entries than port elements.
			mPorts.put(portObject, mBoats);
		}
		
		return mPorts;
	}
	
	// Airports
	public HashMap<AirportObject, ArrayList<AirportObject>> parseAirportResponse(String responseBody) {
		// Mirrors the port parser: each airport carries name, time and mode, and its flights carry
		// only a name.
		mAirports = new HashMap<AirportObject, ArrayList<AirportObject>>();
		
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList airports = doc.getElementsByTagName(AirportObject.KEY_AIRPORT);
		
		DebugLogger.debug("Length of ports: " + airports.getLength());
		for(int i = 0; i < airports.getLength(); i++) {
			Element airport = (Element) airports.item(i);
			String airportName = xml.getValue(airport, AirportObject.KEY_AIRPORT_NAME);
			String airportTime = xml.getValue(airport, AirportObject.KEY_AIRPORT_TIME);
			String airportMode = xml.getValue(airport, AirportObject.KEY_AIRPORT_MODE);
			DebugLogger.debug("Airport name is: " + airportName);
			
			AirportObject airportObject = new AirportObject(airportName, airportTime, airportMode);
			mFlights = new ArrayList<AirportObject>();
			NodeList flights = airport.getElementsByTagName(AirportObject.KEY_AIRPORT_FLIGHT);
			for(int j = 0; j < flights.getLength(); j ++) {
				Element flight = (Element) flights.item(j);
				String flightName = xml.getValue(flight, AirportObject.KEY_AIRPORT_FLIGHT_NAME);
				
				AirportObject flightObject = new AirportObject(flightName);
				mFlights.add(flightObject);
			}
			// The same rule as for ports applies: equal airport keys overwrite each other's flight
			// lists.
			mAirports.put(airportObject, mFlights);
		}
		
		return mAirports;
	}
	
	/**
	 * Only the fare must parse. Trip id, times, address, status, payment type, short name and call
	 * type stay strings.
	 */
	public ArrayList<AssignedTripObject> parseAssignedTripsResponse(String responseBody) {
		mAssignedTrips = new ArrayList<AssignedTripObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(AssignedTripObject.KEY_DRIVER_ASSIGNED_TRIP);
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String tripId = xml.getValue(e, AssignedTripObject.KEY_TRIP_ID);
			String hailTime = xml.getValue(e, AssignedTripObject.KEY_HAIL_TIME);
			String pickUpAddress = xml.getValue(e, AssignedTripObject.KEY_PICK_UP_ADDRESS);
			String specialNeeds = xml.getValue(e, AssignedTripObject.KEY_SPECIAL_NEEDS);
			String status = xml.getValue(e, AssignedTripObject.KEY_STATUS);
			double fare = Double.parseDouble(xml.getValue(e, AssignedTripObject.KEY_FARE));
			String paymentType = xml.getValue(e, AssignedTripObject.KEY_PAYMENT_TYPE);
			String shortName = xml.getValue(e, AssignedTripObject.KEY_SHORT_NAME);
			String callType = xml.getValue(e, AssignedTripObject.KEY_CALL_TYPE);
			
			AssignedTripObject assignedTrip = new AssignedTripObject(tripId, hailTime, pickUpAddress, specialNeeds, status, fare, paymentType, shortName, callType);			
			mAssignedTrips.add(assignedTrip);
		}
		return mAssignedTrips;
	}
	
	public ArrayList<MonthlyReportObject> parseMonthlyReport(String responseBody) {
		mMonthlyReport = new ArrayList<MonthlyReportObject>();
		Document doc = xml.getDomElement(responseBody); // getting DOM element
		NodeList nl = doc.getElementsByTagName(MonthlyReportObject.KEY_TRIP_SUMMARY);
		
		DebugLogger.debug("Length of monthly report is: " + nl.getLength());
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			// All four fields must be integers. Month and year are passed on as parsed, with no
			// range check, so a month of 13 would be accepted.
			int assigned = Integer.parseInt(xml.getValue(e, MonthlyReportObject.KEY_TRIP_ASSIGNED));
			int lost = Integer.parseInt(xml.getValue(e, MonthlyReportObject.KEY_TRIP_LOST));
			int month = Integer.parseInt(xml.getValue(e, MonthlyReportObject.KEY_TRIP_MONTH));
			int year = Integer.parseInt(xml.getValue(e, MonthlyReportObject.KEY_TRIP_YEAR));
			
			MonthlyReportObject monthlyReport = new MonthlyReportObject(assigned, lost, month, year);
			mMonthlyReport.add(monthlyReport);
		}
		return mMonthlyReport;
	}
	
	// Trips picked, numbered from 1
	public ArrayList<TripPickedObject> parseTripPicked(String responseBody) {
		ArrayList<TripPickedObject> mData = new ArrayList<TripPickedObject>();
		Document doc = xml.getDomElement(responseBody);
		
		NodeList nl = doc.getElementsByTagName(TripPickedObject.KEY_TRIP_PICKED);
		for(int i = 0; i < nl.getLength(); i++){
			Element e = (Element) nl.item(i);
			
			// The number is the position in document order plus one, not a server value. The third
			// trip-picked element gets 3, and numbering restarts at 1 on every call.
			int id = i+1;
			String tripId = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_ID);
			String deviceId = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_DEVICE_ID);
			String driverId = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_DRIVER_ID);
			String codeName = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_CODE_NAME);
			String lastName = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_LAST_NAME);
			String firstName = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_FIRST_NAME);
			String comments = xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_COMMENTS);
			// Coordinates and both distances must parse; a blank value in any of them throws and
			// no list is returned.
			double lat = Double.parseDouble(xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_LAT));
			double lng = Double.parseDouble(xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_LONG));
			double distance = Double.parseDouble(xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_DISTANCE));			
			double distanceAssigned = Double.parseDouble(xml.getValue(e, TripPickedObject.KEY_TRIP_PICKED_DISTANCE_ASSIGNED));
			
			TripPickedObject trip = new TripPickedObject(id, tripId, deviceId, driverId, codeName, lastName, firstName, 
					lat, lng, distance, distanceAssigned, comments);
			
			mData.add(trip);
			
		}
		return mData;
	}
	
	public ArrayList<OnlineMessagesObject> parseMessagesDataFromOnline(String messageData) {
		ArrayList<String> messageHeaders = new ArrayList<String>();
		ArrayList<String> messageBody = new ArrayList<String>();
		ArrayList<OnlineMessagesObject> mData = new ArrayList<OnlineMessagesObject>();
		
		// The message page is run through the same XML parser and every div is visited in document
		// order, at any depth.
		NodeList nl = xml.getDomElement(messageData).getElementsByTagName("div");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			// getAttribute returns an empty string for an absent attribute, so divs without a
			// class fall through both branches and are ignored.
			String attribute = e.getAttribute("class");
			String attributeHeader = e.getAttribute("messageHeaderSmall");
			String attributeContent = e.getAttribute("messageContent");
			DebugLogger.debug("Attribute found is: -" + attributeHeader + "--" + attributeContent);
			if(attribute.equals("messageHeaderSmall")) {
				// getTextContent joins the text of all descendants, so markup inside the header is
				// flattened before trimming.
				String messageHeader = e.getTextContent();
				DebugLogger.debug("Value of element is: " + messageHeader);
				messageHeaders.add(messageHeader.trim());
			} else if(attribute.equals("messageContent")) {
				String messageContent = e.getTextContent();
				// Removes runs of spaces two at a time, left to right. So a b with three spaces
				// between becomes a b with one space, while four spaces between vanish completely
				// and give ab.
				messageContent = messageContent.replace("  ", "");
				DebugLogger.debug("Value of element is: " + messageContent);
				messageBody.add(messageContent.trim());
			}
		}
		
		DebugLogger.debug("Size of message array is: " + messageHeaders.size() + " - " + messageBody.size());
		// Headers and bodies are paired by index only when their counts match. With 3 headers and
		// 2 bodies nothing is paired and an empty list is returned, so one stray div drops every
		// message.
		if(messageHeaders.size() == messageBody.size()) {
			for(int i = 0; i < messageHeaders.size(); i++) {
				DebugLogger.debug("Adding values: " + messageHeaders.get(i) + " - " + messageBody.get(i));
				OnlineMessagesObject message = new OnlineMessagesObject(messageHeaders.get(i), messageBody.get(i));
				mData.add(message);
			}
		}
		
		return mData;
	}
}
