package app.ads;

/**
 * Outcome of one click resolution as AdReporter reports it.
 */
public final class ResolveState {
    /**
     * The referrer parameter of the store link, null when none was reached.
     */
    public String referrer;
    public boolean success;
    /**
     * Whether the store link names the package the request asked for.
     */
    public boolean packageMatched;
    /**
     * The package the store link names.
     */
    public String resolvePackage;
    /**
     * The install channel this app was attributed to, when known.
     */
    public String adChannel;
    /**
     * Negative on failure (see ResolveManager's ERROR_* codes), 0 otherwise.
     */
    public int errorCode;
    public String errorMsg;
}
