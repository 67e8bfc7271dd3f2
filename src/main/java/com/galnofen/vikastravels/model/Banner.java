package com.galnofen.vikastravels.model;

/** A banner or gallery entry of the splash screen list. */
public class Banner {
    public String id;
    public String type;
    public String detail;
    public String startDate;
    public String endDate;
    public String duration;
}
