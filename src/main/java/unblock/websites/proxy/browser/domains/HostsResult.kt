/*
 * The result type of a domain load; Success, its only case, carries the host list.
 */
package unblock.websites.proxy.browser.domains

sealed class HostsResult {

    data class Success(val hosts: List<String>) : HostsResult()
}
