package com.eldelix.wyomingwildflowers;

// One observation of a plant list, built by ViewPlantLists and shown by PlantListDirAdapter2.
// sName = scientific name, cName = first common name, dateTime = when it was logged,
// latLon = location, elev = elevation, comment = the user's comment.
class Plant2
{
    private String sName = "";
    private String cName = "";
    private String dateTime = "";
    private String latLon = "";
    private String elev = "";
    private String comment = "";

    public String getSname() {
        return sName;
    }
    public void setSname(String inString) {
        sName = inString;
    }

    public String getCname() {
        return cName;
    }
    public void setCname(String inString) {
        cName = inString;
    }

    public String getDateTime() {
        return dateTime;
    }
    public void setDateTime(String inString) {
        dateTime = inString;
    }

    public String getLatLon() {
        return latLon;
    }
    public void setLatLon(String inString) {
        latLon = inString;
    }

    public String getElev() {
        return elev;
    }
    public void setElev(String inString) {
        elev = inString;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String inString) {
        comment = inString;
    }

}
