package com.galnofen.vikastravels.model;

/** A source city of the bus search. */
public class City {
    public int cityId;
    public String cityName;
    public int orderBy;
}
