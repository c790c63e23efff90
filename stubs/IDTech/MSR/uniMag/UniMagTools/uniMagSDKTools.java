// Plain stand-in for the IDTech uniMag firmware tool: no reader is attached, so no command is sent. Only the members this app calls.
package IDTech.MSR.uniMag.UniMagTools;

import java.io.File;

public class uniMagSDKTools {

    private String firmwareBINFile;
    private String firmwareEncryptedBINFile;

    /** No reader answers a challenge here. */
    public boolean getChallenge() {
        return false;
    }

    /** Remembers the firmware file; true when it exists. */
    public boolean setFirmwareBINFile(String path) {
        firmwareBINFile = path;
        return path != null && new File(path).isFile();
    }

    /** Remembers the encrypted firmware file; true when it exists. */
    public boolean setFirmwareEncryptedBINFile(String path) {
        firmwareEncryptedBINFile = path;
        return path != null && new File(path).isFile();
    }
}
