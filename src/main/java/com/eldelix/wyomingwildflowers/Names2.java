package com.eldelix.wyomingwildflowers;

// One line of ssnames.txt, built by ShowNames and shown by ShowNamesAdapter2.
// name = scientific name, tally = count (negative for a synonym), fName = family, or for a
// synonym the accepted name, cName = common name, status = native status, background = row colour.
class Names2
{
    private String name = "";
    private int tally = 0;
    private String fName = "";
    private String cName = "";
    private String status = "";
    private int background = 0;

    public String getName() {
        return name;
    }
    public void setName(String inString) {
        name = inString;
    }

    public int getTally() {
        return tally;
    }
    public void setTally(int inNum) {
        tally = inNum;
    }

    public String getFname() {
        return fName;
    }
    public void setFname(String inString) {
        fName = inString;
    }

    public String getCname() {
        return cName;
    }
    public void setCname(String inString) {
        cName = inString;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String inString) {
        status = inString;
    }

    public int getBackground() {
        return background;
    }
    public void setBackground(int inNum) {
        background = inNum;
    }

}
