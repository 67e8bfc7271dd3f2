package com.galnofen.vikastravels.model;

/** A saved bus search: the two cities and the journey date. */
public class RecentSearch {
    public String id;
    public String fromId;
    public String toId;
    public String fromCity;
    public String toCity;
    public String date;
}
