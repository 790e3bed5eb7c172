// Stand-in for the "gdt" ad network.
package adnetworks;

public class GdtAdModule extends NetworkAdModule {

    public GdtAdModule() {
        AD_TAG = "gdt";
    }
}
