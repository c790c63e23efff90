// Plain stand-in for the IDTech uniMag firmware tool: no reader is attached, so no command is sent. Only the members this app calls.
package IDTech.MSR.uniMag.UniMagTools;

import java.io.File;

public class uniMagSDKTools {

    /** No reader answers a challenge here. */
    public boolean getChallenge() {
        return false;
    }

    /** True when the firmware file exists. */
    public boolean setFirmwareBINFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** True when the encrypted firmware file exists. */
    public boolean setFirmwareEncryptedBINFile(String path) {
        return path != null && new File(path).isFile();
    }
}
