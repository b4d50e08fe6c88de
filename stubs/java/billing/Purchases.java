/*
 * Stand-in for the billing service's purchase state: this build sells nothing, so nothing is ever
 * purchased.
 */
package billing;

public class Purchases {

    public boolean isPurchased() {
        return false;
    }
}
