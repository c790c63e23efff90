// Plain stand-in for the IDTech uniMag SDK's reader profile: only getModelNumber(), which this app reads.
package IDTech.MSR.XMLManager;

public class StructConfigParameters {

    private String modelNumber = "";

    public String getModelNumber() {
        return modelNumber;
    }
}
