package com.galnofen.vikastravels.model;

/** The seat map colours of each seat state. */
public class SeatColorScheme {
    public int seatId;
    public String seatAvailable;
    public String seatBooked;
    public String seatLadies;
    public String seatSelected;
}
