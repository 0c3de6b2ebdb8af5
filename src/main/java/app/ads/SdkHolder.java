/*
 * Keeps the object returned by g.a() at construction; the static instance field is not assigned in
 * this class.
 */
package app.ads;

public final class SdkHolder {

    public static SdkHolder instance;

    public com.zenralix.doubleagent.client.g client;

    public SdkHolder() {
        this.client = com.zenralix.doubleagent.client.g.a();
    }
}
