// Stand-in for the "csj" ad network.
package adnetworks;

public class CsjAdModule extends NetworkAdModule {

    public CsjAdModule() {
        AD_TAG = "csj";
    }
}
