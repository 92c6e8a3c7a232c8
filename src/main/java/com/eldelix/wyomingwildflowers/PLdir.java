package com.eldelix.wyomingwildflowers;

// plName = name of the plant list...
// species = comma separated genus and species list...
// selected = whether the plant list is selected...
class PLdir
{
    private String plName = "";
    private String species = "";
    /**
     * Boxed; PlantListDirAdapter unboxes it in an if, so setting it to null makes that row throw.
     */
    private Boolean selected = false;

    public String getPLdir() {
        return plName;
    }
    public void setPLdir(String inString) {
        plName = inString;
    }

    public String getSpecies() {
        return species;
    }
    public void setSpecies(String inString) {
        species = inString;
    }

    public Boolean getSelected() {
        return selected;
    }
    public void setSelected(Boolean inBool) {
        selected = inBool;
    }

}
