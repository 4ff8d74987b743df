/*
 * Immutable holder: all fifteen fields are set in the constructor and exposed only through
 * getters, with no setters.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.model;

/**
 * One stored ticket: a row of MyDBHelper's tickets table, with the fields of a package_list entry.
 */
public class AppTickets {

    /**
     * The only numeric field; it is written to and read from the TICKET_ID column.
     */
    private int id;
    /**
     * Every other field is text, each stored in the column that Constants names after it.
     */
    private String proOrderItemId;
    private String eventTitle;
    private String eventDate;
    private String eventVenue;
    private String packageName;
    private String packageId;
    private String proOrderId;
    private String orderReference;
    private String proEventId;
    /**
     * hasArrived and the two hide-ticket fields are kept as strings exactly as stored, with no
     * boolean conversion here.
     */
    private String hasArrived;
    private String orgHideTickets;
    private String eventHideTickets;
    private String attendeeId;
    private String privateRefNumber;

    /**
     * Parameter order is the order readAllTickets passes the columns in. Swapping two String
     * parameters here still compiles but silently swaps the fields.
     */
    public AppTickets(int id, String proOrderItemId, String eventTitle, String eventDate,
                      String eventVenue, String packageName, String packageId, String proOrderId,
                      String orderReference, String proEventId, String hasArrived,
                      String orgHideTickets, String eventHideTickets, String attendeeId,
                      String privateRefNumber) {
        this.id = id;
        this.proOrderItemId = proOrderItemId;
        this.eventTitle = eventTitle;
        this.eventDate = eventDate;
        this.eventVenue = eventVenue;
        this.packageName = packageName;
        this.packageId = packageId;
        this.proOrderId = proOrderId;
        this.orderReference = orderReference;
        this.proEventId = proEventId;
        this.hasArrived = hasArrived;
        this.orgHideTickets = orgHideTickets;
        this.eventHideTickets = eventHideTickets;
        this.attendeeId = attendeeId;
        this.privateRefNumber = privateRefNumber;
    }

    public int getId() {
        return id;
    }

    public String getProOrderItemId() {
        return proOrderItemId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventVenue() {
        return eventVenue;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getProOrderId() {
        return proOrderId;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public String getProEventId() {
        return proEventId;
    }

    public String getHasArrived() {
        return hasArrived;
    }

    public String getOrgHideTickets() {
        return orgHideTickets;
    }

    public String getEventHideTickets() {
        return eventHideTickets;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getPrivateRefNumber() {
        return privateRefNumber;
    }
}
