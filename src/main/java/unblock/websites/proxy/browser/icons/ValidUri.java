package unblock.websites.proxy.browser.icons;

import h.m.c.i_2;

/**
 * Pairs a scheme with a host. Equality and hash use both, while only the host names the disk file.
 */
public final class ValidUri {
    private final String host;
    private final String scheme;

    public ValidUri(String scheme, String host) {
        i_2.e(scheme, "scheme");
        i_2.e(host, "host");
        this.scheme = scheme;
        this.host = host;
    }

    public final String getHost() {
        return this.host;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ValidUri) {
                ValidUri validUri = (ValidUri) other;
                if (i_2.a(this.scheme, validUri.scheme) && i_2.a(this.host, validUri.host)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.scheme;
        int i = 0;
        // Uses a 31-multiplier mix in which null fields hash as 0, so two null fields give 0.
        int result = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.host;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return result + i;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ValidUri(scheme=");
        builder.append(this.scheme);
        builder.append(", host=");
        builder.append(this.host);
        builder.append(")");
        return builder.toString();
    }
}
