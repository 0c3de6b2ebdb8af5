/*
 * Holds a shared token that PluginClient and PluginProvider copy into their request bundles when
 * they are constructed.
 */
package app.ads;

public final class TokenHolder {
    public static String token;
}
