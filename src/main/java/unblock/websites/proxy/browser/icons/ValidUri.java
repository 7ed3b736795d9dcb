/*
 * Immutable pair of a URI's scheme and host with value equality, so two instances compare and hash
 * alike when both strings match. Only the host is readable from outside, and FaviconEmitter uses
 * it to name an icon file.
 */
package unblock.websites.proxy.browser.icons;

import kotlin.jvm.internal.Intrinsics;

public final class ValidUri {
    private final String host;
    private final String scheme;

    public ValidUri(String scheme, String host) {
        Intrinsics.checkNotNullParameter(scheme, "scheme");
        Intrinsics.checkNotNullParameter(host, "host");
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
                if (Intrinsics.areEqual(this.scheme, validUri.scheme) && Intrinsics.areEqual(this.host, validUri.host)) {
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
        // Combines as 31 times the scheme's hash plus the host's hash, which agrees with equals;
        // the constructor rejects nulls, so both hashes are always taken.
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
