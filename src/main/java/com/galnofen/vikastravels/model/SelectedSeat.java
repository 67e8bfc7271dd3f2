package com.galnofen.vikastravels.model;

/** A seat chosen on the seat map, with its place, fares and the passenger's gender. */
public class SelectedSeat {
    private String seatNo;
    private int seatId;
    private String ladiesSeat;
    private int seatType;
    private int seatCategory;
    private double seatRate;
    private double totalFare;
    private int row;
    private int column;
    private int rowSpan;
    private int columnSpan;
    private int blockType;
    private String upLowBerth;
    private String available;
    private int lowPrice;
    private double baseFare;
    private double serviceTax;
    private String surcharges;
    private String gender;

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setLadiesSeat(String ladiesSeat) {
        this.ladiesSeat = ladiesSeat;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public void setSeatCategory(int seatCategory) {
        this.seatCategory = seatCategory;
    }

    public void setSeatRate(double seatRate) {
        this.seatRate = seatRate;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setUpLowBerth(String upLowBerth) {
        this.upLowBerth = upLowBerth;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setLowPrice(int lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public void setSurcharges(String surcharges) {
        this.surcharges = surcharges;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSeatNo() {
        return seatNo;
    }

    /** The seat's fare: its seat rate, the "Total Fare" that the seat dialogs show. */
    public double getFare() {
        return seatRate;
    }

    public String getSurcharges() {
        return surcharges;
    }

    public String getUpLowBerth() {
        return upLowBerth;
    }

    public String getGender() {
        return gender;
    }

    public int getSeatCategory() {
        return seatCategory;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public double getBaseFare() {
        return baseFare;
    }
}
