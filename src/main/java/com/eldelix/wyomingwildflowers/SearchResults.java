package com.eldelix.wyomingwildflowers;

// One row of the results list, filled by ThumbScroller.processList and shown by MyCustomBaseAdapter.
// sName = scientific name, cName = common names, author = third ss2.tsv field,
// fName = family, fName2 = elevation note, ntv = native status, tName = thumbnail asset path,
// check = "C" when the plant is in the selected log, else "B".
class SearchResults
{
    private String sName = "";
    private String cName = "";
    private String author = "";
    private String fName = "";
    private String fName2 = "";
    private String ntv = "";
    private String tName = "";
    private String check = "B";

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

    public void setAuthor(String inString) {
        author = inString;
    }

    public String getFname() {
        return fName;
    }
    public void setFname(String inString) {
        fName = inString;
    }

    public String getFname2() {
        return fName2;
    }
    public void setFname2(String inString) {
        fName2 = inString;
    }

    public String getNative() {
        return ntv;
    }
    public void setNative(String inString) {
        ntv = inString;
    }

    public String getTname() {
        return tName;
    }
    public void setTname(String inString) {
        tName = inString;
    }

    public String getCheck() {
        return check;
    }
    public void setCheck(String inString) {
        check = inString;
    }

}
