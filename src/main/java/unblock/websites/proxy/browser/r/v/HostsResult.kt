package unblock.websites.proxy.browser.r.v

sealed class HostsResult {

    data class Success(val hosts: List<String>) : HostsResult()
}
