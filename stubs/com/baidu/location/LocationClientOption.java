// Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient honours.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists here; the SDK's LocationMode also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress, ignoreKillProcess;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIgnoreKillProcess(boolean ignoreKillProcess) { this.ignoreKillProcess = ignoreKillProcess; }
}
