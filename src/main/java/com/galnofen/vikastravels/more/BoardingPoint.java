package com.galnofen.vikastravels.more;

/**
 * A boarding or dropping point of the chosen trip (PickupDrop tells which), as the seat map reads
 * it from GetBoardingDropDetails, with the flag that marks it chosen.
 */
public class BoardingPoint {
    private String pickUpTime;
    private String pickUpId;
    private String pickUpAddress;
    private String pickUpName;
    private String pickupPhone;
    private String departTime;
    private String pickupDrop;
    private String latitude;
    private String longitude;
    private int selectedFlag;

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setPickUpId(String pickUpId) {
        this.pickUpId = pickUpId;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public void setPickupDrop(String pickupDrop) {
        this.pickupDrop = pickupDrop;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSelectedFlag(int selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public String getPickUpId() {
        return pickUpId;
    }

    public String getPickupName() {
        return pickUpName;
    }

    /** The point's address, shown under its name. */
    public String getLandmark() {
        return pickUpAddress;
    }

    public String getTime() {
        return pickUpTime;
    }

    /** "P" for a boarding point, "D" for a dropping point. */
    public String getPickupDrop() {
        return pickupDrop;
    }

    /** 1 when the point is the chosen one (set with setSelectedFlag). */
    public int getCheckedState() {
        return selectedFlag;
    }
}
