package com.galnofen.vikastravels.model;

/** A branch contact of the contact-us list. */
public class ContactDetail {
    public String id;
    public String cityName;
    public String cityAreaName;
    public String address;
    public String stateName;
    public String contactNumber;
    public String emailId;
    public String isActive;
    public String createDate;
    public String modifyDate;
    public String status;
    public String orderBy;
}
