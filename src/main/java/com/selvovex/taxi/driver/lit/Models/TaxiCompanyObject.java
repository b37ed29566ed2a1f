/*
 * Holds one taxi company's settings: a map bounding box given by its north-east and south-west
 * corners, a credit price, merchant account and currency, provider codes, and feature switches.
 * Values enter only through the constructor and are read through getters. Unlike the key constants
 * in the sibling classes, these keys are final and cannot be reassigned.
 */
package com.selvovex.taxi.driver.lit.Models;

public class TaxiCompanyObject {
  public static final  String KEY_TAXICOMPANY = "taxiCompany";
  public static final  String KEY_TAXICOMPANY_ID = "taxiCompanyId";
  public static final  String KEY_NE_LAT = "neLat";
  public static final  String KEY_NE_LNG = "neLng";
  public static final  String KEY_SW_LAT = "swLat";
  public static final  String KEY_SW_LNG = "swLng";
  public static final  String KEY_COMPANY_CREDIT_PRICE = "companycreditprice";
  public static final  String KEY_MERCHANT_ACCOUNT = "merchantAccount";
  public static final  String KEY_MERCHANT_CURRENCY = "merchantCurrency";
  public static final  String KEY_MAP_PROVIDER = "mapprovider";
  public static final  String KEY_GEO_PROVIDER = "geoprovider";
  public static final  String KEY_USEFUL_INFO = "usefulInfo";
  public static final  String KEY_SHOW_PENALTIES = "showPenalties";
  public static final  String KEY_SHOW_APPOINTMENTS = "showAppointments";
  public static final  String KEY_SHOW_OPTIONS = "showOptions";
  public static final  String KEY_SHOW_INFORMATIONS = "showInformations";
  public static final  String KEY_SHOW_TRIP_BIDDING = "showTripBidding";
  public static final  String KEY_NEW_ZONE_MECHANISM = "newZoneMechanism";
  public static final  String KEY_NOTIFICATIONS_TO_ALL = "notificationsToAll";
  public static final  String KEY_FORCE_ZONE_DRIVER_RELOAD = "forceZoneDriverReload";
  public static final  String KEY_NOTIFY_DRIVER_CHANGE_ZONE = "notifyDriverChangeZone";

  /**
   * neLat and neLng hold the north-east corner of the box. swLat and swLng below hold the
   * south-west corner.
   */
  private double neLat;
  private double neLng;
  private double swLat;
  private double swLng;
  private double companycreditprice;
  private boolean newZoneMechanism;
  private boolean showPenalties;
  private boolean showAppointments;
  private boolean showOptions;
  private boolean showInformations;
  private boolean showTripBidding;
  private boolean notificationsToAll;
  private boolean forceZoneDriverReload;

  /**
   * No getter returns this field.
   */
  private int taxiCompanyID;
  /**
   * geoprovider and mapprovider are plain int codes whose meaning is not defined in this class.
   */
  private int geoprovider;
  private int mapprovider;
  /**
   * An int, unlike the boolean switches above, so it can carry more than two values.
   */
  private int notifyDriverChangeZone;
  private String merchantAccount;
  private String merchantCurrency;
  private String usefulInfo;

  /**
   * Leaves coordinates and price at 0, every switch false, every code 0 and every string null.
   */
  public TaxiCompanyObject() {

  }

  /**
   * Arguments run doubles, then booleans, then ints, then strings, and are matched only by
   * position. Swapping two neighbours of the same type, such as geoprovider and mapprovider or any
   * two switches, still compiles and silently stores them in the wrong fields.
   */
  public TaxiCompanyObject(double neLat, double neLng, double swLat, double swLng, double companycreditprice, boolean newZoneMechanism, boolean showPenalties, boolean showAppointments, boolean showOptions, boolean showInformations, boolean showTripBidding, boolean notificationsToAll, boolean forceZoneDriverReload, int taxiCompanyID, int geoprovider, int mapprovider, int notifyDriverChangeZone, String merchantAccount, String merchantCurrency, String usefulInfo) {
    this.neLat = neLat;
    this.neLng = neLng;
    this.swLat = swLat;
    this.swLng = swLng;
    this.companycreditprice = companycreditprice;
    this.newZoneMechanism = newZoneMechanism;
    this.showPenalties = showPenalties;
    this.showAppointments = showAppointments;
    this.showOptions = showOptions;
    this.showInformations = showInformations;
    this.showTripBidding = showTripBidding;
    this.notificationsToAll = notificationsToAll;
    this.forceZoneDriverReload = forceZoneDriverReload;

    this.taxiCompanyID = taxiCompanyID;
    this.geoprovider = geoprovider;
    this.mapprovider = mapprovider;
    this.notifyDriverChangeZone = notifyDriverChangeZone;
    this.merchantAccount = merchantAccount;
    this.merchantCurrency = merchantCurrency;
    this.usefulInfo = usefulInfo;
  }

  public double getNeLat() {
    return neLat;
  }

  public double getNeLng() {
    return neLng;
  }

  public double getSwLat() {
    return swLat;
  }

  public double getSwLng() {
    return swLng;
  }

  public double getCompanycreditprice() {
    return companycreditprice;
  }

  public boolean isNewZoneMechanism() {
    return newZoneMechanism;
  }

  public boolean isShowPenalties() {
    return showPenalties;
  }

  public boolean isShowAppointments() {
    return showAppointments;
  }

  public boolean isShowOptions() {
    return showOptions;
  }

  public boolean isShowInformations() {
    return showInformations;
  }

  public boolean isShowTripBidding() {
    return showTripBidding;
  }

  public boolean isNotificationsToAll() {
    return notificationsToAll;
  }

  public boolean isForceZoneDriverReload() {
    return forceZoneDriverReload;
  }

  public int getGeoprovider() {
    return geoprovider;
  }

  public int getMapprovider() {
    return mapprovider;
  }

  public int getNotifyDriverChangeZone() {
    return notifyDriverChangeZone;
  }

  public String getMerchantAccount() {
    return merchantAccount;
  }

  public String getMerchantCurrency() {
    return merchantCurrency;
  }

  public String getUsefulInfo() {
    return usefulInfo;
  }
}
