/*
 * Describes one property unit by project, building, floor number and house name, plus a separate
 * address. The four-argument constructor fills the unit fields but not the address.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class PropertyObject implements Serializable {
    private static final long serialVersionUID = -6123787621247547443L;
    String projectname;
    String buildingname;
    /**
     * floorno is an int, so a floor that was never set reads as 0.
     */
    int floorno;
    String housename;
    /**
     * adress is not covered by the four-argument constructor and stays null until setAdress is
     * called.
     */
    String adress;

    public PropertyObject() {
    }

    public PropertyObject(String projectname, String buildingname, int floorno, String housename) {
        super();
        this.projectname = projectname;
        this.buildingname = buildingname;
        this.floorno = floorno;
        this.housename = housename;
    }

	public String getAdress() {
		return adress;
	}

	public String getBuildingname() {
        return buildingname;
    }

	public int getFloorno() {
        return floorno;
    }

	public String getHousename() {
        return housename;
    }

    public String getProjectname() {
        return projectname;
    }

	public void setAdress(String adress) {
		this.adress = adress;
    }

	public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

	public void setFloorno(int floorno) {
        this.floorno = floorno;
    }

	public void setHousename(String housename) {
        this.housename = housename;
    }

	public void setProjectname(String projectname) {
        this.projectname = projectname;
    }
}
