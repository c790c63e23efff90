// Plain stand-in for the IDTech uniMag card reader (a device): no reader is ever attached here, so
// it never connects and every command reports that it was not sent. Only the members this app calls.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import java.io.File;

public class uniMagReader {

    public enum ReaderType {
        UNKNOWN, UM, UM_PRO, UM_II, SHUTTLE, UM_OR_PRO
    }

    private String xmlFileNameWithPath;

    /** The reader never connects, so there is nothing to connect with the profile. */
    public boolean connectWithProfile(StructConfigParameters profile) {
        return false;
    }

    public boolean startAutoConfig(boolean searchAllProfiles) {
        return false;
    }

    public boolean startSwipeCard() {
        return false;
    }

    public void stopSwipeCard() {
    }

    public boolean getInfoManufacture() {
        return false;
    }

    public boolean getInfoModel() {
        return false;
    }

    public String getSDKVersionInfo() {
        return "stand-in";
    }

    public String getXMLVersionInfo() {
        return xmlFileNameWithPath == null ? "" : new File(xmlFileNameWithPath).getName();
    }

    /** Remembers the configuration file; true when it exists. */
    public boolean setXMLFileNameWithPath(String path) {
        xmlFileNameWithPath = path;
        return path != null && new File(path).isFile();
    }

    /** Nothing is loaded into a reader, as none is attached. */
    public boolean loadingConfigurationXMLFile(boolean updateAutomatically) {
        return false;
    }

    public void setSaveLogEnable(boolean enable) {
    }

    public void release() {
        xmlFileNameWithPath = null;
    }
}
