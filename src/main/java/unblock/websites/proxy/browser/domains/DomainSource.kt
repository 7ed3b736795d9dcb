/*
 * Declares an asynchronous domain-list load and an MD5 string of its source.
 */
package unblock.websites.proxy.browser.domains

import io.reactivex.Single

/**
 * A list of domains and the MD5 of where it is read from.
 */
interface DomainSource {

    fun fetchDomains(): Single<HostsResult>

    fun computeMd5(): String
}
